/*
 * Spawns mobs at set distances and checks the stacking rules: which mobs merge into one counted,
 * tagged stack at spawn and which are kept apart. It also checks what the repeating timer does
 * within about 20 ticks: merging mobs moved together, splitting equipped or matured members off,
 * and killing marked temporary mobs.
 */
package com.melrefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Comparator;
import java.util.List;

import org.bukkit.DyeColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Animals;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Sheep;
import org.bukkit.entity.Wolf;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

class MobStackingTest extends ServerTest {

    @Test
    void creaturesSpawnedTogetherMergeIntoOneTaggedStack() {
        LivingEntity cow = stack(EntityType.COW, 5);

        assertEquals(5, count(cow));
        assertEquals("➤ x5 Cow", plainName(cow));
        assertTrue(cow.isCustomNameVisible());
    }

    @Test
    void mobsThatDifferOrAreTakenAreNotMerged() {
        // Each pair below differs in one way, colour or tameness, or is a type that stays apart;
        // the cows at 300 and 331 are too far apart to merge.
        Sheep white = spawn(EntityType.SHEEP, 0);
        Sheep blue = spawn(EntityType.SHEEP, 1);
        blue.setColor(DyeColor.BLUE);
        Wolf wild = spawn(EntityType.WOLF, 100);
        Wolf tame = spawn(EntityType.WOLF, 101);
        tame.setTamed(true);
        spawn(EntityType.WARDEN, 200);
        spawn(EntityType.WARDEN, 201);
        spawn(EntityType.COW, 300);
        spawn(EntityType.COW, 331);
        // Eight pairs one block apart, each second cow given one state that keeps it out of a
        // stack: baby, name, leash, saddle, rider, love, age, or a no-stack time a minute ahead.
        Animals[] taken = new Animals[8];
        for (int i = 0; i < taken.length; i++) {
            spawn(EntityType.COW, 400 + 100 * i);
            taken[i] = spawn(EntityType.COW, 401 + 100 * i);
        }
        taken[0].setBaby();
        taken[1].setCustomName("Bessie");
        taken[2].setLeashHolder(wild);
        taken[3].getEquipment().setItem(EquipmentSlot.SADDLE, new ItemStack(Material.SADDLE));
        taken[4].addPassenger(white);
        taken[5].setLoveModeTicks(600);
        taken[6].setAge(6000);
        taken[7].getPersistentDataContainer().set(Main.NO_STACK_UNTIL_KEY, PersistentDataType.LONG,
                System.currentTimeMillis() + 60_000);
        tick(1);

        assertEquals(2, mobs(EntityType.SHEEP).size());
        assertEquals(2, mobs(EntityType.WOLF).size());
        assertEquals(2, mobs(EntityType.WARDEN).size());
        // Two far cows plus sixteen from the pairs gives 18.
        assertEquals(18, mobs(EntityType.COW).size());
    }

    @Test
    void timerMergesMobsMovedTogether() {
        spawn(EntityType.COW, 0);
        LivingEntity far = spawn(EntityType.COW, 100);
        tick(1);
        assertEquals(2, mobs(EntityType.COW).size());

        // Moved to one block away, the far cow is merged by the timer within 20 ticks.
        far.teleport(new Location(world, 1, 64, 0));
        tick(20);
        LivingEntity cow = only(EntityType.COW);
        assertEquals(2, count(cow));
        assertEquals("➤ x2 Cow", plainName(cow));
    }

    @Test
    void timerSplitsAnEquippedStack() {
        LivingEntity cow = stack(EntityType.COW, 3);
        // Saddling the lead makes the timer split it off with count 0, no name and split
        // protection, while a new unequipped lead holds the other 2.
        cow.getEquipment().setItem(EquipmentSlot.SADDLE, new ItemStack(Material.SADDLE));
        tick(20);

        List<LivingEntity> cows = mobs(EntityType.COW);
        assertEquals(2, cows.size());
        LivingEntity rest = cows.get(1);
        assertEquals(0, count(cow));
        assertNull(cow.getCustomName());
        assertTrue(MobUtils.isSplitProtected(cow));
        assertEquals(2, count(rest));
        assertEquals("➤ x2 Cow", plainName(rest));
        assertFalse(MobUtils.isEquipped(rest));
    }

    @Test
    void timerSplitsAMaturedBabyFromItsStackKeepingTheOlderAge() {
        Animals older = spawn(EntityType.COW, 0);
        // The lead takes the oldest age, -100, which grows by one per tick: -99 after the merge
        // tick, -88 after eleven more ticks and a fourth baby.
        older.setAge(-100);
        for (int i = 1; i <= 2; i++) ((Animals) spawn(EntityType.COW, i)).setBaby();
        tick(1);
        Animals lead = only(EntityType.COW);
        assertEquals(-99, lead.getAge());
        tick(10);
        ((Animals) spawn(EntityType.COW, 1)).setBaby();
        tick(1);
        assertEquals(4, count(lead));
        assertEquals(-88, lead.getAge());

        // 120 more ticks take the lead past age 0, so the now adult cow is split off alone and the
        // three babies stay stacked.
        tick(120);
        List<LivingEntity> cows = mobs(EntityType.COW);
        cows.sort(Comparator.comparing(ServerTest::count));
        assertEquals(2, cows.size());
        assertTrue(((Animals) cows.get(0)).isAdult());
        assertEquals(0, count(cows.get(0)));
        assertFalse(((Animals) cows.get(1)).isAdult());
        assertEquals(3, count(cows.get(1)));
    }

    @Test
    void timerKillsAnUntrackedTempMob() {
        LivingEntity cow = spawn(EntityType.COW, 0);
        // The temporary-mob mark on a mob the plug-in does not track gets it killed by the timer
        // within 21 ticks.
        cow.getPersistentDataContainer().set(Main.TEMP_MOB_KEY, PersistentDataType.BYTE, (byte) 1);
        tick(21);

        assertTrue(cow.isDead());
    }
}
