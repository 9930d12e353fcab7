/*
 * Drops item entities at one spot and checks how the plug-in merges them past the normal stack
 * limit, tags them as "➤ xN Name", keeps to the size cap, excluded materials and unstackable
 * items, paces player pickups, and clears merged drops on command.
 */
package com.melrefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.ItemMergeEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class ItemMergeTest extends ServerTest {

    private Item drop(Material material, int amount) {
        // Every drop lands at the same spot, so each is in merge range of the others.
        return world.dropItemNaturally(new Location(world, 0, 64, 0), new ItemStack(material, amount));
    }

    private List<Item> items() {
        return world.getEntities().stream().filter(Item.class::isInstance).map(Item.class::cast).toList();
    }

    private static int amount(Item item) {
        return item.getItemStack().getAmount();
    }

    @Test
    void aNewDropAbsorbsNearbyIdenticalDrops() {
        // The third drop takes in both earlier ones, 20 + 20 + 20 = 60, while the dirt stays
        // apart.
        drop(Material.COBBLESTONE, 20);
        drop(Material.COBBLESTONE, 20);
        Item item = drop(Material.COBBLESTONE, 20);
        drop(Material.DIRT, 5);

        assertEquals(2, items().size());
        assertEquals(60, amount(item));
        assertEquals("➤ x60 Cobblestone", plainName(item));
    }

    @Test
    void mergingStopsAtMaxMergeSizeAndTheRestIsRetagged() throws Exception {
        // With a cap of 50 the new 20 takes only 30 of the 40, and the 10 left behind get a fresh
        // tag.
        config("item-merging.max-merge-size", 50);
        Item neighbour = drop(Material.COBBLESTONE, 40);
        Item item = drop(Material.COBBLESTONE, 20);

        assertEquals(50, amount(item));
        assertEquals(10, amount(neighbour));
        assertEquals("➤ x10 Cobblestone", plainName(neighbour));
    }

    @Test
    void excludedProtectedAndUnstackableDropsAreNotMerged() throws Exception {
        // Excluded dirt, cobblestone with gravity off, and swords, which hold one per stack, all
        // stay as six separate drops; the sword is still tagged.
        config("item-merging.excluded-materials", List.of("dirt"));
        drop(Material.DIRT, 5);
        Item dirt = drop(Material.DIRT, 5);
        Item floating = drop(Material.COBBLESTONE, 5);
        floating.setGravity(false);
        drop(Material.COBBLESTONE, 5);
        drop(Material.DIAMOND_SWORD, 1);
        Item sword = drop(Material.DIAMOND_SWORD, 1);

        assertEquals(6, items().size());
        assertNull(dirt.getCustomName());
        assertEquals(5, amount(floating));
        assertEquals("➤ x1 Diamond Sword", plainName(sword));
    }

    @Test
    void vanillaMergeIsCappedOrRetagged() throws Exception {
        Item target = drop(Material.COBBLESTONE, 30);
        // Dropped 50 blocks away so the plug-in does not merge them by itself; the merge event is
        // fired by hand.
        Item other = world.dropItemNaturally(new Location(world, 50, 64, 0), new ItemStack(Material.COBBLESTONE, 30));
        ItemMergeEvent merge = new ItemMergeEvent(other, target);
        server.getPluginManager().callEvent(merge);
        assertFalse(merge.isCancelled());
        assertEquals("➤ x60 Cobblestone", plainName(target));

        // Under a cap of 50 the same merge, 30 + 30 = 60, is refused.
        config("item-merging.max-merge-size", 50);
        merge = new ItemMergeEvent(other, target);
        server.getPluginManager().callEvent(merge);
        assertTrue(merge.isCancelled());
    }

    @Test
    void aPlayerTakesOneFullStackPerPickupWithACooldown() {
        Player player = player("Steve");
        Item ground = drop(Material.COBBLESTONE, 200);
        player.pickup(ground);
        assertEquals(64, player.getInventory().getItem(0).getAmount());
        assertEquals(136, amount(ground));
        assertEquals("➤ x136 Cobblestone", plainName(ground));

        player.pickup(ground);
        assertEquals(136, amount(ground));

        server.getPluginManager().callEvent(new PlayerQuitEvent(player));
        player.pickup(ground);
        assertEquals(72, amount(ground));
    }

    @Test
    void aFullInventoryTakesNothingAndStartsNoCooldown() {
        Player player = player("Steve");
        // Thirty-five full dirt stacks fill every slot but 35, which is then filled too, so the
        // pickup finds no room; freeing it allows an immediate pickup of 64, so no cooldown began.
        player.getInventory().addItem(new ItemStack(Material.DIRT, 64 * 35));
        Item ground = drop(Material.COBBLESTONE, 200);
        player.getInventory().setItem(35, new ItemStack(Material.DIRT, 64));
        player.pickup(ground);
        assertEquals(200, amount(ground));

        player.getInventory().setItem(35, null);
        player.pickup(ground);
        assertEquals(136, amount(ground));
    }

    @Test
    void aSmallStackIsPickedUpNormallyAndTheTagFollows() {
        Player player = player("Steve");
        // Slot 35 holds 54 cobblestone, room for 10, so 10 of the 30 are taken and the rest
        // re-tagged after a tick; with a free slot the last 20 go at once and the drop is gone.
        player.getInventory().addItem(new ItemStack(Material.DIRT, 64 * 35), new ItemStack(Material.COBBLESTONE, 54));
        Item ground = drop(Material.COBBLESTONE, 30);
        player.pickup(ground);
        tick(1);
        assertEquals(20, amount(ground));
        assertEquals("➤ x20 Cobblestone", plainName(ground));

        player.getInventory().setItem(35, null);
        player.pickup(ground);
        assertFalse(ground.isValid());
    }

    @Test
    void clearitemRemovesStacksAboveOne() {
        Player admin = player("Admin");
        // Only the cobblestone, a stack above one, is removed; the lone sword stays.
        drop(Material.COBBLESTONE, 20);
        drop(Material.DIAMOND_SWORD, 1);
        server.dispatchCommand(admin, "mstack clearitem");
        tick(1);

        assertEquals(List.of("§aCleared 1 stacked items."), admin.getMessages());
        assertEquals(Material.DIAMOND_SWORD, items().get(0).getItemStack().getType());
        assertEquals(1, items().size());
    }
}
