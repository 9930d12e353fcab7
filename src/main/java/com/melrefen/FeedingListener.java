/*
 * Lets players breed single mobs out of a mob stack and keeps stacked mobs from breeding as a
 * whole. When a player right-clicks a stack of more than one adult, breedable mob with a food that
 * FOOD_MAP lists for that mob type, onPlayerFeedMob spawns a solo copy in love mode, lowers the
 * stack count by one, refreshes the name tag and uses up one food item. When block-stack-breeding
 * is on, onEnterLoveMode and onStackBreed stop any mob whose stack count is above one from
 * entering love mode or breeding. onEntityBreed then clears the breeding mark on both parents of
 * any breed that went ahead.
 */
package com.melrefen;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.entity.Ageable;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Breedable;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Tameable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityBreedEvent;
import org.bukkit.event.entity.EntityEnterLoveModeEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class FeedingListener implements Listener {

    private final Main plugin;

    // Key: food material, Value: mob types that accept it for breeding
    private static final Map<Material, Set<EntityType>> FOOD_MAP = new EnumMap<>(Material.class);

    static {
        addFood(Material.WHEAT, EntityType.COW, EntityType.MOOSHROOM, EntityType.SHEEP, EntityType.GOAT);
        addFood(Material.CARROT, EntityType.PIG, EntityType.RABBIT);
        addFood(Material.BEETROOT, EntityType.PIG);
        addFood(Material.POTATO, EntityType.PIG);
        addFood(Material.GOLDEN_CARROT, EntityType.RABBIT);
        addFood(Material.DANDELION, EntityType.RABBIT);

        addFood(Material.WHEAT_SEEDS, EntityType.CHICKEN);
        addFood(Material.MELON_SEEDS, EntityType.CHICKEN);
        addFood(Material.PUMPKIN_SEEDS, EntityType.CHICKEN);
        addFood(Material.BEETROOT_SEEDS, EntityType.CHICKEN);

        addFood(Material.COD, EntityType.OCELOT);
        addFood(Material.SALMON, EntityType.OCELOT);

        addFood(Material.SEAGRASS, EntityType.TURTLE);
        addFood(Material.BAMBOO, EntityType.PANDA);
        addFood(Material.SWEET_BERRIES, EntityType.FOX);
        addFood(Material.GLOW_BERRIES, EntityType.FOX);
        addFood(Material.WARPED_FUNGUS, EntityType.STRIDER);
        
        addFood(Material.SLIME_BALL, EntityType.FROG);
        addFood(Material.CRIMSON_FUNGUS, EntityType.HOGLIN);
        addFood(Material.TORCHFLOWER_SEEDS, EntityType.SNIFFER);
        addFood(Material.SPIDER_EYE, EntityType.ARMADILLO);
    }

    /**
     * computeIfAbsent adds to the existing set, so calling this twice for the same food merges the
     * mob types instead of replacing them.
     */
    private static void addFood(Material food, EntityType... types) {
        FOOD_MAP.computeIfAbsent(food, k -> new HashSet<>()).addAll(Arrays.asList(types));
    }

    public FeedingListener(Main plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlayerFeedMob(PlayerInteractEntityEvent event) {
        // The interact event can fire once for each hand; handling only the main hand stops an
        // off-hand event from splitting off a second mob, and the food is read from the main hand
        // anyway.
        if (event.getHand() != EquipmentSlot.HAND) return;

        Entity entity = event.getRightClicked();
        if (!(entity instanceof LivingEntity)) return;
        LivingEntity mob = (LivingEntity) entity;
        if (!mob.isValid()) return;

        int stackCount = MobUtils.getStackCount(mob);
        // With a count of one or less there is nothing to split, so vanilla feeding runs
        // unchanged.
        if (stackCount <= 1) return;

        // Basic state checks
        if (mob instanceof Ageable && !((Ageable) mob).isAdult()) return;
        if (mob instanceof Tameable && !((Tameable) mob).isTamed()) return;
        if (mob instanceof Breedable && !((Breedable) mob).canBreed()) return;

        Player player = event.getPlayer();
        ItemStack heldItem = player.getInventory().getItemInMainHand();
        if (heldItem.getType() == Material.AIR) return;

        // Food not mapped for this mob type leaves the event to vanilla, e.g. wheat on a pig
        // returns here.
        if (!isValidFood(heldItem.getType(), mob.getType())) return;

        Location splitLoc = MobUtils.findSplitLocation(mob);
        // MobUtils::markBreeding is passed as a callback for spawnSoloCopy to apply to the copy; a
        // null result means no copy was made.
        LivingEntity splitMob = MobUtils.spawnSoloCopy(mob, splitLoc, MobUtils::markBreeding);
        
        if (splitMob == null) {
            // With no copy, the click is only blocked when block-stack-breeding is on; otherwise
            // vanilla feeding of the stacked mob goes ahead.
            if (plugin.isBlockStackBreeding()) event.setCancelled(true);
            return;
        }

        // Cancelling stops vanilla feeding from also running; the food is taken by consumeItem at
        // the end instead.
        event.setCancelled(true);
        // For a stack of 5, the stack becomes 4 and the split-off copy stands for the fifth mob.
        int newCount = stackCount - 1;
        MobUtils.setStackCount(mob, newCount);
        MobUtils.updateNameTag(mob, newCount, plugin.getMobTagFormat());

        if (!plugin.isBlockStackBreeding()) {
            // The remaining stack also enters love mode
            MobUtils.markBreeding(mob);
            // 600 ticks is 30 seconds at 20 ticks per second; the hearts are drawn higher than on
            // the copy.
            if (mob instanceof Animals) ((Animals) mob).setLoveModeTicks(600);
            mob.getWorld().spawnParticle(Particle.HEART, 
                mob.getLocation().clone().add(0, 1.5, 0), 6, 0.4, 0.4, 0.4, 0);
        }
        
        // The copy gets the same 600 ticks of love mode, so it can pair with another fed mob.
        if (splitMob instanceof Animals) ((Animals) splitMob).setLoveModeTicks(600);
        splitMob.getWorld().spawnParticle(Particle.HEART, splitMob.getLocation().clone().add(0, 1.0, 0), 6, 0.4, 0.4, 0.4, 0);

        consumeItem(player, heldItem);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onEnterLoveMode(EntityEnterLoveModeEvent event) {
        // Both settings must be on; with stacking off, vanilla love mode is never blocked here.
        if (!plugin.isMobStackingEnabled() || !plugin.isBlockStackBreeding()) return;

        LivingEntity entity = event.getEntity();
        if (MobUtils.getStackCount(entity) > 1) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onStackBreed(EntityBreedEvent event) {
        if (!plugin.isMobStackingEnabled() || !plugin.isBlockStackBreeding()) return;

        LivingEntity mother = event.getMother();
        LivingEntity father = event.getFather();
        // Either parent may be null, and null counts as not stacked.
        boolean motherStack = mother != null && MobUtils.getStackCount(mother) > 1;
        boolean fatherStack = father != null && MobUtils.getStackCount(father) > 1;
        
        if (!motherStack && !fatherStack) return;

        event.setCancelled(true);
        // Love mode is reset to 0 only on stacked parents, so a solo partner keeps its love mode.
        if (motherStack && mother instanceof Animals) ((Animals) mother).setLoveModeTicks(0);
        if (fatherStack && father instanceof Animals) ((Animals) father).setLoveModeTicks(0);
    }

    /**
     * Because ignoreCancelled is true, this runs only for breeds that no earlier handler
     * cancelled, such as those onStackBreed blocks.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityBreed(EntityBreedEvent event) {
        LivingEntity mother = event.getMother();
        LivingEntity father = event.getFather();
        if (mother != null) MobUtils.unmarkBreeding(mother);
        if (father != null) MobUtils.unmarkBreeding(father);
    }

    private void consumeItem(Player player, ItemStack item) {
        // Creative players keep their food.
        if (player.getGameMode() == GameMode.CREATIVE) return;
        if (item != null && item.getType() != Material.AIR) {
            // A last single item is replaced with AIR instead of set to amount 0.
            if (item.getAmount() > 1) item.setAmount(item.getAmount() - 1);
            else player.getInventory().setItemInMainHand(new ItemStack(Material.AIR));
        }
    }

    private boolean isValidFood(Material food, EntityType entityType) {
        Set<EntityType> validEntities = FOOD_MAP.get(food);
        // Foods with no entry in FOOD_MAP give false.
        return validEntities != null && validEntities.contains(entityType);
    }
}
