// Stand-in for the Paper API: a position in a world.
package org.bukkit;

import org.bukkit.block.Block;

public class Location implements Cloneable {

    private final World world;
    private double x;
    private double y;
    private double z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Location add(double dx, double dy, double dz) {
        x += dx;
        y += dy;
        z += dz;
        return this;
    }

    /**
     * Gives a fresh block with no position on each call, where Bukkit returns the world's block at
     * this location.
     */
    public Block getBlock() {
        return new Block();
    }

    @Override
    public Location clone() {
        return new Location(world, x, y, z);
    }
}
