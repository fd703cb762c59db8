// Stand-in for Fabric Loader's implementation: reads fabric.mod.json from the class path and
// instantiates the entrypoints it names; the config folder is the one the launcher is given.
package net.fabricmc.loader.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

public final class Loader implements FabricLoader {
    public static final Loader INSTANCE = new Loader();

    private final Map<String, List<Object>> entrypoints = new HashMap<>();
    /**
     * Defaults to a relative path, while Fabric Loader returns the config folder inside the game
     * directory.
     */
    private Path configDir = Path.of("config");
    private JsonObject modJson;

    public void setConfigDir(Path configDir) {
        this.configDir = configDir;
    }

    @Override
    public Path getConfigDir() {
        return configDir;
    }

    @Override
    public synchronized <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<Object> instances = entrypoints.computeIfAbsent(key, this::instantiate);
        return instances.stream().map(type::cast).toList();
    }

    private List<Object> instantiate(String key) {
        List<Object> instances = new ArrayList<>();
        JsonElement names = modJson().getAsJsonObject("entrypoints").get(key);
        if (names != null) {
            for (JsonElement name : names.getAsJsonArray()) {
                try {
                    // Only plain class-name strings are handled here; Fabric Loader also accepts
                    // entries written as objects with an adapter and a value, and references to
                    // fields or methods written with ::.
                    instances.add(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create entrypoint " + name, e);
                }
            }
        }
        return instances;
    }

    private JsonObject modJson() {
        if (modJson == null) {
            // Only the first fabric.mod.json on the class path is read, so only one mod's
            // entrypoints are seen; Fabric Loader gathers those of every loaded mod.
            try (InputStream in = Loader.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
                if (in == null) {
                    throw new IllegalStateException("fabric.mod.json is not on the class path");
                }
                modJson = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return modJson;
    }
}
