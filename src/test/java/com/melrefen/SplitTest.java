package com.melrefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.function.Function;

import org.bukkit.Material;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Horse;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityMountEvent;
import org.bukkit.event.entity.EntityTransformEvent;
import org.bukkit.event.entity.PlayerLeashEntityEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerBucketEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerShearEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SplitTest extends ServerTest {

    private Player player;

    @BeforeEach
    void join() {
        player = player("Steve");
    }

    /** Fires the event on a fresh stack of three and tells whether one mob was split off. */
    private boolean splits(EntityType type, Function<LivingEntity, Event> action) {
        // One test calls splits many times in the same world, so earlier mobs of this type must
        // go, or mobs(type) would count them too.
        world.getEntities().stream().filter(e -> e.getType() == type).forEach(Entity::remove);
        LivingEntity stack = stack(type, 3);
        server.getPluginManager().callEvent(action.apply(stack));
        // Two mobs means the clicked mob left the stack, and it must then hold count 0. One mob
        // means no split, and the stack must keep all 3. For a saddle on a pig this gives 2 mobs,
        // count 0 and true.
        int mobs = mobs(type).size();
        assertEquals(mobs == 2 ? 0 : 3, count(stack));
        return mobs == 2;
    }

    /**
     * The item is built once and named only when name is not null. It goes into the main hand only
     * when the returned function runs, just before the right-click event on that mob is made.
     */
    private Function<LivingEntity, Event> click(Material material, String name) {
        ItemStack held = new ItemStack(material);
        ItemMeta meta = held.getItemMeta();
        meta.setDisplayName(name);
        held.setItemMeta(meta);
        return mob -> {
            player.getInventory().setItemInMainHand(held);
            return new PlayerInteractEntityEvent(player, mob, EquipmentSlot.HAND);
        };
    }

    @Test
    void mountingAStackSplitsOffTheMountWithItsSaddle() {
        Horse horse = stack(EntityType.HORSE, 3);
        horse.getInventory().setSaddle(new ItemStack(Material.SADDLE));
        server.getPluginManager().callEvent(new EntityMountEvent(player, horse));

        List<LivingEntity> horses = mobs(EntityType.HORSE);
        assertEquals(2, horses.size());
        assertEquals(0, count(horse));
        // After the split the ridden horse has no stack name and counts as split-protected, while
        // the second horse holds the other 2.
        assertNull(horse.getCustomName());
        assertTrue(MobUtils.isSplitProtected(horse));
        assertEquals(2, count(horses.get(1)));
        assertEquals("➤ x2 Horse", plainName(horses.get(1)));
        // The saddle stays on the horse being mounted, and the new remainder horse gets none.
        assertEquals(Material.SADDLE, horse.getInventory().getSaddle().getType());
        assertNull(((Horse) horses.get(1)).getInventory().getSaddle());
    }

    @Test
    void equippingOrOpeningAMountSplitsOneOff() {
        assertTrue(splits(EntityType.PIG, click(Material.SADDLE, null)));
        assertFalse(splits(EntityType.COW, click(Material.SADDLE, null)));
        // The same saddle click splits an adult pig but not a baby one.
        assertFalse(splits(EntityType.PIG, mob -> {
            ((Animals) mob).setBaby();
            return click(Material.SADDLE, null).apply(mob);
        }));
        assertTrue(splits(EntityType.HORSE, mob -> new InventoryOpenEvent(player, ((Horse) mob).getInventory())));
        assertFalse(splits(EntityType.HORSE, click(Material.IRON_HORSE_ARMOR, null)));
        // Horse armour splits a horse only after it is tamed.
        assertTrue(splits(EntityType.HORSE, mob -> {
            ((Horse) mob).setTamed(true);
            return click(Material.IRON_HORSE_ARMOR, null).apply(mob);
        }));
        assertTrue(splits(EntityType.WOLF, click(Material.WOLF_ARMOR, null)));
        assertFalse(splits(EntityType.WOLF, click(Material.SADDLE, null)));
    }

    @Test
    void oneMobActionsSplitOneOff() {
        // A name tag splits only when it carries a name, and red dye splits a sheep where white
        // dye does not. The leash, bucket and shear events each split a cow.
        assertTrue(splits(EntityType.COW, click(Material.NAME_TAG, "Bessie")));
        assertFalse(splits(EntityType.COW, click(Material.NAME_TAG, null)));
        assertTrue(splits(EntityType.SHEEP, click(Material.RED_DYE, null)));
        assertFalse(splits(EntityType.SHEEP, click(Material.WHITE_DYE, null)));
        assertTrue(splits(EntityType.WOLF, click(Material.BONE, null)));
        assertTrue(splits(EntityType.COW, mob -> new PlayerLeashEntityEvent(mob, player)));
        assertTrue(splits(EntityType.COW, mob -> new PlayerBucketEntityEvent(player, mob)));
        assertTrue(splits(EntityType.COW, mob -> new PlayerShearEntityEvent(player, mob, EquipmentSlot.HAND)));
    }

    @Test
    void aTransformedMobLeavesItsStackAndTheStackData() {
        LivingEntity pig = stack(EntityType.PIG, 3);
        // The copy stands for the converted mob and starts out with the stack's data. A breeding
        // value is added so the test can see that this data is cleared as well.
        LivingEntity transformed = (LivingEntity) pig.copy();
        transformed.getPersistentDataContainer().set(Main.BREEDING_KEY, PersistentDataType.LONG, 1L);
        server.getPluginManager().callEvent(new EntityTransformEvent(pig, List.of(transformed)));

        assertEquals(2, mobs(EntityType.PIG).size());
        assertEquals(0, count(transformed));
        assertFalse(transformed.getPersistentDataContainer().has(Main.BREEDING_KEY));
        assertNull(transformed.getCustomName());
    }
}
