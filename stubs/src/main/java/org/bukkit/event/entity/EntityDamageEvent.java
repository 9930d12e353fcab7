// Stand-in for the Paper API: an entity is about to take damage.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntityDamageEvent extends EntityEvent implements Cancellable {

    public enum DamageCause {
        CUSTOM, ENTITY_ATTACK, FALL, LAVA, FIRE, FIRE_TICK, HOT_FLOOR, VOID, KILL, SUICIDE, WORLD_BORDER
    }

    private final DamageCause cause;
    private final double damage;

    public EntityDamageEvent(Entity entity, DamageCause cause, double damage) {
        super(entity);
        this.cause = cause;
        this.damage = damage;
    }

    public DamageCause getCause() {
        return cause;
    }

    /** The stand-in has no armour or effects, so the final damage is the damage dealt. */
    public double getFinalDamage() {
        return damage;
    }
}
