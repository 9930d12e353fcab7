// Stand-in for the Paper server's launcher: loads each plug-in jar given, ticks 20 times a second
// and runs each console line as a command; "stop" or the end of input shuts down.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.Server;
import org.bukkit.plugin.PluginManager;

public final class Main {

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        Server server = new Server(new File("."));
        PluginManager plugins = server.getPluginManager();
        ScheduledExecutorService mainThread = Executors.newSingleThreadScheduledExecutor();
        mainThread.submit(() -> {
            // Each argument is taken as a plug-in jar path, unlike the real launcher, which parses
            // its arguments as server options.
            for (String jar : args) {
                URLClassLoader loader = new URLClassLoader(new URL[] {new File(jar).toURI().toURL()}, Main.class.getClassLoader());
                plugins.enablePlugin(plugins.loadPlugin(loader));
            }
            System.out.println("Done: type a command, or stop");
            return null;
        }).get();
        mainThread.scheduleAtFixedRate(() -> {
            try {
                server.tick();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }, 50, 50, TimeUnit.MILLISECONDS);

        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = console.readLine()) != null && !line.trim().equals("stop")) {
            String command = line.trim().replaceFirst("^/", "");
            if (!command.isEmpty()) mainThread.submit(() -> server.dispatchCommand(server.getConsoleSender(), command)).get();
        }
        mainThread.submit(plugins::disablePlugins).get();
        mainThread.shutdownNow();
        System.out.println("Stopped");
    }
}
