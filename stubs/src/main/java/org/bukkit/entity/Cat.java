// Stand-in for the Paper API: a cat (the stand-in spawns none).
package org.bukkit.entity;

public interface Cat {

    Object getCatType();
}
