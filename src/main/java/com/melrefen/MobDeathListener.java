/*
 * Turns lethal damage and deaths of stacked mobs into per-mob results. onEntityDamage catches a
 * lethal hit on a stack of more than one. In the usual case it cancels the hit, spawns one
 * temporary copy, schedules that copy's kill on its own entity task, and lowers the source's count
 * by one. Killstack players get one copy for each extra member, and the source is killed as well.
 * Whole-stack causes go to handleWholeStackLethal. onEntityDeath lets tracked copies drop normally
 * and multiplies a stack mob's drops and experience by its remaining count. internalKills is
 * shared by spawning, death handling and flushPendingKills, and entries expire after a minute.
 */
package com.melrefen;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Statistic;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Ageable;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Sheep;
import org.bukkit.entity.Slime;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

/**
 * Handles deaths and lethal damage of stacked mobs: pops one mob off the stack
 * per lethal hit, kills whole stacks for killstack players, and handles
 * whole-stack damage causes (fall / lava / fire / void / kill / suicide /
 * world-border).
 *
 * Each popped mob is a temporary copy, tracked here and killed on its own
 * entity task.
 */
public class MobDeathListener implements Listener {

    private final Main plugin;

    /** Temp mobs spawned for stack pops, keyed by UUID. */
    private final Map<UUID, TempMob> internalKills = new ConcurrentHashMap<>();

    /** Tracking entries older than this are purged. */
    private static final long INTERNAL_KILL_TTL_MILLIS = 60_000L;

    /** How long a spawned temp mob is flagged unstackable. */
    private static final long TEMP_NO_STACK_MILLIS = 60_000L;

    /** Damage used to kill a temp mob on behalf of a player. */
    private static final double KILL_DAMAGE = 1_000_000.0D;

    /**
     * Pairs a copy with its spawn time so purgeInternalKills can expire entries whose death was
     * never seen.
     */
    private static final class TempMob {
        final LivingEntity entity;
        final long createdAt;

        TempMob(LivingEntity entity, long createdAt) {
            this.entity = entity;
            this.createdAt = createdAt;
        }
    }

    /**
     * A lethal hit from one of these causes skips the one-at-a-time pop in onEntityDamage and is
     * not cancelled. A death whose last cause is in this set is checked against the multiply-drops
     * setting in onEntityDeath.
     */
    private static final Set<EntityDamageEvent.DamageCause> WHOLE_STACK_CAUSES = EnumSet.of(
        EntityDamageEvent.DamageCause.FALL,
        EntityDamageEvent.DamageCause.LAVA,
        EntityDamageEvent.DamageCause.FIRE,
        EntityDamageEvent.DamageCause.FIRE_TICK,
        EntityDamageEvent.DamageCause.HOT_FLOOR,
        EntityDamageEvent.DamageCause.VOID,
        EntityDamageEvent.DamageCause.KILL,
        EntityDamageEvent.DamageCause.SUICIDE,
        EntityDamageEvent.DamageCause.WORLD_BORDER
    );

    /**
     * Copies made in handleWholeStackLethal for these causes are set burning for 100 ticks, like
     * the source.
     */
    private static final Set<EntityDamageEvent.DamageCause> FIRE_CAUSES = EnumSet.of(
        EntityDamageEvent.DamageCause.LAVA,
        EntityDamageEvent.DamageCause.FIRE,
        EntityDamageEvent.DamageCause.FIRE_TICK
    );

