/*
 * Stacks dropped items into larger single entities, labels them with a count tag, and limits how
 * much a player picks up at once. onItemSpawn takes similar nearby items into the new item up to
 * the configured cap, and onItemMerge cancels vanilla merges that would go over that cap.
 * onPickupLimit cancels big pickups and hands out a set number of stacks itself. The
 * pickupCooldowns map, keyed by player UUID and cleared on quit, spaces these pickups apart. Items
 * with a maximal pickup delay or no gravity count as protected and every handler leaves them
 * alone. updateItemNameImmediate builds the tag from the configured format each time an amount
 * changes.
 */
package com.melrefen;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.ItemMergeEvent;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

public class ItemMergeListener implements Listener {

    private final Main plugin;
    /**
     * Holds the time in milliseconds of each player's last limited pickup; it is kept in a
     * concurrent map.
     */
    private final Map<UUID, Long> pickupCooldowns = new ConcurrentHashMap<>();

    public ItemMergeListener(Main plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onItemSpawn(ItemSpawnEvent event) {
        if (!plugin.isItemMergingEnabled()) return;

        Item newItem = event.getEntity();
        ItemStack newItemStack = newItem.getItemStack();

        if (plugin.getExcludedMaterials().contains(newItemStack.getType())) return;
        if (isProtectedItem(newItem)) return;
        // Items that cannot stack are never merged; they only get a count tag.
        if (newItemStack.getMaxStackSize() <= 1) {
            updateItemNameImmediate(newItem, newItemStack.getAmount());
            return;
        }

        double radius = plugin.getMergeDistance();
        List<Entity> nearby = newItem.getNearbyEntities(radius, radius, radius);

        int totalAmount = newItemStack.getAmount();
        int cap = plugin.getMaxMergeSize();
        // A cap of zero or below means no limit.
        int limit = cap > 0 ? cap : Integer.MAX_VALUE;

        for (Entity entity : nearby) {
            if (!(entity instanceof Item)) continue;
            Item existingItem = (Item) entity;

            // Folia: skip items owned by another region.
            if (!existingItem.isValid() || !FoliaUtil.isOwned(existingItem)) continue;
            if (isProtectedItem(existingItem)) continue;
            // isSimilar compares the type and meta but not the amount, so only matching items are
            // taken in.
            if (!existingItem.getItemStack().isSimilar(newItemStack)) continue;

            int existingAmount = existingItem.getItemStack().getAmount();
            // Compare in long: totalAmount can already exceed a huge custom cap.
            long space = (long) limit - totalAmount;

            // Once the new item is full, the remaining nearby items are left as they are.
            if (space <= 0) break;

            // With limit 64, total 40 and a nearby item of 30, space is 24, so the else branch
            // adds 24 to make 64 and leaves 6 on the nearby item.
            if (existingAmount <= space) {
                totalAmount += existingAmount;
                existingItem.remove();
            } else {
                totalAmount += (int) space;
                ItemStack rest = existingItem.getItemStack();
                rest.setAmount(existingAmount - (int)space);
                existingItem.setItemStack(rest);
                updateItemNameImmediate(existingItem, rest.getAmount());
            }
        }

        // The stack is only written back if something was taken in.
        if (totalAmount > newItemStack.getAmount()) {
            newItemStack.setAmount(totalAmount);
            newItem.setItemStack(newItemStack); 
        }

        updateItemNameImmediate(newItem, totalAmount);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onItemMerge(ItemMergeEvent event) {
        if (!plugin.isItemMergingEnabled()) return;

        if (isProtectedItem(event.getTarget()) || isProtectedItem(event.getEntity())) return;

        int amount = event.getTarget().getItemStack().getAmount() + event.getEntity().getItemStack().getAmount();
        int cap = plugin.getMaxMergeSize();
        // With cap 100, 70 plus 40 makes 110, so the merge is cancelled and both items stay
        // separate.
        if (cap > 0 && amount > cap) {
            event.setCancelled(true);
            return;
        }

        // The target's tag is set to the combined amount at once, since the target is the entity
        // that remains after the merge.
        updateItemNameImmediate(event.getTarget(), amount);
    }


    // =========================
    // Pickup limit
    // =========================
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPickupLimit(EntityPickupItemEvent event) {
        if (!plugin.isItemMergingEnabled() || !plugin.isPickupLimitEnabled()) return;
        if (!(event.getEntity() instanceof Player)) return;

        Player player = (Player) event.getEntity();
        Item item = event.getItem();

        if (isProtectedItem(item)) return;

        ItemStack stack = item.getItemStack();
        int max = stack.getMaxStackSize();
        if (max <= 1) return;

        // Multiplied in long to avoid overflow; max 64 and 2 stacks per pickup give 128, so a
        // ground stack of 200 is limited while one of 128 or less is picked up normally.
        long perPickup = (long) max * plugin.getPickupStacksPerPickup();
        if (stack.getAmount() <= perPickup) return;

        // The cast cannot overflow, because the stack amount (an int) is larger than perPickup
        // here.
        int amount = (int) perPickup;

        // Cooldown check (in ms) - 20 ticks = 1s
        long cooldownMs = plugin.getPickupCooldownTicks() * 50L;
        long now = System.currentTimeMillis();
        if (cooldownMs > 0) {
            Long last = pickupCooldowns.get(player.getUniqueId());
            // Inside the cooldown the pickup is cancelled outright and the ground stack stays
            // whole.
            if (last != null && (now - last) < cooldownMs) {
                event.setCancelled(true);
                return;
            }
        }

        // We handle pickup manually
        event.setCancelled(true);

        // Give only the allowed amount, then shrink the ground stack.
        ItemStack give = stack.clone();
        give.setAmount(amount);
        // addItem returns what did not fit, so the next loop subtracts it to find what was really
        // given.
        Map<Integer, ItemStack> leftover = player.getInventory().addItem(give);

        int notAdded = 0;
        for (ItemStack rest : leftover.values()) {
            notAdded += rest.getAmount();
        }
        int given = amount - notAdded;

        // With a full inventory nothing changes, and the cooldown is not started.
        if (given <= 0) return;

        // Only the amount actually given is removed; with 200 on the ground and 128 given, 72 stay
        // and the tag shows 72.
        stack.setAmount(stack.getAmount() - given);
        item.setItemStack(stack);
        updateItemNameImmediate(item, stack.getAmount());

        // Apply cooldown and light feedback
        if (cooldownMs > 0) pickupCooldowns.put(player.getUniqueId(), now);
        if (plugin.isPickupLimitSound()) {
            player.playSound(player.getLocation(), Sound.ENTITY_ITEM_PICKUP, 0.2f, 1.6f);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuitClearCooldown(PlayerQuitEvent event) {
        // Removing the entry on quit keeps the map from growing with players who have left.
        pickupCooldowns.remove(event.getPlayer().getUniqueId());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityPickupItem(EntityPickupItemEvent event) {
        Item pickedItem = event.getItem();
        // Refresh the tag one tick later, once the pickup has been applied.
        FoliaUtil.runAtEntityLater(plugin, pickedItem, () -> {
            // The item may have been fully picked up and removed by the next tick, in which case
            // there is no tag to refresh.
            if (!pickedItem.isValid()) return;
            int remaining = pickedItem.getItemStack().getAmount();
            updateItemNameImmediate(pickedItem, remaining);
        }, 1L);
    }

    private boolean isProtectedItem(Item item) {
        // An item with a pickup delay at or above Short.MAX_VALUE, or with gravity off, is treated
        // as protected.
        if (item.getPickupDelay() >= Short.MAX_VALUE) return true;
        if (!item.hasGravity()) return true;
        return false;
    }

    private void updateItemNameImmediate(Item item, int amount) {
        // A count of zero or less hides and clears the tag instead of showing 0.
        if (amount <= 0) {
            item.setCustomNameVisible(false);
            item.setCustomName(null);
            return;
        }

        String itemName = getReadableItemName(item.getItemStack());
        String format = plugin.getItemTagFormat();
        // The format's %count% and %name% are filled in first, then &-codes are turned into
        // colors.
        String newName = ChatColor.translateAlternateColorCodes('&', 
            format.replace("%count%", String.valueOf(amount))
                  .replace("%name%", itemName));

        item.setCustomName(newName);
        item.setCustomNameVisible(true);
    }

    private String getReadableItemName(ItemStack item) {
        // A custom display name is used with its colors removed, so only the format's colors show.
        if (item.getItemMeta() != null && item.getItemMeta().hasDisplayName()) {
            return ChatColor.stripColor(item.getItemMeta().getDisplayName());
        }
        // GOLDEN_CARROT becomes Golden Carrot.
        return toTitleCase(item.getType().name().replace("_", " "));
    }

    private String toTitleCase(String input) {
        String[] words = input.split(" ");
        StringBuilder sb = new StringBuilder();
        for (String word : words) {
            if(!word.isEmpty()) {
                sb.append(Character.toUpperCase(word.charAt(0)))
                  .append(word.substring(1).toLowerCase())
                  .append(" ");
            }
        }
        // trim drops the space left after the last word.
        return sb.toString().trim();
    }
}
