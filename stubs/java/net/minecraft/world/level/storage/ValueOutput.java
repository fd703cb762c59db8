// Stand-in for Minecraft's ValueOutput: a map-backed writer for saving entities and players.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Minecraft's ValueOutput is an interface written to NBT, while this stub keeps values in an
 * ordered map.
 */
public class ValueOutput {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public static ValueOutput create() {
        return new ValueOutput();
    }

    public void putBoolean(String key, boolean v) {
        values.put(key, v);
    }

    public void putString(String key, String v) {
        values.put(key, v);
    }

    public void putFloat(String key, float v) {
        values.put(key, v);
    }

    public void putDouble(String key, double v) {
        values.put(key, v);
    }

    public <T> void store(String key, Codec<T> codec, T value) {
        values.put(key, codec.encode(value));
    }

    /** The saved values. */
    public Map<String, Object> asMap() {
        return values;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
