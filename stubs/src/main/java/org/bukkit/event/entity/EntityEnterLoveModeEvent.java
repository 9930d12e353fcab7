// Stand-in for the Paper API: an animal enters love mode.
package org.bukkit.event.entity;

import org.bukkit.entity.Animals;
import org.bukkit.event.Cancellable;

public class EntityEnterLoveModeEvent extends EntityEvent implements Cancellable {

    public EntityEnterLoveModeEvent(Animals entity) {
        super(entity);
    }

    @Override
    public Animals getEntity() {
        return (Animals) entity;
    }
}
