/*
 * Handles shearing of stacked sheep so that one animal is shorn instead of the whole stack. When a
 * sheep's stack count is above one, onShear spawns a sheared solo copy beside it, cancels the
 * vanilla shear and lowers the stack's count and name tag by one. It then drops wool at the copy,
 * plays the shear sound and wears down the player's shears. Single sheep, and any shear while
 * stacking is disabled, fall through to vanilla handling.
 */
package com.melrefen;

import org.bukkit.DyeColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.entity.Sheep;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerShearEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

public class ShearListener implements Listener {

    private final Main plugin;

    public ShearListener(Main plugin) {
        this.plugin = plugin;
    }

    /**
     * Because ignoreCancelled is set, this runs only when no earlier handler cancelled the shear.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onShear(PlayerShearEntityEvent event) {
        if (!plugin.isMobStackingEnabled()) return;
        if (!(event.getEntity() instanceof Sheep)) return;

        Sheep sheep = (Sheep) event.getEntity();
        if (!sheep.isValid()) return;

        int stackCount = MobUtils.getStackCount(sheep);
        // A count of one or less is a lone sheep, so vanilla shearing proceeds untouched.
        if (stackCount <= 1) return;

        // We handle the wool drop. Split the stack and shear ONLY the new copy.
        Location splitLoc = MobUtils.findSplitLocation(sheep);
        // Only the copy is marked sheared; the stack keeps its wool so it can be shorn again.
        Sheep splitSheep = (Sheep) MobUtils.spawnSoloCopy(sheep, splitLoc, s -> ((Sheep) s).setSheared(true));
        // Returning before the cancel leaves the event uncancelled, so vanilla shearing goes
        // ahead.
        if (splitSheep == null) return;

        // Cancelling stops vanilla from shearing the stack entity and dropping its own wool.
        event.setCancelled(true);

        Material wool = woolMaterial(sheep.getColor());
        // Shearing yields 1-3 wool in vanilla; drop once for the one mob we shear.
        int woolAmount = 1 + (int) (Math.random() * 3);

        // For example, a stack of 5 becomes 4, and the spawned copy stands for the fifth sheep.
        int newCount = stackCount - 1;
        MobUtils.setStackCount(sheep, newCount);
        MobUtils.updateNameTag(sheep, newCount, plugin.getMobTagFormat());

        dropWool(splitSheep, wool, woolAmount);
        sheep.getWorld().playSound(sheep.getLocation(), Sound.ENTITY_SHEEP_SHEAR, 1f, 1f);

        damageShears(event.getPlayer(), event.getHand());
    }

    /**
     * Drops the wool in stacks of at most 64. For example, 130 would drop as 64, 64 and 2.
     */
    private void dropWool(Sheep sheep, Material wool, int amount) {
        while (amount > 0) {
            int batch = Math.min(64, amount);
            sheep.getWorld().dropItemNaturally(sheep.getLocation(), new ItemStack(wool, batch));
            amount -= batch;
        }
    }

    /**
     * Builds the material name from the dye colour, so LIGHT_BLUE becomes LIGHT_BLUE_WOOL. A null
     * colour or an unknown name gives white wool.
     */
    private Material woolMaterial(DyeColor color) {
        if (color == null) color = DyeColor.WHITE;
        try {
            return Material.valueOf(color.name() + "_WOOL");
        } catch (IllegalArgumentException ignored) {
            return Material.WHITE_WOOL;
        }
    }

    private void damageShears(Player player, EquipmentSlot hand) {
        if (player.getGameMode() == GameMode.CREATIVE) return;
        ItemStack shears = player.getInventory().getItem(hand);
        if (shears == null || shears.getType() != Material.SHEARS) return;

        ItemMeta meta = shears.getItemMeta();
        if (!(meta instanceof Damageable)) return;

        int unbreaking = shears.getEnchantmentLevel(Enchantment.UNBREAKING);
        // With Unbreaking level n, damage is applied with chance 1/(n+1). At level 3 the threshold
        // is 0.25, so about 75% of shears cost no durability.
        if (unbreaking > 0 && Math.random() >= (1.0 / (unbreaking + 1))) return;

        Damageable damageable = (Damageable) meta;
        damageable.setDamage(damageable.getDamage() + 1);
        // Once damage reaches the shears' maximum durability, the hand slot is emptied, which
        // breaks them.
        if (damageable.getDamage() >= shears.getType().getMaxDurability()) {
            player.getInventory().setItem(hand, new ItemStack(Material.AIR));
        } else {
            // The edited meta must be set back on the stack, and the stack written back into the
            // same hand slot.
            shears.setItemMeta(meta);
            player.getInventory().setItem(hand, shears);
        }
    }
}
