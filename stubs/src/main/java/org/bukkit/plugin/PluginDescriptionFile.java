// Stand-in for the Paper API: what a plug-in's plugin.yml says.
package org.bukkit.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {

    private final String name;
    private final String version;
    private final String main;
    private final Set<String> commands;

    public PluginDescriptionFile(InputStream in) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            Map<?, ?> yaml = new Yaml().load(reader);
            // A missing name, version or main becomes the text "null" here, where Bukkit throws
            // InvalidDescriptionException.
            name = String.valueOf(yaml.get("name"));
            version = String.valueOf(yaml.get("version"));
            main = String.valueOf(yaml.get("main"));
            Map<?, ?> declared = yaml.get("commands") instanceof Map<?, ?> map ? map : Map.of();
            commands = Set.copyOf(declared.keySet().stream().map(String::valueOf).toList());
        }
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public Set<String> getCommands() {
        return commands;
    }
}
