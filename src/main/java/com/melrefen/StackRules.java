package com.melrefen;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataType;

/**
 * Central definition of what counts as a "stack" mob.
 */
public final class StackRules {

    /**
     * The class holds only static rules, so it is never instantiated.
     */
    private StackRules() {
    }

    /**
     * True when the entity is a genuine Stacker stack: it carries the STACK_KEY tag and that value
     * is greater than one. Players, armour stands, disabled mob types and untagged creatures are
     * always excluded.
     */
    public static boolean isStackMob(LivingEntity entity, Main plugin) {
        if (entity == null) return false;
        if (entity instanceof Player) return false;
        if (entity instanceof ArmorStand) return false;
        if (plugin.getDisabledMobs().contains(entity.getType())) return false;

        Integer count = entity.getPersistentDataContainer()
                .get(Main.STACK_KEY, PersistentDataType.INTEGER);
        // A missing tag and a count of exactly 1 both mean a single mob, not a stack.
        return count != null && count > 1;
    }
}
