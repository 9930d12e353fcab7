// Stand-in for the Paper API: what a mob wears and holds.
package org.bukkit.inventory;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.Material;

public class EntityEquipment {

    private final Map<EquipmentSlot, ItemStack> items = new EnumMap<>(EquipmentSlot.class);

    /** The item in the slot, or air. */
    public ItemStack getItem(EquipmentSlot slot) {
        ItemStack item = items.get(slot);
        return item != null ? item : new ItemStack(Material.AIR);
    }

    public void setItem(EquipmentSlot slot, ItemStack item) {
        if (item == null || item.getType().isAir()) items.remove(slot);
        else items.put(slot, item);
    }

    public ItemStack getItemInMainHand() {
        return getItem(EquipmentSlot.HAND);
    }

    public EntityEquipment copy() {
        EntityEquipment copy = new EntityEquipment();
        items.forEach((slot, item) -> copy.items.put(slot, item.clone()));
        return copy;
    }
}
