// Stand-in for the Paper API: a fox (the stand-in spawns none).
package org.bukkit.entity;

public interface Fox {

    Object getFoxType();
}
