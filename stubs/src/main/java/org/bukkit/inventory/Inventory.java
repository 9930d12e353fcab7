// Stand-in for the Paper API: a row of item slots.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    private final InventoryHolder holder;
    protected final ItemStack[] slots;

    public Inventory(InventoryHolder holder, int size) {
        this.holder = holder;
        this.slots = new ItemStack[size];
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public ItemStack[] getContents() {
        return slots.clone();
    }

    public ItemStack getItem(int slot) {
        return slots[slot];
    }

    public void setItem(int slot, ItemStack item) {
        slots[slot] = item == null || item.getType().isAir() ? null : item;
    }

    public void clear() {
        java.util.Arrays.fill(slots, null);
    }

    /** Fills similar stacks first, then empty slots; returns what did not fit, by argument index. */
    public Map<Integer, ItemStack> addItem(ItemStack... items) {
        Map<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            // A null argument throws NullPointerException here, while Bukkit rejects it with
            // IllegalArgumentException.
            int left = items[i].getAmount();
            int max = items[i].getMaxStackSize();
            for (int pass = 0; pass < 2 && left > 0; pass++) {
                for (int slot = 0; slot < slots.length && left > 0; slot++) {
                    ItemStack there = slots[slot];
                    if (pass == 0 && there != null && there.isSimilar(items[i]) && there.getAmount() < max) {
                        int moved = Math.min(left, max - there.getAmount());
                        there.setAmount(there.getAmount() + moved);
                        left -= moved;
                    } else if (pass == 1 && there == null) {
                        slots[slot] = items[i].clone();
                        slots[slot].setAmount(Math.min(left, max));
                        left -= slots[slot].getAmount();
                    }
                }
            }
            if (left > 0) {
                ItemStack rest = items[i].clone();
                rest.setAmount(left);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }
}
