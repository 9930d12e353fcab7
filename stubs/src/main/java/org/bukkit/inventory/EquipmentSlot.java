// Stand-in for the Paper API: equipment slots of an entity.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND, OFF_HAND, FEET, LEGS, CHEST, HEAD, BODY, SADDLE
}
