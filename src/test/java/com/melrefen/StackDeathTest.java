/*
 * Checks how the plugin turns the death of stacked mobs into drops, experience, kill statistics
 * and a surviving stack. Before each test, Deaths is registered to record each death event along
 * with the victim's fire ticks at that moment, so tests can sum drops by material and compare
 * fire. Cases cover a lethal player hit, stacks killed outright, whole-stack fall, lava and void
 * deaths under config switches, the killstack command, debug logging and disabling the plugin
 * right after a hit.
 */
package com.melrefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.LogRecord;

import org.bukkit.Material;
import org.bukkit.Statistic;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class StackDeathTest extends ServerTest {

    /** Records every death as the server finally drops it. */
    public static class Deaths implements Listener {
        final List<EntityDeathEvent> events = new ArrayList<>();
        /**
         * Kept in step with events, so fireTicks.get(i) belongs to the entity of events.get(i).
         */
        final List<Integer> fireTicks = new ArrayList<>();

        @EventHandler(priority = EventPriority.MONITOR)
        public void onDeath(EntityDeathEvent event) {
            events.add(event);
            fireTicks.add(event.getEntity().getFireTicks());
        }

        /**
         * Sums amounts over every recorded death and drop stack, so leather split into 64 and 6
         * counts as 70.
         */
        int dropped(Material material) {
            return events.stream().flatMap(e -> e.getDrops().stream())
                    .filter(drop -> drop.getType() == material).mapToInt(ItemStack::getAmount).sum();
        }
    }

    private final Deaths deaths = new Deaths();
    private Player player;

    @BeforeEach
    void watchDeaths() {
        server.getPluginManager().registerEvents(deaths, plugin);
        player = player("Steve");
    }

    @Test
    void aLethalHitPopsOneMobCreditedToThePlayer() {
        LivingEntity cow = stack(EntityType.COW, 5);
        // A hit of 3 leaves the lead cow at 7 health, so damage that does not kill stays on one
        // mob.
        cow.damage(3, player);
        assertEquals(7, cow.getHealth());
        player.getInventory().setItemInMainHand(new ItemStack(Material.DIAMOND_SWORD));
        player.getInventory().getItemInMainHand().addEnchantment(Enchantment.FIRE_ASPECT, 2);
        cow.damage(100, player);
        tick(1);

        // Four cows survive with full health and an updated name. They keep the 160 fire ticks
        // that the dead cow also had when its death was recorded.
        assertEquals(4, count(cow));
        assertEquals(cow.getMaxHealth(), cow.getHealth());
        assertEquals("➤ x4 Cow", plainName(cow));
        assertEquals(160, cow.getFireTicks());
        assertEquals(1, deaths.events.size());
        assertEquals(160, deaths.fireTicks.get(0));
        assertEquals(1, deaths.dropped(Material.LEATHER));
        assertEquals(1, deaths.dropped(Material.BEEF));
        assertEquals(1, player.getStatistic(Statistic.KILL_ENTITY, EntityType.COW));
    }

    @Test
    void aStackKilledOutrightDropsForEveryMobInFullStacks() {
        LivingEntity cow = stack(EntityType.COW, 3);
        cow.setHealth(0);
        // Three cows killed at once give 3 leather and 9 experience, 3 per cow, as the
        // unmultiplied fall below shows.
        assertEquals(3, deaths.dropped(Material.LEATHER));
        assertEquals(9, deaths.events.get(0).getDroppedExp());

        LivingEntity big = spawn(EntityType.COW, 500);
        // Setting the stack key to 70 makes a stack of 70, whose 70 leather come as a full stack
        // of 64 plus one of 6.
        big.getPersistentDataContainer().set(Main.STACK_KEY, PersistentDataType.INTEGER, 70);
        big.setHealth(0);
        List<Integer> leather = deaths.events.get(1).getDrops().stream()
                .filter(drop -> drop.getType() == Material.LEATHER).map(ItemStack::getAmount).toList();
        assertEquals(List.of(64, 6), leather);
    }

    @Test
    void aFallKillsTheWholeStackWithItsDrops() {
        // The fall kills all four in a single death event that carries all four beef.
        stack(EntityType.COW, 4).damage(100, DamageCause.FALL);

        assertTrue(mobs(EntityType.COW).isEmpty());
        assertEquals(1, deaths.events.size());
        assertEquals(4, deaths.dropped(Material.BEEF));
    }

    @Test
    void aFallWithoutMultipliedDropsGivesOneMobsLoot() throws Exception {
        config("whole-stack-damage.multiply-drops", false);
        stack(EntityType.COW, 4).damage(100, DamageCause.FALL);

        assertEquals(1, deaths.dropped(Material.BEEF));
        assertEquals(3, deaths.events.get(0).getDroppedExp());
    }

    @Test
    void lavaWithPerMobRollsKillsABurningTempPerMob() throws Exception {
        config("whole-stack-damage.per-mob-rolls", true);
        // With per-mob rolls each of the 4 cows dies in its own event. The first death has 0 fire
        // ticks and the other three have 100 each.
        stack(EntityType.COW, 4).damage(100, DamageCause.LAVA);
        tick(1);

        assertEquals(4, deaths.events.size());
        assertEquals(4, deaths.dropped(Material.BEEF));
        assertEquals(List.of(0, 100, 100, 100), deaths.fireTicks);
    }

    @Test
    void aKillstackHitKillsTheWholeStackForThePlayer() {
        // The console turns killstack on for Steve, so his next lethal hit kills all 6 cows and
        // credits him with 6 kills.
        server.dispatchCommand(server.getConsoleSender(), "mstack killstack Steve");
        LivingEntity cow = stack(EntityType.COW, 6);
        cow.damage(100, player);
        tick(1);

        assertTrue(mobs(EntityType.COW).isEmpty());
        assertEquals(6, deaths.dropped(Material.LEATHER));
        assertEquals(6, player.getStatistic(Statistic.KILL_ENTITY, EntityType.COW));
    }

    @Test
    void debugDeathLogsEachCase() throws Throwable {
        config("debug-death", true);
        List<LogRecord> records = logged(() -> {
            LivingEntity cow = stack(EntityType.COW, 3);
            cow.damage(100, player);
            tick(1);
            cow.setHealth(0);
            ((LivingEntity) spawn(EntityType.PIG, 0)).setHealth(0);
            config("whole-stack-damage.multiply-drops", false);
            stack(EntityType.COW, 4).damage(100, DamageCause.VOID);
        });
        // Keeps the stackCount=N field plus the text after the last "| " of each record, so "a
        // stackCount=2 b | multiplied x2" becomes "stackCount=2 multiplied x2".
        List<String> log = records.stream()
                .map(record -> record.getMessage().replaceAll(".*(stackCount=\\d+).*\\| ", "$1 ")).toList();

        // The lethal hit logs the removed mob as a temp mob with stackCount=0. Killing the
        // remaining 2 then gives 2 drop stacks and 6 experience, 3 per cow.
        assertEquals(List.of("stackCount=0 internal tempMob -> normal drops",
                "stackCount=2 multiplied x2 -> 2 drop stacks, exp=6", "stackCount=0 not a stack mob -> normal drops",
                "stackCount=4 whole-stack death, multiply-drops=false -> 1 mob's drops"), log);
    }

    @Test
    void stoppingKillsPendingTempMobs() {
        LivingEntity cow = stack(EntityType.COW, 2);
        cow.damage(100, player);
        // Disabling before any tick still leaves exactly one death, and the original cow is the
        // only cow left.
        server.getPluginManager().disablePlugin(plugin);

        assertEquals(1, deaths.events.size());
        assertEquals(List.of(cow), mobs(EntityType.COW));
    }
}
