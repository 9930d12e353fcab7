// Stand-in for the Paper API: a rabbit (the stand-in spawns none).
package org.bukkit.entity;

public interface Rabbit {

    Object getRabbitType();
}
