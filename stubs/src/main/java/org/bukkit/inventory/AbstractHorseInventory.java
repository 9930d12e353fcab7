// Stand-in for the Paper API: a horse's inventory, whose first slot holds the saddle.
package org.bukkit.inventory;

public class AbstractHorseInventory extends Inventory {

    public AbstractHorseInventory(InventoryHolder holder) {
        super(holder, 2);
    }

    public ItemStack getSaddle() {
        return getItem(0);
    }

    public void setSaddle(ItemStack saddle) {
        setItem(0, saddle);
    }
}
