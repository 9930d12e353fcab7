// Stand-in for the Paper API: a sheep, with a wool colour and a sheared state.
package org.bukkit.entity;

import java.util.List;

import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * Drops exactly one mutton, plus one wool of its colour unless sheared, while a vanilla sheep
 * drops one or two mutton.
 */
public class Sheep extends Animals {

    private DyeColor color = DyeColor.WHITE;
    private boolean sheared;

    public DyeColor getColor() {
        return color;
    }

    public void setColor(DyeColor color) {
        this.color = color;
    }

    public boolean isSheared() {
        return sheared;
    }

    public void setSheared(boolean sheared) {
        this.sheared = sheared;
    }

    @Override
    protected List<ItemStack> loot() {
        List<ItemStack> loot = super.loot();
        if (!sheared) loot.add(new ItemStack(Material.valueOf(color.name() + "_WOOL")));
        loot.add(new ItemStack(Material.MUTTON));
        return loot;
    }
}
