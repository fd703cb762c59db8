/*
 * Encounter phases in ordinal order. byId clamps out-of-range ids, so -3 gives WATCHING and 99
 * gives PACIFIED.
 */
package com.melnevan.entity;

public enum EncounterPhase {
    WATCHING,
    FLEEING,
    APPROACHING,
    TRANSFORMING,
    CHASING,
    REVEALED,
    SLEEPING,
    AMBUSH_WATCHING,
    AMBUSH_SNAPPING,
    AMBUSH_RUSHING,
    ENRAGED_TRANCE,
    PURIFYING,
    BANISHED,
    PACIFIED;

    public static EncounterPhase byId(int id) {
        EncounterPhase[] phases = values();
        return phases[Math.max(0, Math.min(phases.length - 1, id))];
    }
}
