// Stand-in for the Paper API: every block of the stand-in's world is dry air.
package org.bukkit.block;

public class Block {

    public boolean isPassable() {
        return true;
    }

    public boolean isLiquid() {
        return false;
    }
}
