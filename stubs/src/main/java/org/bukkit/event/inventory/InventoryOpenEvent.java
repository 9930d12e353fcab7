// Stand-in for the Paper API: a player opens an inventory.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.inventory.Inventory;

/**
 * Takes player and inventory directly, not Paper's InventoryView.
 */
public class InventoryOpenEvent extends PlayerEvent implements Cancellable {

    private final Inventory inventory;

    public InventoryOpenEvent(Player player, Inventory inventory) {
        super(player);
        this.inventory = inventory;
    }

    public Inventory getInventory() {
        return inventory;
    }
}
