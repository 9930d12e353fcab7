/*
 * Gives each test a fresh server in a JUnit temp folder, with the plug-in loaded through the test
 * class loader and enabled, and stops all plug-ins afterwards. Helpers advance ticks, spawn mobs
 * along the x axis at y 64 and z 0, and look mobs up by type. Others read stack counts and
 * colour-free names, collect the plug-in's log records, and edit config.yml either alone or
 * followed by /mstack reload.
 */
package com.melrefen;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

/** Starts the stand-in server with the plug-in loaded from its plugin.yml, as a Paper server would. */
abstract class ServerTest {

    @TempDir
    Path folder;
    Server server;
    World world;
    Main plugin;

    @BeforeEach
    void startServer() throws Exception {
        server = new Server(folder.toFile());
        world = server.getWorlds().get(0);
        plugin = (Main) server.getPluginManager().loadPlugin(getClass().getClassLoader());
        server.getPluginManager().enablePlugin(plugin);
    }

    @AfterEach
    void stopServer() {
        server.getPluginManager().disablePlugins();
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tick();
    }

    @SuppressWarnings("unchecked")
    <T extends Entity> T spawn(EntityType type, double x) {
        return (T) world.spawnEntity(new Location(world, x, 64, 0), type);
    }

    /** Spawns mobs side by side and lets them stack; returns the stack. */
    <T extends LivingEntity> T stack(EntityType type, int count) {
        // Half a block apart, so a count of 5 fills x 0 to 2; one tick lets them merge, and only
        // then fails unless exactly one remains.
        for (int i = 0; i < count; i++) spawn(type, i * 0.5);
        tick(1);
        return only(type);
    }

    @SuppressWarnings("unchecked")
    <T extends LivingEntity> T only(EntityType type) {
        List<LivingEntity> found = mobs(type);
        // Fails with the list found, so a missed merge shows which mobs stayed apart.
        if (found.size() != 1) throw new AssertionError("expected one " + type + ", found " + found);
        return (T) found.get(0);
    }

    List<LivingEntity> mobs(EntityType type) {
        List<LivingEntity> found = new ArrayList<>();
        for (LivingEntity entity : world.getLivingEntities()) {
            if (entity.getType() == type) found.add(entity);
        }
        return found;
    }

    static int count(LivingEntity mob) {
        return MobUtils.getStackCount(mob);
    }

    static String plainName(Entity entity) {
        // Colour codes are stripped so tests compare plain tags such as "➤ x5 Cow".
        return ChatColor.stripColor(entity.getCustomName());
    }

    /** Runs the action and returns what the plug-in logged meanwhile. */
    List<LogRecord> logged(Executable action) throws Throwable {
        List<LogRecord> records = new ArrayList<>();
        // The handler keeps every record in order; flush and close have nothing to do.
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                records.add(record);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        plugin.getLogger().addHandler(handler);
        try {
            action.execute();
        } finally {
            // Removed in finally, so the capture ends even if the action throws.
            plugin.getLogger().removeHandler(handler);
        }
        return records;
    }

    Player player(String name) {
        Player player = server.addPlayer(name);
        // Operator status lets the player run /mstack.
        player.setOp(true);
        return player;
    }

    /** Writes one setting into plugins/Stacker/config.yml and reloads it with /mstack reload. */
    void config(String path, Object value) throws IOException {
        writeConfig(path, value);
        server.dispatchCommand(server.getConsoleSender(), "mstack reload");
    }

    @SuppressWarnings("unchecked")
    void writeConfig(String path, Object value) throws IOException {
        File file = new File(plugin.getDataFolder(), "config.yml");
        Map<String, Object> root;
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            root = new Yaml().load(reader);
        }
        Map<String, Object> node = root;
        // A dotted path walks nested maps: "mob-stacking.max-stack-size" creates or reuses the
        // mob-stacking map, then sets max-stack-size in it.
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            node = (Map<String, Object>) node.computeIfAbsent(parts[i], k -> new LinkedHashMap<>());
        }
        node.put(parts[parts.length - 1], value);
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            // The whole tree is written back, replacing the file.
            new Yaml().dump(root, writer);
        }
    }
}
