/*
 * Starts a second copy of the plug-in whose class path also holds an empty class in Folia's
 * package, then checks that stacking, the merge timer and clearmob still work. Setup disables the
 * copy ServerTest enabled, compiles the marker class into the temp folder, loads the plug-in's own
 * classes child-first from the build output and that folder, and captures what the console prints
 * while enabling.
 */
package com.melrefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.tools.ToolProvider;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Runs the plug-in on a server whose class path holds Folia's marker class, as Folia would. */
class FoliaTest extends ServerTest {

    private final ByteArrayOutputStream console = new ByteArrayOutputStream();

    @BeforeEach
    void startOnFolia() throws Exception {
        // Disabled first so only the copy loaded below handles events and runs tasks.
        server.getPluginManager().disablePlugin(plugin);
        Path classes = Files.createDirectories(folder.resolve("folia"));
        Path source = Files.writeString(classes.resolve("RegionizedServer.java"),
                "package io.papermc.paper.threadedregions; public class RegionizedServer {}");
        // Null streams send the compiler's messages to the standard streams; the class is written
        // under the folia folder.
        ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.toString(), source.toString());
        URL[] path = {Path.of("target/classes").toUri().toURL(), classes.toUri().toURL()};
        // The plug-in's classes come from this loader, so FoliaUtil finds the marker class.
        ClassLoader folia = new URLClassLoader(path, getClass().getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Only classes of the plug-in's package are defined here instead of by the parent;
                // the lock and the lookup keep a class from being defined twice.
                if (!name.startsWith("com.melrefen.")) return super.loadClass(name, resolve);
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    return loaded != null ? loaded : findClass(name);
                }
            }
        };
        PrintStream out = System.out;
        System.setOut(new PrintStream(console, true));
        try {
            server.getPluginManager().enablePlugin(server.getPluginManager().loadPlugin(folia));
        } finally {
            System.setOut(out);
        }
    }

    @Test
    void tasksRunOnTheGlobalRegionAndEntitySchedulers() {
        // The banner line shows the marker class was found.
        assertTrue(console.toString().contains("Folia detected: region schedulers are in use."));
        LivingEntity cow = stack(EntityType.COW, 3);
        assertEquals(3, count(cow));

        // A cow moved one block from the stack joins it within 20 ticks, 3 to 4.
        spawn(EntityType.COW, 100).teleport(new Location(world, 1, 64, 0));
        tick(20);
        assertEquals(4, count(only(EntityType.COW)));

        Player admin = player("Admin");
        spawn(EntityType.PIG, 200);
        // The report arrives after a tick and counts only the cow stack.
        server.dispatchCommand(admin, "mstack clearmob");
        mobs(EntityType.PIG).get(0).remove();
        tick(1);
        assertEquals(List.of("§aCleared 1 stacked mobs."), admin.getMessages());
        assertTrue(mobs(EntityType.COW).isEmpty());
    }
}
