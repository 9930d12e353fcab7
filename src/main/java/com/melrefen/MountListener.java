package com.melrefen;

import org.bukkit.Material;
import org.bukkit.entity.AbstractHorse;
import org.bukkit.entity.Ageable;
import org.bukkit.entity.Camel;
import org.bukkit.entity.ChestedHorse;
import org.bukkit.entity.Horse;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Llama;
import org.bukkit.entity.Player;
import org.bukkit.entity.Steerable;
import org.bukkit.entity.Tameable;
import org.bukkit.entity.Wolf;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityMountEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * Splits one unit off a stack when a player mounts it, equips it, or opens its mount inventory.
 * The mob the player acts on becomes a single mob, and a copy keeps the rest.
 */
public class MountListener implements Listener {

    private final Main plugin;

    public MountListener(Main plugin) {
        this.plugin = plugin;
    }

    /**
     * MONITOR with ignoreCancelled means the split only happens once no other handler has
     * cancelled the mount.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onMount(EntityMountEvent event) {
        if (!plugin.isMobStackingEnabled()) return;
        if (!(event.getEntity() instanceof Player)) return;
        if (!(event.getMount() instanceof LivingEntity)) return;

        LivingEntity mount = (LivingEntity) event.getMount();
        if (MobUtils.getStackCount(mount) <= 1) return;

        MobUtils.splitOffOne(plugin, mount);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onInteractWithEquipment(PlayerInteractEntityEvent event) {
        if (!plugin.isMobStackingEnabled()) return;
        if (!(event.getRightClicked() instanceof LivingEntity)) return;

        LivingEntity mob = (LivingEntity) event.getRightClicked();
        if (!mob.isValid() || MobUtils.getStackCount(mob) <= 1) return;

        // Reads the item in the hand that made the click, main hand or off hand.
        ItemStack held = event.getPlayer().getInventory().getItem(event.getHand());
        if (held != null && canEquip(mob, held.getType())) {
            MobUtils.splitOffOne(plugin, mob);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onHorseInventoryOpen(InventoryOpenEvent event) {
        if (!plugin.isMobStackingEnabled()) return;
        Inventory inv = event.getInventory();
        if (!MobUtils.isMountInventory(inv)) return;

        InventoryHolder holder = inv.getHolder();
        if (!(holder instanceof LivingEntity)) return;
        LivingEntity mob = (LivingEntity) holder;
        if (MobUtils.getStackCount(mob) <= 1) return;

        MobUtils.splitOffOne(plugin, mob);
    }

    /**
     * Indique si l'item tenu peut être posé sur ce type de mob.
     */
    private boolean canEquip(LivingEntity mob, Material item) {
        // Rule order matters: the harness and happy-ghast checks come before the baby check, and
        // the wolf and nautilus checks come before the llama and horse rules.
        boolean saddle = item == Material.SADDLE;
        // "_HORSE_ARMOR" exclut les carapaces de nautilus (_NAUTILUS_ARMOR).
        boolean horseArmor = item.name().endsWith("_HORSE_ARMOR");
        boolean nautilusArmor = MobUtils.isNautilusArmor(item);
        boolean wolfArmor = MobUtils.isWolfArmor(item);
        boolean harness = MobUtils.isHarness(item);
        boolean carpet = MobUtils.isLlamaCarpet(item);
        boolean chest = item == Material.CHEST;
        if (!saddle && !horseArmor && !nautilusArmor && !wolfArmor && !harness && !carpet && !chest) return false;

        // Harnais : ghast joyeux adulte uniquement.
        if (harness) return MobUtils.isHappyGhast(mob) && isAdultOrNotAgeable(mob);
        // Aucun autre objet ne s'équipe sur un ghast joyeux.
        if (MobUtils.isHappyGhast(mob)) return false;

        // Les bébés restent stackés.
        if (!isAdultOrNotAgeable(mob)) return false;

        // Armure de loup : le loup uniquement.
        if (wolfArmor) return mob instanceof Wolf;
        // Aucun autre objet sur un loup.
        if (mob instanceof Wolf) return false;

        // Nautilus : selle ou carapace, seulement s'il est apprivoisé.
        if (MobUtils.isNautilus(mob)) {
            // At this point only a saddle or nautilus armour can remain, since wolf armour and
            // harness have already returned.
            if (!horseArmor && !carpet && !chest)
                return mob instanceof Tameable
                        && ((Tameable) mob).isTamed();
            return false;
        }
        // Carapace de nautilus : aucun autre mob.
        if (nautilusArmor) return false;

        // Lama apprivoisé : tapis, ou coffre s'il n'en porte pas déjà.
        if (mob instanceof Llama)
            return ((AbstractHorse) mob).isTamed()
                    && (carpet || (chest && !((Llama) mob).isCarryingChest()));
        // Tapis : lama uniquement.
        if (carpet) return false;
        // Coffre : monture à coffre apprivoisée qui n'en porte pas déjà.
        if (chest) return mob instanceof ChestedHorse
                && ((AbstractHorse) mob).isTamed()
                && !((ChestedHorse) mob).isCarryingChest();

        // Chameau : selle uniquement ; autres chevaux : seulement s'ils sont apprivoisés.
        if (mob instanceof AbstractHorse) {
            if (mob instanceof Camel) return saddle;
            // For tamed non-camel horses, this accepts a saddle, and horse armour on a horse only;
            // chests and carpets were decided above.
            return ((AbstractHorse) mob).isTamed()
                    && (saddle || mob instanceof Horse);
        }

        // Any remaining mob accepts only a saddle, and only if it is Steerable.
        return saddle && mob instanceof Steerable;
    }

    /**
     * Checks if mob is an adult or doesn't have an age requirement.
     */
    private boolean isAdultOrNotAgeable(LivingEntity mob) {
        return !(mob instanceof Ageable) || ((Ageable) mob).isAdult();
    }
}
