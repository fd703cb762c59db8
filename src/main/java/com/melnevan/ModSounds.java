/*
 * Registers twelve named sound events plus numbered variant events for seven of them, and answers
 * lookups by name and by 1-based variant number. Field initialisers and the static block run in
 * textual order, so the maps exist first, then the base events fill REGISTERED, then the variants
 * fill VARIANTS. Lookup methods read only these two maps. Names without variants are treated as
 * having exactly one variant, which is the base event itself. describedNames turns the same data
 * into a one-line listing.
 */
package com.melnevan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public final class ModSounds {
    /**
     * Must be declared above the sound fields, because register writes into it while those fields
     * initialise; declared below, it would still be null then. Insertion order is kept, so names()
     * and describedNames follow declaration order.
     */
    private static final Map<String, SoundEvent> REGISTERED = new LinkedHashMap<>();
    /**
     * Maps a base name to its numbered events in order, so list index 0 holds variant 1.
     */
    private static final Map<String, List<SoundEvent>> VARIANTS = new LinkedHashMap<>();

    public static final SoundEvent SPAWN_BONE = register("spawn_bone");
    public static final SoundEvent DISAPPEAR_FLESH = register("disappear_flesh");
    public static final SoundEvent FAINT_ACTIVITY = register("faint_activity");
    public static final SoundEvent CHASE_ACTIVITY = register("chase_activity");
    public static final SoundEvent TEARING = register("tearing");
    public static final SoundEvent UNDERWATER_SCREAM = register("underwater_scream");
    public static final SoundEvent BREAK_JUMPSCARE = register("break_jumpscare");
    public static final SoundEvent TRUE_SCREAM = register("true_scream");
    public static final SoundEvent CAVE_BREAK = register("cave_break");
    public static final SoundEvent WET_BREAK = register("wet_break");
    public static final SoundEvent ENTITY_GROAN = register("entity_groan");
    public static final SoundEvent LONE_SCREAM = register("lone_scream");

    static {
        // Variant events get their own ids, "sfx.spawn_bone.1" to "sfx.spawn_bone.4" here, and are
        // registered in addition to the base event of the same name.
        registerVariants("spawn_bone", 4);
        registerVariants("disappear_flesh", 4);
        registerVariants("underwater_scream", 6);
        registerVariants("break_jumpscare", 30);
        registerVariants("true_scream", 2);
        registerVariants("cave_break", 15);
        registerVariants("wet_break", 6);
    }

    private static SoundEvent register(String name) {
        Identifier id = MelneVan.id(name);
        SoundEvent sound = Registry.register(BuiltInRegistries.SOUND_EVENT, id,
            SoundEvent.createVariableRangeEvent(id));
        REGISTERED.put(name, sound);
        return sound;
    }

    /**
     * Registers ids numbered 1 to count and stores them as an unmodifiable list; calling it twice
     * for one name replaces the map entry.
     */
    private static void registerVariants(String name, int count) {
        ArrayList<SoundEvent> variants = new ArrayList<>(count);
        for (int variant = 1; variant <= count; variant++) {
            Identifier id = MelneVan.id("sfx." + name + "." + variant);
            variants.add(Registry.register(BuiltInRegistries.SOUND_EVENT, id,
                SoundEvent.createVariableRangeEvent(id)));
        }
        VARIANTS.put(name, Collections.unmodifiableList(variants));
    }

    /**
     * Read-only view of the base names in declaration order; it excludes the "sfx." variant ids.
     */
    public static Set<String> names() {
        return Collections.unmodifiableSet(REGISTERED.keySet());
    }

    public static SoundEvent byName(String name) {
        return REGISTERED.get(name);
    }

    /**
     * Example: "cave_break" gives 15, "tearing" gives 1 because it is registered without variants,
     * and an unknown name gives 0.
     */
    public static int variantCount(String name) {
        List<SoundEvent> variants = VARIANTS.get(name);
        return variants == null ? (REGISTERED.containsKey(name) ? 1 : 0) : variants.size();
    }

    public static SoundEvent variant(String name, int oneBasedVariant) {
        List<SoundEvent> variants = VARIANTS.get(name);
        // For names without variants only number 1 is valid and returns the base event; any other
        // number, or an unknown name, gives null.
        if (variants == null) return oneBasedVariant == 1 ? REGISTERED.get(name) : null;
        // For names with variants, 1 returns the first numbered event, not the base one.
        // "wet_break" with 6 returns the last variant, and with 7 or 0 returns null.
        return oneBasedVariant >= 1 && oneBasedVariant <= variants.size()
            ? variants.get(oneBasedVariant - 1) : null;
    }

    /**
     * Joins every base name with ", ", marking names that have several variants with their range:
     * spawn_bone[1-4], disappear_flesh[1-4], faint_activity, and so on.
     */
    public static String describedNames() {
        return REGISTERED.keySet().stream()
            .map(name -> {
                int variants = variantCount(name);
                return variants > 1 ? name + "[1-" + variants + "]" : name;
            })
            .collect(Collectors.joining(", "));
    }

    /**
     * Empty on purpose: calling it loads the class, which registers every event above.
     */
    public static void initialize() {}

    private ModSounds() {}
}
