package com.melrefen;

import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.entity.Cat;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Parrot;
import org.bukkit.entity.Sheep;
import org.bukkit.entity.Tameable;
import org.bukkit.entity.Wolf;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityTransformEvent;
import org.bukkit.event.entity.PlayerLeashEntityEvent;
import org.bukkit.event.player.PlayerBucketEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerShearEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Splits one animal off a stack whenever an action targets only a single individual - so the
 * change never affects the whole stack. The one-mob actions are: a named name-tag, taming items
 * (bone on a wolf, fish on a cat, seeds on a parrot), dye on a sheep, leashing, bucketing,
 * shearing a non-sheep mob and transformation.
 */
public class StackSplitListener implements Listener {

    private final Main plugin;

    public StackSplitListener(Main plugin) {
        this.plugin = plugin;
    }

    // ---------- interact: dye, name tag, tamables ----------

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onInteract(PlayerInteractEntityEvent event) {
        if (!plugin.isMobStackingEnabled()) return;
        if (!(event.getRightClicked() instanceof LivingEntity)) return;
        LivingEntity mob = (LivingEntity) event.getRightClicked();
        // A lone mob needs no split, because the action already affects only itself.
        if (!mob.isValid() || MobUtils.getStackCount(mob) <= 1) return;

        ItemStack held = event.getPlayer().getInventory().getItem(event.getHand());
        if (held == null || held.getType() == Material.AIR) return;
        if (!needsSplit(mob, held)) return;

        MobUtils.splitOffOne(plugin, mob);
    }

    /** True when the held item performs a one-mob action on this entity. */
    private boolean needsSplit(LivingEntity mob, ItemStack held) {
        Material type = held.getType();

        if (type == Material.NAME_TAG) {
            ItemMeta meta = held.getItemMeta();
            // A name tag without a display name does not rename anything, so the stack stays
            // whole.
            return meta != null && meta.hasDisplayName();
        }
        // Dye only matters when it changes a sheep's colour.
        if (mob instanceof Sheep && type.name().endsWith("_DYE")) {
            try {
                // This strips the trailing "_DYE" (4 characters), e.g. LIGHT_BLUE_DYE becomes
                // LIGHT_BLUE. A prefix that is not a DyeColor means no split.
                DyeColor dye = DyeColor.valueOf(type.name().substring(0, type.name().length() - 4));
                // Dye of the sheep's current colour changes nothing, so no mob is split off.
                return ((Sheep) mob).getColor() != dye;
            } catch (IllegalArgumentException ignored) {
                return false;
            }
        }
        // Untamed tameables: split off a single one when the taming item is used.
        if (mob instanceof Tameable && !((Tameable) mob).isTamed()) {
            // Tamed mobs never reach this check, so using their taming item on them never splits a
            // stack.
            return isTamingItem(mob, type);
        }
        return false;
    }

    /**
     * This is public and static, so it can be used without a listener instance.
     */
    public static boolean isTamingItem(Entity mob, Material item) {
        if (mob instanceof Wolf) return item == Material.BONE;
        if (mob instanceof Cat) return item == Material.COD || item == Material.SALMON;
        if (mob instanceof Parrot) {
            // TORCHFLOWER_SEEDS is matched by name, so no reference to that enum constant is
            // needed.
            return item == Material.WHEAT_SEEDS || item == Material.MELON_SEEDS
                    || item == Material.PUMPKIN_SEEDS || item == Material.BEETROOT_SEEDS
                    || item.name().equals("TORCHFLOWER_SEEDS");
        }
        return false;
    }

    // ---------- leash, bucket, shear ----------

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onLeash(PlayerLeashEntityEvent event) {
        splitIfStack(event.getEntity());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBucketEntity(PlayerBucketEntityEvent event) {
        splitIfStack(event.getEntity());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onShearOther(PlayerShearEntityEvent event) {
        // Sheep shearing is handled by ShearListener.
        if (event.getEntity() instanceof Sheep) return;
        splitIfStack(event.getEntity());
    }

    // ---------- entity transformation ----------

    /**
     * When a mob transforms into another, split one off the original stack and strip all
     * Stacker tags from the newly spawned entities.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onTransform(EntityTransformEvent event) {
        if (!plugin.isMobStackingEnabled()) return;
        if (!(event.getEntity() instanceof LivingEntity)) return;

        LivingEntity original = (LivingEntity) event.getEntity();

        // Remember whether the original was a Stacker stack before we split it.
        boolean wasStack = original.isValid() && MobUtils.getStackCount(original) > 1;

        // 1. If the transformed entity was part of a Stacker stack, split one off.
        if (wasStack) {
            // wasStack was read first, because the split changes the original's stack count.
            MobUtils.splitOffOne(plugin, original);
        }

        // 2. Clean every entity that transformation spawned so it doesn't carry
        //    stale Stacker tags (stack_count, baby_min_age, no_stack_until, breeding_split).
        for (Entity e : event.getTransformedEntities()) {
            if (!(e instanceof LivingEntity)) continue;
            LivingEntity t = (LivingEntity) e;

            // Every Stacker key is removed. Removing a key the entity does not carry has no
            // effect.
            t.getPersistentDataContainer().remove(Main.STACK_KEY);
            t.getPersistentDataContainer().remove(Main.BABY_AGE_KEY);
            t.getPersistentDataContainer().remove(Main.NO_STACK_UNTIL_KEY);
            t.getPersistentDataContainer().remove(Main.BREEDING_KEY);

            // If the original was part of a Stacker stack, its old name tag
            // must not follow the new mob.
            if (wasStack) {
                // Names are cleared only when the original was a stack. A single mob's custom name
                // is left on the transformed entity.
                t.setCustomName(null);
                t.setCustomNameVisible(false);
            }
        }
    }

    /**
     * This is the shared check for leash, bucket and non-sheep shear events. Only a valid mob with
     * a count above 1 is split.
     */
    private void splitIfStack(Entity entity) {
        if (!plugin.isMobStackingEnabled()) return;
        if (!(entity instanceof LivingEntity)) return;
        LivingEntity mob = (LivingEntity) entity;
        if (mob.isValid() && MobUtils.getStackCount(mob) > 1) {
            MobUtils.splitOffOne(plugin, mob);
        }
    }
}
