// Stand-in for the Paper API: a frog (the stand-in spawns none).
package org.bukkit.entity;

public interface Frog {

    Object getVariant();
}
