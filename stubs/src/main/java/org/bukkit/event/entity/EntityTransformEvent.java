// Stand-in for the Paper API: an entity turns into one or more others.
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntityTransformEvent extends EntityEvent implements Cancellable {

    private final List<Entity> transformed;

    public EntityTransformEvent(Entity original, List<Entity> transformed) {
        super(original);
        this.transformed = transformed;
    }

    public List<Entity> getTransformedEntities() {
        return transformed;
    }
}