    public MobDeathListener(Main plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onEntityDeath(EntityDeathEvent event) {
        if (!plugin.isMobStackingEnabled()) {
            return;
        }

        LivingEntity mob = event.getEntity();

        // The remove both tests and clears the entry, so each copy is handled only once and keeps
        // its own unmultiplied loot.
        if (internalKills.remove(mob.getUniqueId()) != null) {
            debugDeath(mob, event, "internal tempMob -> normal drops");
            return;
        }

        if (!StackRules.isStackMob(mob, plugin)) {
            debugDeath(mob, event, "not a stack mob -> normal drops");
            return;
        }

        int stackCount = MobUtils.getStackCount(mob);

        // A null last damage cause never counts as whole-stack. When multiply-drops is off, one
        // mob's drops stay, but STACK_KEY is still cleared.
        if (!plugin.isWholeStackMultiplyDrops() && isWholeStackCause(mob.getLastDamageCause())) {
            debugDeath(mob, event, "whole-stack death, multiply-drops=false -> 1 mob's drops");
            mob.getPersistentDataContainer().remove(Main.STACK_KEY);
            return;
        }

        // A count of zero or less is treated as 1, so multiplying can never empty the drops.
        int multiplier = Math.max(1, stackCount);

        try {
            List<ItemStack> originalDrops = new ArrayList<>(event.getDrops());
            List<ItemStack> newDrops = new ArrayList<>();

            for (ItemStack drop : originalDrops) {
                if (drop == null || drop.getType().isAir() || drop.getAmount() <= 0) {
                    continue;
                }
                int maxSize = Math.max(1, drop.getMaxStackSize());
                // The total is kept as a long so it cannot overflow, then split into full stacks.
                // Example: 3 items with a max stack of 64 on a stack of 50 give 150, emitted as
                // 64, 64 and 22.
                long totalAmount = (long) drop.getAmount() * multiplier;
                while (totalAmount > 0) {
                    ItemStack split = drop.clone();
                    int amount = (int) Math.min(maxSize, totalAmount);
                    split.setAmount(amount);
                    newDrops.add(split);
                    totalAmount -= amount;
                }
            }

            // Example: 5 exp on a stack of 10 gives 50. The product is clamped to
            // Integer.MAX_VALUE.
            int newExp = (int) Math.min(Integer.MAX_VALUE, (long) event.getDroppedExp() * multiplier);
            event.getDrops().clear();
            event.getDrops().addAll(newDrops);
            event.setDroppedExp(newExp);

            debugDeath(mob, event, "multiplied x" + multiplier + " -> " + newDrops.size()
                + " drop stacks, exp=" + newExp);
        } catch (Exception ex) {
            // On failure the event's drops are not restored, and the stack key is still removed
            // below.
            plugin.getLogger().warning("Failed to multiply drops for " + mob.getType()
                + " (stack x" + multiplier + "): " + ex + " — using normal loot instead.");
        }

        // Clears the count from the dead entity on both the success and the failure path.
        mob.getPersistentDataContainer().remove(Main.STACK_KEY);
    }

    /**
     * Only logs when debug-death is on. On the early-return paths it reports drops before any
     * change, and after multiplying it reports the new drops.
     */
    private void debugDeath(LivingEntity mob, EntityDeathEvent event, String result) {
        if (!plugin.isDebugDeath()) return;
        EntityDamageEvent last = mob.getLastDamageCause();
        plugin.getLogger().info("[debug-death] " + mob.getType() + " " + mob.getUniqueId()
            + " | stackCount=" + MobUtils.getStackCount(mob)
            + " | cause=" + (last != null ? last.getCause() : "none")
            + " | killer=" + (mob.getKiller() != null ? mob.getKiller().getName() : "none")
            + " | drops=" + event.getDrops().size()
            + " | exp=" + event.getDroppedExp()
            + " | " + result);
    }

    /**
     * With ignoreCancelled, a hit already cancelled elsewhere never pops a mob.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntityDamage(EntityDamageEvent event) {
        if (!plugin.isMobStackingEnabled()) {
            return;
        }

        if (!(event.getEntity() instanceof LivingEntity)) return;

        LivingEntity mob = (LivingEntity) event.getEntity();
        if (!mob.isValid() || !StackRules.isStackMob(mob, plugin)) return;

        int stackCount = MobUtils.getStackCount(mob);
        // Single mobs die normally and reach onEntityDeath with a count of 1.
        if (stackCount <= 1) return;

        double finalDamage = event.getFinalDamage();
        // Only lethal hits continue. Example: 4 health against 6 final damage continues, while 10
        // health returns here.
        if (mob.getHealth() > finalDamage) return;

        // The event stays uncancelled, so the source dies and onEntityDeath multiplies by whatever
        // count handleWholeStackLethal leaves.
        if (WHOLE_STACK_CAUSES.contains(event.getCause())) {
            handleWholeStackLethal(mob, stackCount, event.getCause());
            return;
        }

        Player killer = getKiller(event);
        // Example: for a stack of 6 where 2 spawns fail, 3 copies die credited to the killer and
        // the count becomes 3. The source's death then multiplies drops for the members that got
        // no copy.
        if (killer != null && plugin.hasKillstack(killer.getUniqueId())) {
            event.setCancelled(true);

            int fireTicks = getFireAspectTicks(event);
            if (fireTicks > 0) {
                mob.setFireTicks(Math.max(mob.getFireTicks(), fireTicks));
            }

            // Full health keeps the source alive until the scheduled killMob runs.
            mob.setHealth(mob.getMaxHealth());
            int failed = 0;
            for (int i = 0; i < stackCount - 1; i++) {
                LivingEntity temp = spawnTempMob(mob);
                if (temp == null) {
                    failed++;
                    continue;
                }
                if (fireTicks > 0) {
                    temp.setFireTicks(fireTicks);
                }
                temp.setKiller(killer);
                scheduleKill(temp, killer);
            }
            MobUtils.setStackCount(mob, 1 + failed);

            mob.setCustomName(null);
            mob.setCustomNameVisible(false);
            mob.setKiller(killer);
            if (fireTicks > 0) mob.setFireTicks(Math.max(mob.getFireTicks(), fireTicks));
            // Kills the source on its own entity task, crediting the same killer.
            FoliaUtil.runAtEntity(plugin, mob, () -> killMob(mob, killer), null);
            return;
        }

        // Normal pop: exactly one member dies per lethal hit.
        int fireTicks = getFireAspectTicks(event);
        LivingEntity temp = spawnTempMob(mob);
        if (temp == null) return;   // spawn failed: leave the source untouched

        // The hit is cancelled only once a copy exists to die in its place.
        event.setCancelled(true);
        if (fireTicks > 0) {
            mob.setFireTicks(Math.max(mob.getFireTicks(), fireTicks));
            temp.setFireTicks(fireTicks);
        }
        if (killer != null) temp.setKiller(killer);
        scheduleKill(temp, killer);

        // The source survives with its count lowered: a stack of 5 becomes 4, and the tag shows 4.
        // It then gets 20 ticks of damage immunity.
        mob.setHealth(mob.getMaxHealth());
        MobUtils.setStackCount(mob, stackCount - 1);
        MobUtils.updateNameTag(mob, stackCount - 1, plugin.getMobTagFormat());
        mob.setNoDamageTicks(20);
    }

    /**
     * Does nothing unless both multiply-drops and per-mob rolls are on. In that case the source
     * dies with its full count and onEntityDeath multiplies its drops.
     */
    private void handleWholeStackLethal(LivingEntity mob, int stackCount, EntityDamageEvent.DamageCause cause) {
        if (!plugin.isWholeStackMultiplyDrops() || !plugin.isWholeStackPerMobRolls()) {
            return;
        }
        int fire = FIRE_CAUSES.contains(cause) ? 100 : 0;
        int failed = 0;
        // Each copy rolls its own loot on death. The count is reset to 1 plus failed spawns, so
        // the source's multiplied death covers only itself and any members that got no copy.
        for (int i = 0; i < stackCount - 1; i++) {
            LivingEntity temp = spawnTempMob(mob);
            if (temp == null) {
                failed++;
                continue;
            }
            if (fire > 0) temp.setFireTicks(fire);
            scheduleKill(temp, null);
        }
        MobUtils.setStackCount(mob, 1 + failed);
    }

    /**
     * Spawns a temporary copy of the source for a stack pop, flagged as a
     * temp mob and unstackable for {@link #TEMP_NO_STACK_MILLIS}, and tracks it.
     * Returns null if no copy could be spawned.
     */
    private LivingEntity spawnTempMob(LivingEntity source) {
        // The no-stack deadline is computed once and written to whichever spawn path succeeds.
        long until = System.currentTimeMillis() + TEMP_NO_STACK_MILLIS;

        // Primary path. The callback marks the copy as temporary, unstackable until the deadline,
        // and silent.
        LivingEntity temp = MobUtils.spawnSoloCopy(source, source.getLocation(), t -> {
            t.getPersistentDataContainer().set(Main.NO_STACK_UNTIL_KEY, PersistentDataType.LONG, until);
            t.getPersistentDataContainer().set(Main.TEMP_MOB_KEY, PersistentDataType.BYTE, (byte) 1);
            t.setSilent(true);
        });

        if (temp == null) {
            // Fallback: plain spawn of the same type with the drop-relevant traits copied.
            try {
                Entity e = source.getWorld().spawnEntity(source.getLocation(), source.getType());
                // A spawn that is not a valid living entity is removed and counts as a failure.
                if (!(e instanceof LivingEntity) || !e.isValid()) {
                    if (e != null) e.remove();
                    return null;
                }
                temp = (LivingEntity) e;
                if (source instanceof Slime && temp instanceof Slime) {
                    ((Slime) temp).setSize(((Slime) source).getSize());
                }
                copyDropTraits(source, temp);
                temp.getPersistentDataContainer().set(Main.NO_STACK_UNTIL_KEY, PersistentDataType.LONG, until);
                temp.getPersistentDataContainer().set(Main.TEMP_MOB_KEY, PersistentDataType.BYTE, (byte) 1);
                temp.setSilent(true);
            } catch (Exception ex) {
                return null;
            }
        }

        temp.setCustomNameVisible(false);
        // Purging on each insert keeps entries from copies never reported dead from piling up.
        purgeInternalKills();
        internalKills.put(temp.getUniqueId(), new TempMob(temp, System.currentTimeMillis()));
        return temp;
    }

    /** Kills every pending temp mob and clears the tracking. */
    public void flushPendingKills() {
        // Folia: no health kills from this thread; only the tracking is cleared.
        if (!FoliaUtil.isFolia()) {
            // Iterates a snapshot, since each setHealth(0) may fire onEntityDeath, which removes
            // entries.
            for (TempMob temp : new ArrayList<>(internalKills.values())) {
                try {
                    if (temp.entity.isValid() && !temp.entity.isDead()) {
                        temp.entity.setHealth(0);
                    }
                } catch (Exception ignored) {
                }
            }
        }
        internalKills.clear();
    }

    /** True if the UUID belongs to a tracked temp mob. */
    public boolean isTrackedTemp(UUID id) {
        return internalKills.containsKey(id);
    }

    /** Drops tracking entries older than {@link #INTERNAL_KILL_TTL_MILLIS}. */
    private void purgeInternalKills() {
        long now = System.currentTimeMillis();
        // Example: an entry created 61 seconds ago is removed, while one from 59 seconds ago
        // stays.
        internalKills.values().removeIf(t -> now - t.createdAt > INTERNAL_KILL_TTL_MILLIS);
    }

    private void scheduleKill(LivingEntity temp, Player killer) {
        UUID id = temp.getUniqueId();
        // The second runnable removes the tracking entry, so an entry can be cleared without any
        // death event.
        FoliaUtil.runAtEntity(plugin, temp, () -> killMob(temp, killer), () -> internalKills.remove(id));
    }

    /** Must be called on the mob's own thread (entity-scheduler task). */
    private void killMob(LivingEntity mob, Player killer) {
        if (!mob.isValid()) {
            return;
        }
        // An online killer owned by this thread is credited through damage. If the mob survives
        // KILL_DAMAGE, health is forced to 0 and the kill statistic is added by hand. Otherwise
        // the mob is killed with no credit.
        if (killer != null && killer.isOnline() && FoliaUtil.isOwned(killer)) {
            mob.damage(KILL_DAMAGE, killer);
            if (mob.isValid() && !mob.isDead()) {
                mob.setHealth(0);
                killer.incrementStatistic(Statistic.KILL_ENTITY, mob.getType());
            }
        } else {
            mob.setHealth(0);
        }
    }

    /**
     * Used only by the fallback spawn. Copies age and sheep colour and shear state, which affect
     * what the copy drops.
     */
    private void copyDropTraits(LivingEntity source, LivingEntity temp) {
        if (source instanceof Ageable && temp instanceof Ageable) {
            if (((Ageable) source).isAdult()) ((Ageable) temp).setAdult();
            else ((Ageable) temp).setBaby();
        }
        if (source instanceof Sheep && temp instanceof Sheep) {
            ((Sheep) temp).setColor(((Sheep) source).getColor());
            ((Sheep) temp).setSheared(((Sheep) source).isSheared());
        }
    }

    private boolean isWholeStackCause(EntityDamageEvent lastDamage) {
        return lastDamage != null && WHOLE_STACK_CAUSES.contains(lastDamage.getCause());
    }

    /**
     * Only direct melee by a player counts: 80 ticks per level, so level 2 gives 160. Projectiles
     * give 0.
     */
    private int getFireAspectTicks(EntityDamageEvent event) {
        if (!(event instanceof EntityDamageByEntityEvent)) return 0;
        Entity damager = ((EntityDamageByEntityEvent) event).getDamager();
        if (!(damager instanceof Player)) return 0;
        ItemStack weapon = ((Player) damager).getInventory().getItemInMainHand();
        int level = weapon.getEnchantmentLevel(Enchantment.FIRE_ASPECT);
        if (level <= 0) return 0;
        return level * 80;
    }

    /**
     * Returns the player who hit directly or who shot the projectile. Any other damager gives
     * null.
     */
    private Player getKiller(EntityDamageEvent event) {
        if (event instanceof EntityDamageByEntityEvent) {
            Entity damager = ((EntityDamageByEntityEvent) event).getDamager();
            if (damager instanceof Player) return (Player) damager;
            if (damager instanceof Projectile && ((Projectile) damager).getShooter() instanceof Player) {
                return (Player) ((Projectile) damager).getShooter();
            }
        }
        return null;
    }
}
