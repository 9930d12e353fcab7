// Stand-in for the Paper API: an entity drops an item by itself (an egg laid, a scute shed).
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.event.Cancellable;

public class EntityDropItemEvent extends EntityEvent implements Cancellable {

    private final Item drop;

    public EntityDropItemEvent(Entity entity, Item drop) {
        super(entity);
        this.drop = drop;
    }

    public Item getItemDrop() {
        return drop;
    }
}
