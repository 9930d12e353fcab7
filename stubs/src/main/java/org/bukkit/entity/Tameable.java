// Stand-in for the Paper API: a mob that a player can tame.
package org.bukkit.entity;

public interface Tameable {

    boolean isTamed();

    void setTamed(boolean tamed);
}
