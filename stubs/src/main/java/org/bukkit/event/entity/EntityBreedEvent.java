// Stand-in for the Paper API: two animals are making a child.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;

public class EntityBreedEvent extends EntityEvent implements Cancellable {

    private final LivingEntity mother;
    private final LivingEntity father;

    /**
     * Takes no breeder, item or experience, unlike Bukkit's event.
     */
    public EntityBreedEvent(LivingEntity child, LivingEntity mother, LivingEntity father) {
        super(child);
        this.mother = mother;
        this.father = father;
    }

    public LivingEntity getMother() {
        return mother;
    }

    public LivingEntity getFather() {
        return father;
    }
}
