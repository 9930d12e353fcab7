// Stand-in for the Paper API: a mooshroom (the stand-in spawns none).
package org.bukkit.entity;

public interface MushroomCow {

    Object getVariant();
}
