/*
 * Covers the plug-in's life cycle and its admin command: startup output and config file, and
 * warnings for unknown names in the config. It also covers the effects of disable, reload and
 * restart, and /mstack permission, usage, tab completion and killstack toggling. restartCapturing
 * disables and re-enables the same plug-in while standard output and the plug-in's log are both
 * captured, log records flattened to "LEVEL message".
 */
package com.melrefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDropItemEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class PluginLifecycleTest extends ServerTest {

    /** Restarts the plug-in as the server does, returning what the console printed and the log. */
    private List<String> restartCapturing(ByteArrayOutputStream console) throws Throwable {
        PrintStream out = System.out;
        // Standard output is swapped for the capture and put back in finally, even if enabling
        // throws.
        System.setOut(new PrintStream(console, true));
        try {
            return logged(() -> {
                server.getPluginManager().disablePlugin(plugin);
                server.getPluginManager().enablePlugin(plugin);
            }).stream().map(record -> record.getLevel() + " " + record.getMessage()).toList();
        } finally {
            System.setOut(out);
        }
    }

    @Test
    void startWritesTheConfigPrintsTheBannerAndStacks() throws Throwable {
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        restartCapturing(console);

        // Enabling writes the default config under the server folder and prints the banner, and
        // stacking still works after the restart.
        assertTrue(new File(folder.toFile(), "plugins/Stacker/config.yml").isFile());
        assertTrue(console.toString().contains("Enabling Stacker v1.0.0"), console.toString());
        assertTrue(console.toString().contains("Mob stacking: ON | Item merging: ON"));
        assertEquals(2, count(stack(EntityType.COW, 2)));
    }

    @Test
    void unknownNamesAreLoggedAndSkippedAndTheBannerCanBeOff() throws Throwable {
        config("show-startup-banner", false);
        // The list mixes an unknown name, an old name padded with spaces, and cow itself.
        config("mob-stacking.disabled-mobs", List.of("unicorn", " mushroom_cow ", "cow"));
        config("item-merging.excluded-materials", List.of("STARDUST"));
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        List<String> log = restartCapturing(console);

        // With the banner off nothing reaches standard output; the summary goes to the log
        // instead.
        assertEquals("", console.toString());
        assertTrue(log.contains("INFO Stacker enabled. (mobs=true, items=true)"), log.toString());
        assertTrue(log.contains("WARNING Unknown mob type in mob-stacking.disabled-mobs: 'unicorn' (ignored)"));
        assertTrue(log.contains("WARNING Unknown material in item-merging.excluded-materials: 'STARDUST' (ignored)"));
        // The old name of the mooshroom resolves to the new one; the valid names still apply.
        assertTrue(plugin.getDisabledMobs().contains(EntityType.MOOSHROOM));
        // Cow is disabled, so two cows one block apart stay two.
        spawn(EntityType.COW, 0);
        spawn(EntityType.COW, 1);
        tick(1);
        assertEquals(2, mobs(EntityType.COW).size());
    }

    @Test
    void stopUnregistersListenersCancelsTasksAndForgetsKillstack() {
        Player steve = player("Steve");
        // Killstack is turned on from the console, and disabling the plug-in forgets it.
        server.dispatchCommand(server.getConsoleSender(), "mstack killstack Steve");
        assertTrue(plugin.hasKillstack(steve.getUniqueId()));

        server.getPluginManager().disablePlugin(plugin);
        assertFalse(plugin.hasKillstack(steve.getUniqueId()));
        // After disabling, nothing merges or tags mobs, even over 40 ticks.
        spawn(EntityType.COW, 0);
        spawn(EntityType.COW, 1);
        tick(40);
        assertEquals(2, mobs(EntityType.COW).size());
        assertTrue(mobs(EntityType.COW).stream().allMatch(cow -> cow.getCustomName() == null));
    }

    @Test
    void reloadAppliesAnEditedConfig() throws Exception {
        // A cap of 2 leaves three close cows as a stack of 2 and a lone cow with count 0.
        config("mob-stacking.max-stack-size", 2);
        for (int i = 0; i < 3; i++) spawn(EntityType.COW, i * 0.5);
        tick(1);

        List<Integer> counts = mobs(EntityType.COW).stream().map(ServerTest::count).sorted().toList();
        assertEquals(List.of(0, 2), counts);
    }

    @Test
    void restartReloadsClearsKillstackBroadcastsAndDoesNotDoubleListeners() throws Exception {
        Player admin = player("Admin");
        server.dispatchCommand(admin, "mstack killstack Admin");
        // Written without reloading, so only the restart picks up the cap of 7.
        writeConfig("mob-stacking.max-stack-size", 7);
        server.dispatchCommand(admin, "mstack restart");

        assertTrue(admin.getMessages().contains("§a✅ Stacker Plugin has been restarted successfully!"));
        assertFalse(plugin.hasKillstack(admin.getUniqueId()));
        // Eight chickens become a stack of 7 and one more, and that stack's egg is worth exactly
        // 7.
        for (int i = 0; i < 8; i++) spawn(EntityType.CHICKEN, i * 0.5);
        tick(1);
        assertEquals(2, mobs(EntityType.CHICKEN).size());
        LivingEntity chickens = mobs(EntityType.CHICKEN).get(0);
        assertEquals(7, count(chickens));
        Item egg = world.dropItemNaturally(chickens.getLocation(), new ItemStack(Material.EGG));
        server.getPluginManager().callEvent(new EntityDropItemEvent(chickens, egg));
        assertEquals(7, egg.getItemStack().getAmount());
    }

    @Test
    void clearmobRemovesOnlyStacksAndReports() {
        Player admin = player("Admin");
        // The stack of three cows is removed and counted; the lone pig far off is not.
        stack(EntityType.COW, 3);
        spawn(EntityType.PIG, 100);
        server.dispatchCommand(admin, "mstack clearmob");
        tick(1);

        assertEquals("§aCleared 1 stacked mobs.", admin.getMessages().get(0));
        assertTrue(mobs(EntityType.COW).isEmpty());
        assertEquals(1, mobs(EntityType.PIG).size());
    }

    @Test
    void commandNeedsPermissionAndShowsUsage() {
        // Added without operator status, so the guest lacks permission until stacker.admin is
        // granted.
        Player guest = server.addPlayer("Guest");
        server.dispatchCommand(guest, "mstack reload");
        assertEquals(List.of("§cYou do not have permission!"), guest.getMessages());

        guest.addPermission("stacker.admin");
        // A bare command and an unknown sub-command both answer with the general usage; killstack
        // without a name answers with its own.
        server.dispatchCommand(guest, "mstack");
        server.dispatchCommand(guest, "mstack fly");
        server.dispatchCommand(guest, "mstack killstack");
        String usage = "§eUsage: /mstack <reload|restart|clearmob|clearitem|killstack>";
        assertEquals(List.of("§cYou do not have permission!", usage, usage, "§eUsage: /mstack killstack <player>"),
                guest.getMessages());
    }

    @Test
    void tabCompletesSubCommandsThenPlayerNames() {
        server.addPlayer("Alice");
        server.addPlayer("Bob");

        assertEquals(List.of("reload", "restart", "clearmob", "clearitem", "killstack"),
                server.tabComplete(server.getConsoleSender(), "mstack "));
        assertEquals(List.of("reload", "restart"), server.tabComplete(server.getConsoleSender(), "mstack RE"));
        assertEquals(List.of("Alice"), server.tabComplete(server.getConsoleSender(), "mstack killstack a"));
        assertEquals(List.of(), server.tabComplete(server.getConsoleSender(), "mstack reload a"));
    }

    @Test
    void killstackTogglesWithTheConfiguredMessages() throws Exception {
        Player admin = player("Admin");
        Player steve = server.addPlayer("Steve");
        // The name is matched regardless of case; the second call turns it off again, and an
        // unknown name gets its own reply.
        server.dispatchCommand(admin, "mstack killstack steve");
        server.dispatchCommand(admin, "mstack killstack Steve");
        server.dispatchCommand(admin, "mstack killstack Nobody");

        assertEquals(List.of("§a⚔ Killstack enabled for Steve.", "§c⚔ Killstack disabled for Steve.",
                "§cPlayer not found: Nobody"), admin.getMessages());
        // The target player gets messages of their own, separate from the admin's.
        assertEquals(List.of("§a⚔ Killstack mode §lENABLED§r§a! One hit kills the entire stack.",
                "§c⚔ Killstack mode §lDISABLED§r§c."), steve.getMessages());

        // An empty player message leaves the target without a notice; the admin still gets one.
        config("messages.killstack-enabled-player", "");
        server.dispatchCommand(admin, "mstack killstack Steve");
        assertEquals(2, steve.getMessages().size());
        assertTrue(plugin.hasKillstack(steve.getUniqueId()));
    }
}
