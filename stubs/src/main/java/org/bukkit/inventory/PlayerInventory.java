// Stand-in for the Paper API: a player's 36 slots, the first being the main hand, and the off hand.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory extends Inventory {

    private ItemStack offHand;

    public PlayerInventory(InventoryHolder holder) {
        super(holder, 36);
    }

    /** The held stack itself, so a change to it changes the hand; air when the hand is empty. */
    public ItemStack getItemInMainHand() {
        return getItem(EquipmentSlot.HAND);
    }

    public void setItemInMainHand(ItemStack item) {
        setItem(EquipmentSlot.HAND, item);
    }

    public ItemStack getItem(EquipmentSlot slot) {
        ItemStack item = slot == EquipmentSlot.HAND ? slots[0] : slot == EquipmentSlot.OFF_HAND ? offHand : null;
        return item != null ? item : new ItemStack(Material.AIR);
    }

    public void setItem(EquipmentSlot slot, ItemStack item) {
        if (slot == EquipmentSlot.HAND) setItem(0, item);
        else if (slot == EquipmentSlot.OFF_HAND) offHand = item == null || item.getType().isAir() ? null : item;
    }
}
