// Stand-in for the Paper API: a parrot (the stand-in spawns none).
package org.bukkit.entity;

public interface Parrot {

    Object getVariant();
}
