/*
 * Holds the mod's tunable settings as public fields that Gson reads from and writes to a
 * pretty-printed JSON file in the Fabric config directory. load starts from defaults, overlays the
 * file if one exists, migrates values according to the file's recorded version, sanitizes ranges
 * and writes the result back, so after a successful load the file on disk is in current form. save
 * and setOnlyForYourEyes sanitize and then write the current instance, while copy builds a
 * separate sanitized instance through a JSON round trip. Both write paths run sanitize first,
 * which stamps the current version and clamps each bounded numeric setting.
 */
package com.melnevan;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public final class MelneVanConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path PATH = FabricLoader.getInstance().getConfigDir().resolve("borrowed_echo.json");
    /**
     * A file recording a lower version goes through those migrateFrom steps whose threshold is
     * above its version.
     */
    private static final int CURRENT_CONFIG_VERSION = 8;

    /**
     * Overwritten with the current version by both sanitize and migrateFrom; load reads the file's
     * own value separately, before binding.
     */
    public int configVersion = CURRENT_CONFIG_VERSION;
    public boolean encountersEnabled = true;
    public int minimumEncounterMinutes = 10;
    public int maximumEncounterMinutes = 25;
    public boolean environmentalScaresEnabled = true;
    public int minimumEnvironmentalScareMinutes = 3;
    public int maximumEnvironmentalScareMinutes = 7;
    public boolean captureVoice = true;
    public int maximumClipsPerPlayer = 24;
    public int minimumClipMilliseconds = 380;
    public int maximumClipMilliseconds = 4800;
    public int phraseEndingSilenceMilliseconds = 320;
    public int voiceActivityThreshold = 260;
    public boolean distortedVoice = true;
    public int voiceDistortionLevel = 6;
    // Older key names are still accepted when reading.
    @SerializedName(value = "minimumClipRecordingIntervalMinutes", alternate = {"minimumVoiceClipIntervalMinutes"})
    public int minimumClipRecordingIntervalMinutes = 1;
    @SerializedName(value = "maximumClipRecordingIntervalMinutes", alternate = {"maximumVoiceClipIntervalMinutes"})
    public int maximumClipRecordingIntervalMinutes = 3;
    /**
     * Kept between 8 and 80 by sanitize.
     */
    public float voicePlaybackDistance = 40.0F;

    /**
     * Each percent field below is clamped to 0..100 by sanitize.
     */
    public int entityEncounterPercent = 80;
    public int chaseBranchPercent = 45;
    public int mimicAnotherPlayerPercent = 78;
    public int sleepEncounterPercent = 30;
    public int loreDropPercent = 30;
    public int passiveCreatureDisguisePercent = 22;
    public int behindAmbushPercent = 14;
    public int brokenHeadAmbushPercent = 50;
    public boolean breakBlocksInPath = true;
    public boolean buildUpward = true;
    public int navigationRepathTicks = 8;
    public int blockBreakIntervalTicks = 4;
    public int maximumBlocksBrokenPerPass = 6;
    public int voiceClipRetentionMinutes = 45;
    public int inactiveSpeakerRetentionMinutes = 60;
    public boolean allowCreativeModeTargets = false;
    public boolean flashingVisuals = true;
    /**
     * Clamped to 0.0..2.0 by sanitize.
     */
    public double screenShakeIntensity = 1.0;
    public boolean onlyForYourEyes = false;

    public static MelneVanConfig load() {
        MelneVanConfig config = new MelneVanConfig();
        try {
            Files.createDirectories(PATH.getParent());
            if (Files.exists(PATH)) {
                try (BufferedReader reader = Files.newBufferedReader(PATH)) {
                    // A file without a version field is treated as version 1 before migrating.
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    // Read from the raw tree because the bound object would report the current
                    // version for a file without the key, since fields missing from the JSON keep
                    // their initializer values.
                    int loadedVersion = json.has("configVersion") ? json.get("configVersion").getAsInt() : 1;
                    // A null result leaves the defaults in place and skips migration.
                    MelneVanConfig loaded = GSON.fromJson(json, MelneVanConfig.class);
                    if (loaded != null) {
                        config = loaded;
                        // Migration runs before sanitize, so every value it writes is still
                        // range-checked.
                        config.migrateFrom(loadedVersion);
                    }
                }
            }
            // Runs whether or not a file existed, so a first start writes out a file of defaults.
            config.sanitize();
            try (BufferedWriter writer = Files.newBufferedWriter(PATH)) {
                GSON.toJson(config, writer);
            }
        } catch (IOException | RuntimeException exception) {
            // I/O failures and unreadable JSON (empty, truncated, a non-numeric version) are only
            // logged. The caller still gets either defaults or the loaded, sanitized values that
            // could not be written back.
            MelneVan.LOGGER.error("Could not load Borrowed Echo config at {}", PATH, exception);
        }
        return config;
    }

    /**
     * Saving here also sanitizes and persists every other field of this instance.
     */
    public void setOnlyForYourEyes(boolean value) { onlyForYourEyes = value; save(); }

    public void save() {
        // sanitize changes this instance in place, so callers also see the clamped values.
        sanitize();
        try {
            Files.createDirectories(PATH.getParent());
            try (BufferedWriter writer = Files.newBufferedWriter(PATH)) { GSON.toJson(this, writer); }
        } catch (IOException exception) {
            MelneVan.LOGGER.error("Could not save Borrowed Echo config at {}", PATH, exception);
        }
    }

    public MelneVanConfig copy() {
        // Only fields that Gson serializes carry over into the new instance.
        MelneVanConfig copy = GSON.fromJson(GSON.toJson(this), MelneVanConfig.class);
        if (copy == null) {
            copy = new MelneVanConfig();
        }
        copy.sanitize();
        return copy;
    }

    /**
     * Each minimum is clamped before its paired maximum and then serves as that maximum's lower
     * bound, e.g. encounter minutes 30 and 20 become 30 and 30.
     */
    private void sanitize() {
        configVersion = CURRENT_CONFIG_VERSION;
        minimumEncounterMinutes = clamp(minimumEncounterMinutes, 1, 240);
        maximumEncounterMinutes = clamp(maximumEncounterMinutes, minimumEncounterMinutes, 360);
        minimumEnvironmentalScareMinutes = clamp(minimumEnvironmentalScareMinutes, 1, 60);
        maximumEnvironmentalScareMinutes = clamp(maximumEnvironmentalScareMinutes, minimumEnvironmentalScareMinutes, 120);
        maximumClipsPerPlayer = clamp(maximumClipsPerPlayer, 2, 40);
        minimumClipMilliseconds = clamp(minimumClipMilliseconds, 180, 2500);
        maximumClipMilliseconds = clamp(maximumClipMilliseconds, minimumClipMilliseconds, 12000);
        phraseEndingSilenceMilliseconds = clamp(phraseEndingSilenceMilliseconds, 120, 1200);
        voiceActivityThreshold = clamp(voiceActivityThreshold, 40, 5000);
        voiceDistortionLevel = clamp(voiceDistortionLevel, 0, 10);
        minimumClipRecordingIntervalMinutes = clamp(minimumClipRecordingIntervalMinutes, 1, 60);
        maximumClipRecordingIntervalMinutes = clamp(maximumClipRecordingIntervalMinutes, minimumClipRecordingIntervalMinutes, 60);
        // Clamped inline because the clamp helper takes only ints.
        voicePlaybackDistance = Math.max(8.0F, Math.min(80.0F, voicePlaybackDistance));
        entityEncounterPercent = clamp(entityEncounterPercent, 0, 100);
        chaseBranchPercent = clamp(chaseBranchPercent, 0, 100);
        mimicAnotherPlayerPercent = clamp(mimicAnotherPlayerPercent, 0, 100);
        sleepEncounterPercent = clamp(sleepEncounterPercent, 0, 100);
        loreDropPercent = clamp(loreDropPercent, 0, 100);
        passiveCreatureDisguisePercent = clamp(passiveCreatureDisguisePercent, 0, 100);
        behindAmbushPercent = clamp(behindAmbushPercent, 0, 100);
        brokenHeadAmbushPercent = clamp(brokenHeadAmbushPercent, 0, 100);
        navigationRepathTicks = clamp(navigationRepathTicks, 3, 40);
        blockBreakIntervalTicks = clamp(blockBreakIntervalTicks, 2, 20);
        maximumBlocksBrokenPerPass = clamp(maximumBlocksBrokenPerPass, 1, 24);
        voiceClipRetentionMinutes = clamp(voiceClipRetentionMinutes, 15, 180);
        // Speaker retention cannot be shorter than clip retention, e.g. 20 with a clip retention
        // of 45 becomes 45.
        inactiveSpeakerRetentionMinutes = clamp(inactiveSpeakerRetentionMinutes, voiceClipRetentionMinutes, 360);
        screenShakeIntensity = Math.max(0.0, Math.min(2.0, screenShakeIntensity));
    }

    /**
     * Steps are cumulative: a version 1 file passes through every block, a version 5 or 6 file
     * only through the last one, and a version 7 or newer file changes nothing but its version
     * field. Many steps force current defaults over saved values, while a few replace only an old
     * default value so that user choices survive.
     */
    private void migrateFrom(int loadedVersion) {
        if (loadedVersion < 2) {
            // Only the exact pair 15 and 45 is replaced; any other saved range is kept.
            if (minimumEncounterMinutes == 15 && maximumEncounterMinutes == 45) {
                minimumEncounterMinutes = 10;
                maximumEncounterMinutes = 25;
            }
            environmentalScaresEnabled = true;
            minimumEnvironmentalScareMinutes = 3;
            maximumEnvironmentalScareMinutes = 7;
        }
        if (loadedVersion < 3) {
            // Raised relative to the saved value rather than reset, e.g. 70 becomes 80 and 95
            // stops at 100.
            entityEncounterPercent = clamp(entityEncounterPercent + 10, 0, 100);
            chaseBranchPercent = 45;
            navigationRepathTicks = 8;
            blockBreakIntervalTicks = 4;
            maximumBlocksBrokenPerPass = 6;
            voiceClipRetentionMinutes = 45;
            inactiveSpeakerRetentionMinutes = 60;
        }
        if (loadedVersion < 4) {
            sleepEncounterPercent = 30;
            behindAmbushPercent = 14;
            brokenHeadAmbushPercent = 50;
            buildUpward = true;
            flashingVisuals = true;
            screenShakeIntensity = 1.0;
        }
        if (loadedVersion < 5) {
            onlyForYourEyes = false;
        }
        if (loadedVersion < 7) {
            // Only the old default of 12 is raised to 24; any other saved count is kept.
            if (maximumClipsPerPlayer == 12) {
                maximumClipsPerPlayer = 24;
            }
            voiceDistortionLevel = 6;
            minimumClipRecordingIntervalMinutes = 1;
            maximumClipRecordingIntervalMinutes = 3;
        }
        configVersion = CURRENT_CONFIG_VERSION;
    }

    /**
     * The max is applied last, so if minimum exceeds maximum the result is minimum.
     */
    private static int clamp(int value, int minimum, int maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }
}
