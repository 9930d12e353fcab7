// Stand-in for the Paper API: a wolf, tameable, with a collar colour.
package org.bukkit.entity;

import org.bukkit.DyeColor;

public class Wolf extends Animals implements Tameable {

    private boolean tamed;
    private DyeColor collarColor = DyeColor.RED;

    @Override
    public boolean isTamed() {
        return tamed;
    }

    @Override
    public void setTamed(boolean tamed) {
        this.tamed = tamed;
    }

    public DyeColor getCollarColor() {
        return collarColor;
    }
}
