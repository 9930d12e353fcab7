// Stand-in for the Paper API: a creeper (the stand-in spawns none).
package org.bukkit.entity;

public interface Creeper {

    boolean isPowered();
}
