// Stand-in for the Paper API: a panda (the stand-in spawns none).
package org.bukkit.entity;

public interface Panda {

    Object getMainGene();

    Object getHiddenGene();
}
