/*
 * Fires feeding, breeding, shearing and egg-drop events at stacked animals and checks the outcome:
 * one copy split off and changed, the stack's count and name tag lowered, and the player's item
 * used up or worn. An operator named Steve is joined before every test and kept in a field. The
 * feed helper refills the hand with three of the food, so usage can be read off the amount.
 */
package com.melrefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.DyeColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Animals;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Sheep;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityBreedEvent;
import org.bukkit.event.entity.EntityDropItemEvent;
import org.bukkit.event.entity.EntityEnterLoveModeEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerShearEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FeedingShearingTest extends ServerTest {

    private Player player;

    @BeforeEach
    void join() {
        player = player("Steve");
    }

    /**
     * Fires the event synchronously and hands it back, so a test can read whether a listener
     * cancelled it.
     */
    private <E extends Event> E call(E event) {
        server.getPluginManager().callEvent(event);
        return event;
    }

    private PlayerInteractEntityEvent feed(LivingEntity mob, Material food) {
        player.getInventory().setItemInMainHand(new ItemStack(food, 3));
        return call(new PlayerInteractEntityEvent(player, mob, EquipmentSlot.HAND));
    }

    private Animals single(EntityType type) {
        // A count of 0 marks a mob outside any stack, so this finds the copy split off a stack and
        // fails the test if there is none.
        return (Animals) mobs(type).stream().filter(mob -> count(mob) == 0).findFirst().orElseThrow();
    }

    @Test
    void feedingAStackSplitsOneMobIntoLove() {
        Animals cows = stack(EntityType.COW, 5);
        // Cancelled means the plug-in took over the feeding: of five cows one is split off into
        // love mode and marked, the stack drops to 4 and stays out of love, and one wheat is
        // eaten, 3 to 2.
        assertTrue(feed(cows, Material.WHEAT).isCancelled());

        Animals solo = single(EntityType.COW);
        assertTrue(solo.isLoveMode());
        assertTrue(MobUtils.isBreedingProtected(solo));
        assertEquals(4, count(cows));
        assertEquals("➤ x4 Cow", plainName(cows));
        assertFalse(cows.isLoveMode());
        assertEquals(2, player.getInventory().getItemInMainHand().getAmount());

        // In creative the refilled hand keeps all 3 wheat, yet another cow still splits off, 4 to
        // 3.
        player.setGameMode(GameMode.CREATIVE);
        feed(cows, Material.WHEAT);
        assertEquals(3, count(cows));
        assertEquals(3, player.getInventory().getItemInMainHand().getAmount());
    }

    @Test
    void foodOfAnotherMobDoesNothing() {
        Animals pigs = stack(EntityType.PIG, 3);
        // Wheat does not breed pigs, so the event passes through and the stack stays whole.
        assertFalse(feed(pigs, Material.WHEAT).isCancelled());

        assertEquals(1, mobs(EntityType.PIG).size());
        assertEquals(3, count(pigs));
    }

    @Test
    void withoutBlockStackBreedingTheStackLovesToo() throws Exception {
        // With the setting off the stack itself enters love mode and is marked, while one copy is
        // still taken off, 3 to 2.
        config("mob-stacking.block-stack-breeding", false);
        Animals cows = stack(EntityType.COW, 3);
        feed(cows, Material.WHEAT);

        assertTrue(cows.isLoveMode());
        assertTrue(MobUtils.isBreedingProtected(cows));
        assertEquals(2, count(cows));
    }

    @Test
    void stacksDoNotBreedAndABirthClearsTheMarks() {
        Animals stack = stack(EntityType.COW, 3);
        Animals mate = spawn(EntityType.COW, 100);
        // A stack in love is refused both love mode and a part in breeding, and its love ticks are
        // reset to 0.
        stack.setLoveModeTicks(600);
        assertTrue(call(new EntityEnterLoveModeEvent(stack)).isCancelled());
        assertTrue(call(new EntityBreedEvent(mate, mate, stack)).isCancelled());
        assertEquals(0, stack.getLoveModeTicks());

        // Two lone cows far from the others, marked as breeding, may breed, and the birth removes
        // both marks.
        Animals mother = spawn(EntityType.COW, 200);
        Animals father = spawn(EntityType.COW, 300);
        MobUtils.markBreeding(mother);
        MobUtils.markBreeding(father);
        assertFalse(call(new EntityBreedEvent(mate, mother, father)).isCancelled());
        assertFalse(MobUtils.isBreedingProtected(mother));
        assertFalse(MobUtils.isBreedingProtected(father));
    }

    @Test
    void shearingAStackShearsOneCopyAndWearsTheShears() {
        // Four blue sheep one block apart merge within a tick into a single stack.
        for (int i = 0; i < 4; i++) ((Sheep) spawn(EntityType.SHEEP, i)).setColor(DyeColor.BLUE);
        tick(1);
        Sheep sheep = only(EntityType.SHEEP);
        player.getInventory().setItemInMainHand(new ItemStack(Material.SHEARS));
        // The plug-in does the shearing itself: one blue copy is split off sheared, the stack of 3
        // keeps its wool, 1 to 3 blue wool drops and the shears take 1 damage.
        assertTrue(call(new PlayerShearEntityEvent(player, sheep, EquipmentSlot.HAND)).isCancelled());

        Sheep shorn = (Sheep) single(EntityType.SHEEP);
        assertTrue(shorn.isSheared());
        assertEquals(DyeColor.BLUE, shorn.getColor());
        assertFalse(sheep.isSheared());
        assertEquals(3, count(sheep));
        List<Item> wool = world.getEntities().stream().filter(Item.class::isInstance).map(Item.class::cast).toList();
        assertEquals(Material.BLUE_WOOL, wool.get(0).getItemStack().getType());
        int amount = wool.get(0).getItemStack().getAmount();
        assertTrue(amount >= 1 && amount <= 3);
        assertEquals(1, ((Damageable) player.getInventory().getItemInMainHand().getItemMeta()).getDamage());
    }

    @Test
    void eggsOfAnAdultStackAreMultiplied() {
        // Seven adult chickens lay one egg worth seven; a feather from the same stack stays at 1.
        LivingEntity chickens = stack(EntityType.CHICKEN, 7);
        Item egg = world.dropItemNaturally(chickens.getLocation(), new ItemStack(Material.EGG));
        call(new EntityDropItemEvent(chickens, egg));
        assertEquals(7, egg.getItemStack().getAmount());

        Item feather = world.dropItemNaturally(chickens.getLocation(), new ItemStack(Material.FEATHER));
        call(new EntityDropItemEvent(chickens, feather));
        assertEquals(1, feather.getItemStack().getAmount());

        // Three chicks at x 100 to 102 form a second stack, taken here as the second chicken
        // listed; its egg is not multiplied.
        for (int i = 0; i < 3; i++) ((Animals) spawn(EntityType.CHICKEN, 100 + i)).setBaby();
        tick(1);
        LivingEntity chicks = mobs(EntityType.CHICKEN).get(1);
        assertEquals(3, count(chicks));
        Item babyEgg = world.dropItemNaturally(chicks.getLocation(), new ItemStack(Material.EGG));
        call(new EntityDropItemEvent(chicks, babyEgg));
        assertEquals(1, babyEgg.getItemStack().getAmount());
    }
}
