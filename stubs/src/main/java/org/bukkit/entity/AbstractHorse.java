// Stand-in for the Paper API: a tameable mount with a saddle inventory.
package org.bukkit.entity;

import org.bukkit.inventory.AbstractHorseInventory;
import org.bukkit.inventory.InventoryHolder;

public interface AbstractHorse extends Tameable, InventoryHolder {

    @Override
    AbstractHorseInventory getInventory();
}
