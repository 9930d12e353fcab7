package com.melrefen;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;
import org.bukkit.entity.Ageable;
import org.bukkit.entity.Allay;
import org.bukkit.entity.Animals;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Axolotl;
import org.bukkit.entity.Cat;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Fox;
import org.bukkit.entity.Frog;
import org.bukkit.entity.Horse;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Llama;
import org.bukkit.entity.MushroomCow;
import org.bukkit.entity.Panda;
import org.bukkit.entity.Parrot;
import org.bukkit.entity.Player;
import org.bukkit.entity.Rabbit;
import org.bukkit.entity.Sheep;
import org.bukkit.entity.Slime;
import org.bukkit.entity.Tameable;
import org.bukkit.entity.TropicalFish;
import org.bukkit.entity.Wolf;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.persistence.PersistentDataType;

/**
 * Listens for creature spawns and merges each new mob into a nearby mob of the same type and look,
 * keeping a count on the surviving mob.
 */
public class MobStackListener implements Listener {

    private final Main plugin;
    /** Entity types that are never stacked. Not configurable. **/
    private static final Set<String> ALWAYS_EXCLUDED = Set.of(
            "ENDER_DRAGON",
            "WITHER",
            "WARDEN",
            "ELDER_GUARDIAN",
            "WANDERING_TRADER",
            "ZOMBIE_VILLAGER");

    // Cache for reflection methods (getVariant) to improve performance and support
    // other mobs
    private static final Map<Class<?>, Optional<Method>> VARIANT_METHODS = new ConcurrentHashMap<>();

