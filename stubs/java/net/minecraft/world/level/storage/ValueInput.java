// Stand-in for Minecraft's ValueInput: reads what a ValueOutput saved, with defaults for missing keys.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import java.util.Map;
import java.util.Optional;

public class ValueInput {
    private final Map<String, Object> values;

    public ValueInput(Map<String, Object> values) {
        this.values = values;
    }

    public static ValueInput of(ValueOutput output) {
        return new ValueInput(output.asMap());
    }

    private <T> T get(String key, Class<T> type, T fallback) {
        Object v = values.get(key);
        // Types must match exactly: a saved Double gives getFloatOr its fallback, where
        // Minecraft's tag input converts numbers.
        return type.isInstance(v) ? type.cast(v) : fallback;
    }

    public boolean getBooleanOr(String key, boolean fallback) {
        return get(key, Boolean.class, fallback);
    }

    public String getStringOr(String key, String fallback) {
        return get(key, String.class, fallback);
    }

    public float getFloatOr(String key, float fallback) {
        return get(key, Float.class, fallback);
    }

    public double getDoubleOr(String key, double fallback) {
        return get(key, Double.class, fallback);
    }

    public <T> Optional<T> read(String key, Codec<T> codec) {
        return values.containsKey(key) ? Optional.of(codec.decode(values.get(key))) : Optional.empty();
    }
}
