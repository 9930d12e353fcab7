// Stand-in for the Paper API: a mob that is ridden with a saddle.
package org.bukkit.entity;

public interface Steerable {

    boolean hasSaddle();

    void setSaddle(boolean saddled);
}
