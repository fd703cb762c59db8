/*
 * Holds the entity-type identifier strings usable as passive disguises, split into a land pool and
 * a water pool. Two membership sets mark flying and hopping types, and every one of their members
 * is also in the land pool. The random methods pick uniformly from either the combined 33-entry
 * list or one pool, and the is-methods answer exact-string membership. Identifiers are compared as
 * full strings with the "minecraft:" prefix.
 */
package com.melnevan;

import java.util.List;
import java.util.Set;

import net.minecraft.util.RandomSource;

public final class PassiveDisguises {
    /**
     * 23 land types; the underwater-false branch of random(RandomSource, boolean) picks from
     * these.
     */
    private static final List<String> TERRESTRIAL_TYPES = List.of(
        "minecraft:allay",
        "minecraft:armadillo",
        "minecraft:bat",
        "minecraft:camel",
        "minecraft:cat",
        "minecraft:chicken",
        "minecraft:copper_golem",
        "minecraft:cow",
        "minecraft:donkey",
        "minecraft:fox",
        "minecraft:frog",
        "minecraft:happy_ghast",
        "minecraft:horse",
        "minecraft:mooshroom",
        "minecraft:mule",
        "minecraft:ocelot",
        "minecraft:parrot",
        "minecraft:pig",
        "minecraft:rabbit",
        "minecraft:sheep",
        "minecraft:sniffer",
        "minecraft:snow_golem",
        "minecraft:strider"
    );
    /**
     * 10 water types; the underwater-true branch of the random picker and isAquatic both use this
     * list.
     */
    private static final List<String> AQUATIC_TYPES = List.of(
        "minecraft:axolotl",
        "minecraft:cod",
        "minecraft:dolphin",
        "minecraft:glow_squid",
        "minecraft:nautilus",
        "minecraft:salmon",
        "minecraft:squid",
        "minecraft:tadpole",
        "minecraft:tropical_fish",
        "minecraft:turtle"
    );
    /**
     * Each member also appears in TERRESTRIAL_TYPES, so a land pick can return a flying type.
     */
    private static final Set<String> FLYING_TYPES = Set.of(
        "minecraft:allay", "minecraft:bat", "minecraft:happy_ghast", "minecraft:parrot");
    private static final Set<String> HOPPING_TYPES = Set.of(
        "minecraft:frog", "minecraft:rabbit");
    /**
     * Declared after both lists because it reads them during class initialisation. It holds land
     * types first, then water types, 33 entries with no repeats.
     */
    private static final List<String> TYPES = List.copyOf(
        java.util.stream.Stream.concat(TERRESTRIAL_TYPES.stream(), AQUATIC_TYPES.stream()).toList());

    /**
     * Set copy of TYPES for constant-time lookups in isAllowed; Set.copyOf would throw if TYPES
     * ever held a duplicate.
     */
    private static final Set<String> ALLOWED_TYPES = Set.copyOf(TYPES);

    /**
     * Uniform over all 33 types, so a water type is chosen with probability 10 in 33.
     */
    public static String random(RandomSource random) {
        return TYPES.get(random.nextInt(TYPES.size()));
    }

    /**
     * Uniform within the chosen pool: true gives one of 10 water types, false one of 23 land
     * types.
     */
    public static String random(RandomSource random, boolean underwater) {
        List<String> pool = underwater ? AQUATIC_TYPES : TERRESTRIAL_TYPES;
        return pool.get(random.nextInt(pool.size()));
    }

    public static boolean isAllowed(String identifier) {
        // Needs the full identifier: "minecraft:cow" passes, "cow" does not.
        return ALLOWED_TYPES.contains(identifier);
    }

    public static boolean isFlying(String identifier) {
        return FLYING_TYPES.contains(identifier);
    }

    public static boolean isAquatic(String identifier) {
        // Linear contains over a ten-entry list.
        return AQUATIC_TYPES.contains(identifier);
    }

    public static boolean isHopping(String identifier) {
        // Only the frog and rabbit identifiers return true.
        return HOPPING_TYPES.contains(identifier);
    }

    private PassiveDisguises() {}
}
