// Stand-in for the Paper API: an item stack lying on the ground.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public class Item extends Entity {

    private ItemStack stack;
    private final int pickupDelay = 10;
    private boolean gravity = true;

    public Item(ItemStack stack) {
        this.type = EntityType.ITEM;
        this.stack = stack;
    }

    /** A copy of the stack; setItemStack changes it. */
    public ItemStack getItemStack() {
        return stack.clone();
    }

    public void setItemStack(ItemStack stack) {
        this.stack = stack.clone();
    }

    public int getPickupDelay() {
        return pickupDelay;
    }

    public boolean hasGravity() {
        return gravity;
    }

    public void setGravity(boolean gravity) {
        this.gravity = gravity;
    }
}
