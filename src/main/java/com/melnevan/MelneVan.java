/*
 * Fabric entry point for the mod. The entity type is registered in a static field when the class
 * loads, before onInitialize runs. onInitialize assigns CONFIG first, then calls the other
 * classes' initializers, registers two clientbound payload codecs and the entity's default
 * attributes, and registers commands. It also hooks the shared scheduler into the end of every
 * server tick and wipes the scheduler and stored voice clips when a server stops. Anything that
 * reads CONFIG before onInitialize sees null.
 */
package com.melnevan;

import com.melnevan.entity.MelneVanEntity;
import com.melnevan.network.CrucifixActivationPayload;
import com.melnevan.network.MimicKillPayload;
import com.melnevan.voice.MelneVanVoicePlugin;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MelneVan implements ModInitializer {
    public static final String MOD_ID = "borrowed_echo";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    public static final EncounterScheduler SCHEDULER = new EncounterScheduler();
    /**
     * Assigned once in onInitialize and replaced by nothing else shown here. It is volatile so
     * that a thread other than the one that loaded it sees the assignment.
     */
    public static volatile MelneVanConfig CONFIG;

    /**
     * Registered in a static initializer, so the type exists as soon as any code touches this
     * class. The same resource key is built twice: once for the registry entry and once for the
     * builder.
     */
    public static final EntityType<MelneVanEntity> BORROWED_ECHO = Registry.register(
        BuiltInRegistries.ENTITY_TYPE,
        ResourceKey.create(Registries.ENTITY_TYPE, id("borrowed_echo")),
        EntityType.Builder.of(MelneVanEntity::new, MobCategory.MISC)
            .fireImmune()
            .sized(0.62F, 1.98F)
            .eyeHeight(1.74F)
            .clientTrackingRange(8)
            .updateInterval(3)
            .noLootTable()
            .build(ResourceKey.create(Registries.ENTITY_TYPE, id("borrowed_echo")))
    );

    @Override
    public void onInitialize() {
        CONFIG = MelneVanConfig.load();
        PlayerBanishment.initialize();
        ModItems.initialize();
        ModSounds.initialize();
        PayloadTypeRegistry.clientboundPlay().register(MimicKillPayload.TYPE, MimicKillPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(CrucifixActivationPayload.TYPE, CrucifixActivationPayload.CODEC);
        // Without default attributes registered for this type, the game cannot construct the
        // entity with its attribute map.
        FabricDefaultAttributeRegistry.register(BORROWED_ECHO, MelneVanEntity.createAttributes());
        ServerTickEvents.END_SERVER_TICK.register(SCHEDULER::tick);
        // Clearing here keeps in-memory encounter state and clips from carrying into the next
        // server started in the same process.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            SCHEDULER.clear();
            MelneVanVoicePlugin.clearClips();
        });
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
            MelneVanCommands.register(dispatcher));
        LOGGER.info("Borrowed Echo initialized: encounters {} / voice capture {}",
            CONFIG.encountersEnabled, CONFIG.captureVoice);
    }

    /**
     * Every identifier the mod creates goes through here, so all of them share the borrowed_echo
     * namespace.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }
}
