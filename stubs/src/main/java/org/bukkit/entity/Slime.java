// Stand-in for the Paper API: a slime (the stand-in spawns none).
package org.bukkit.entity;

public interface Slime {

    int getSize();

    void setSize(int size);
}
