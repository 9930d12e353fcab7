// Stand-in for the Paper API: an item appears on the ground.
package org.bukkit.event.entity;

import org.bukkit.entity.Item;
import org.bukkit.event.Cancellable;

public class ItemSpawnEvent extends EntityEvent implements Cancellable {

    public ItemSpawnEvent(Item item) {
        super(item);
    }

    @Override
    public Item getEntity() {
        return (Item) entity;
    }
}
