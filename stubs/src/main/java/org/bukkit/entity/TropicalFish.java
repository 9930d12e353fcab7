// Stand-in for the Paper API: a tropical fish (the stand-in spawns none).
package org.bukkit.entity;

public interface TropicalFish {

    Object getPattern();

    Object getBodyColor();

    Object getPatternColor();
}