    public MobStackListener(Main plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onCreatureSpawn(CreatureSpawnEvent event) {
        LivingEntity mob = event.getEntity();

        // Pre-filter: check basic eligibility before scheduling
        if (!isStackable(mob))
            return;

        // The scan runs one tick after the spawn, on the mob's own scheduler, so it re-checks
        // validity. MONITOR with ignoreCancelled means cancelled spawns are never scheduled.
        FoliaUtil.runAtEntityLater(plugin, mob, () -> {
            // 1. Re-verification: Mob might have been killed or despawned
            if (!mob.isValid())
                return;

            // 2. Perform stacking logic
            scanAndStack(mob);
        }, 1L);
    }

    /**
     * Checks whether an entity is eligible for mob stacking by the plugin.
     * This does NOT check stack/tag equality — it only checks if the entity
     * passes basic safety and plugin-policy filters.
     */
    public boolean isStackable(LivingEntity entity) {
        // Master Switch
        if (!plugin.isMobStackingEnabled())
            return false;

        // Basic Checks
        if (entity == null || !entity.isValid() || entity instanceof Player)
            return false;
        if (entity instanceof ArmorStand)
            return false;

        // Always-excluded mob types
        if (ALWAYS_EXCLUDED.contains(entity.getType().name()))
            return false;

        // State Checks
        if (entity.isInsideVehicle())
            return false;
        if (entity.isLeashed())
            return false;
        // Allays and Foxes holding an item in their main hand are never stacked
        if ((entity instanceof Allay || entity instanceof Fox) && entity.getEquipment() != null
                && entity.getEquipment().getItemInMainHand().getType() != Material.AIR) {
            return false;
        }
        if (MobUtils.isEquipped(entity))
            return false;
        if (!entity.getPassengers().isEmpty())
            return false;

        // Ownership/Protection
        if (entity instanceof Tameable && ((Tameable) entity).isTamed())
            return false;
        if (MobUtils.isSplitProtected(entity))
            return false;

        // Protect named mobs unless they are already stacks
        if (entity.getCustomName() != null && !entity.getPersistentDataContainer().has(Main.STACK_KEY,
                PersistentDataType.INTEGER)) {
            return false;
        }
        if (entity instanceof Sheep && ((Sheep) entity).isSheared())
            return false;
        if (MobUtils.isBreedingProtected(entity))
            return false;

        // Breeding state protection
        if (entity instanceof Animals && ((Animals) entity).isLoveMode())
            return false;
        if (plugin.isSkipBreedingCooldown() && entity instanceof Ageable) {
            Ageable ageable = (Ageable) entity;
            // An adult with a positive age is on breeding cooldown. It is excluded only when that
            // setting is on.
            if (ageable.isAdult() && ageable.getAge() > 0)
                return false;
        }

        // Config Blacklist
        if (plugin.getDisabledMobs().contains(entity.getType()))
            return false;

        return true;
    }

    /**
     * Merges newMob into the first eligible neighbour that passes every match check and has room
     * under the max stack size. Neighbours that fail any check are skipped, not touched.
     */
    public void scanAndStack(LivingEntity newMob) {
        // Eligibility is checked again because the mob's state can change between the spawn and
        // this delayed call.
        if (!newMob.isValid() || !isStackable(newMob))
            return;

        double radius = plugin.getStackingRadius();

        // On Folia, only entities owned by the current region thread may be touched
        Collection<Entity> nearby = newMob.getNearbyEntities(radius, radius, radius);

        for (Entity entity : nearby) {
            if (!(entity instanceof LivingEntity))
                continue;
            // Requiring the same type here is what makes the Slime cast in the size check below
            // safe.
            if (entity.getType() != newMob.getType())
                continue;
            // A neighbour owned by another region is never merged in this pass, even if it
            // matches.
            if (!FoliaUtil.isOwned(entity))
                continue;

            LivingEntity target = (LivingEntity) entity;
            if (target.getEntityId() == newMob.getEntityId())
                continue; // Don't stack with self
            if (!target.isValid() || !isStackable(target))
                continue;

            // Baby Check
            if (!isSameAge(newMob, target))
                continue;

            // Color Check
            if (!isSameColor(newMob, target))
                continue;

            // Slime Size Check (stricter): only stack same sizes
            if (newMob instanceof Slime && ((Slime) newMob).getSize() != ((Slime) target).getSize())
                continue;

            // Try to stack
            if (stackMobs(newMob, target)) {
                // The new mob was removed by the merge, so the scan must stop here rather than try
                // further neighbours with a removed entity.
                return;
            }
        }
    }

    /**
     * Pairs where either mob is not Ageable always count as the same age.
     */
    private boolean isSameAge(LivingEntity a, LivingEntity b) {
        if (a instanceof Ageable && b instanceof Ageable) {
            return ((Ageable) a).isAdult() == ((Ageable) b).isAdult();
        }
        return true;
    }

    /**
     * Each listed type returns as soon as it is matched. Only unlisted types, and creepers with an
     * equal powered state, fall through to the reflective variant check.
     */
    private boolean isSameColor(LivingEntity a, LivingEntity b) {
        if (a instanceof Sheep && b instanceof Sheep)
            return ((Sheep) a).getColor() == ((Sheep) b).getColor();
        if (a instanceof Wolf && b instanceof Wolf)
            return ((Wolf) a).getCollarColor() == ((Wolf) b).getCollarColor();
        if (a instanceof Cat && b instanceof Cat)
            return ((Cat) a).getCatType() == ((Cat) b).getCatType();
        if (a instanceof Horse && b instanceof Horse) {
            Horse ha = (Horse) a, hb = (Horse) b;
            return ha.getColor() == hb.getColor() && ha.getStyle() == hb.getStyle();
        }
        if (a instanceof Llama && b instanceof Llama)
            return ((Llama) a).getColor() == ((Llama) b).getColor();
        if (a instanceof Rabbit && b instanceof Rabbit)
            return ((Rabbit) a).getRabbitType() == ((Rabbit) b).getRabbitType();
        if (a instanceof Fox && b instanceof Fox)
            return ((Fox) a).getFoxType() == ((Fox) b).getFoxType();
        if (a instanceof Panda && b instanceof Panda) {
            Panda pa = (Panda) a, pb = (Panda) b;
            return pa.getMainGene() == pb.getMainGene() && pa.getHiddenGene() == pb.getHiddenGene();
        }
        if (a instanceof Parrot && b instanceof Parrot)
            return ((Parrot) a).getVariant() == ((Parrot) b).getVariant();
        if (a instanceof Frog && b instanceof Frog)
            return ((Frog) a).getVariant() == ((Frog) b).getVariant();
        if (a instanceof MushroomCow && b instanceof MushroomCow)
            return ((MushroomCow) a).getVariant() == ((MushroomCow) b).getVariant();
        if (a instanceof Axolotl && b instanceof Axolotl)
            return ((Axolotl) a).getVariant() == ((Axolotl) b).getVariant();
        if (a instanceof TropicalFish && b instanceof TropicalFish) {
            TropicalFish fa = (TropicalFish) a, fb = (TropicalFish) b;
            return fa.getPattern() == fb.getPattern() && fa.getBodyColor() == fb.getBodyColor()
                    && fa.getPatternColor() == fb.getPatternColor();
        }
        if (a instanceof Creeper && b instanceof Creeper) {
            if (((Creeper) a).isPowered() != ((Creeper) b).isPowered())
                return false;
        }

        return sameVariant(a, b);
    }

    /**
     * Check if two mobs share the same variant using reflection.
     * This covers mob types with a getVariant method that are not handled
     * explicitly above.
     */
    private boolean sameVariant(LivingEntity a, LivingEntity b) {
        // Must be same class to have an accessible variant method locally
        if (a.getClass() != b.getClass())
            return true;

        // The result is cached per runtime class, including a miss, so a lookup that failed once
        // is never retried. getMethod only finds public methods.
        Optional<Method> method = VARIANT_METHODS.computeIfAbsent(a.getClass(), c -> {
            try {
                return Optional.of(c.getMethod("getVariant"));
            } catch (NoSuchMethodException | RuntimeException e) {
                return Optional.empty();
            }
        });

        if (method.isEmpty())
            return true; // No variant property on this mob type

        // If invoking getVariant fails, the pair is treated as matching, so stacking goes ahead.
        try {
            Object varA = method.get().invoke(a);
            Object varB = method.get().invoke(b);
            return Objects.equals(varA, varB);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Treat as same variant if reflection fails
            return true;
        }
    }

    /**
     * Merges source into target and removes source. Returns false without changing anything when
     * the combined count would exceed the max, so the caller can try the next neighbour.
     */
    private boolean stackMobs(LivingEntity source, LivingEntity target) {
        // An untagged mob counts as 1. For example, a fresh mob joining a stack of 3 gives 4. A
        // total equal to the max is still allowed.
        int sourceCount = Math.max(1, MobUtils.getStackCount(source));
        int targetCount = Math.max(1, MobUtils.getStackCount(target));
        int newTotal = sourceCount + targetCount;

        if (newTotal > plugin.getMaxStackSize())
            return false;

        // Baby Logic
        if (source instanceof Ageable && target instanceof Ageable) {
            Ageable ageableSource = (Ageable) source;
            Ageable ageableTarget = (Ageable) target;

            // Mixed adult and baby pairs never get here because isSameAge rejects them first. Baby
            // ages are negative, so the max is the one closest to adulthood: -24000 and -6000 keep
            // -6000.
            if (!ageableSource.isAdult() && !ageableTarget.isAdult()) {
                // Both are babies. Keep the older one.
                int sourceAge = getBabyAge(source, ageableSource);
                int targetAge = getBabyAge(target, ageableTarget);
                int bestAge = Math.max(sourceAge, targetAge);

                // The live age and the stored key are both set, so later merges read the same
                // value through getBabyAge.
                ageableTarget.setAge(bestAge);
                // Store the merged baby age
                target.getPersistentDataContainer().set(Main.BABY_AGE_KEY, PersistentDataType.INTEGER, bestAge);
            }
        }

        // Perform Merge
        MobUtils.setStackCount(target, newTotal);
        // The count is written to target before source is removed.
        source.remove();

        // Update Name
        MobUtils.updateNameTag(target, newTotal, plugin.getMobTagFormat());

        return true;
    }

    /**
     * The older of the stored merge age and the live age, since the live age keeps growing after
     * the key is written. Only a missing key falls back to getAge alone.
     */
    private int getBabyAge(LivingEntity mob, Ageable ageable) {
        Integer stored = mob.getPersistentDataContainer().get(Main.BABY_AGE_KEY, PersistentDataType.INTEGER);
        if (stored != null)
            return Math.max(stored, ageable.getAge());

        // Fallback to actual age
        return ageable.getAge();
    }
}
