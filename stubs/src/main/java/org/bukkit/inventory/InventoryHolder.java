// Stand-in for the Paper API: something that has an inventory.
package org.bukkit.inventory;

public interface InventoryHolder {

    Inventory getInventory();
}
