/*
 * Builds a single /melnevan literal tree for operators. Each branch resolves its arguments and
 * calls into the shared scheduler, item and lore helpers, the sound table, the voice plugin,
 * banishment tracking or the config, then reports back to the caller. Command results are 1 for
 * success and 0 for failure, except where a count is more useful: clips, removepacified and the
 * sfx listing. The private helpers at the bottom handle giving items, playing sounds and sweeping
 * every loaded level for echo entities. removePacified and setVisibility collect their matches
 * before acting on them.
 */
package com.melnevan;

import com.melnevan.entity.MelneVanEntity;
import com.melnevan.voice.MelneVanVoicePlugin;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

/**
 * Builds the /melnevan command tree. Every subcommand that targets "you" resolves the
 * executing player, so running it from the console fails with a command exception.
 */
public final class MelneVanCommands {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The permission check sits on the root literal, so it covers every subcommand below it.
        dispatcher.register(Commands.literal("melnevan")
            .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
            .then(Commands.literal("summon").executes(context -> {
                ServerPlayer player = context.getSource().getPlayerOrException();
                // The scheduler's null return is the only failure signal, so the message has to
                // name both possible causes.
                boolean success = MelneVan.SCHEDULER.spawnMimic(player) != null;
                context.getSource().sendSuccess(() -> Component.literal(success ? "Borrowed Echo awakened nearby." : "No safe spawn was found, or an encounter is already active."), false);
                return success ? 1 : 0;
            }))
            .then(Commands.literal("creature").executes(context -> {
                ServerPlayer player = context.getSource().getPlayerOrException();
                boolean success = MelneVan.SCHEDULER.spawnPassiveDisguiseMimic(player) != null;
                context.getSource().sendSuccess(() -> Component.literal(success ? "A passive-disguised Borrowed Echo awakened nearby." : "No safe spawn was found, or an encounter is already active."), false);
                return success ? 1 : 0;
            }))
            .then(Commands.literal("disguise")
                .then(Commands.argument("entity", StringArgumentType.greedyString()).executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    // For example, "cow" becomes "minecraft:cow", while "somemod:thing" passes
                    // through unchanged.
                    String requested = StringArgumentType.getString(context, "entity");
                    // Bare names default to the minecraft namespace
                    String identifier = requested.contains(":")
                        ? requested
                        : "minecraft:" + requested;
                    // The allow list is checked before any spawn attempt, so a rejected name never
                    // reaches the scheduler.
                    boolean allowed = PassiveDisguises.isAllowed(identifier);
                    MelneVanEntity entity = allowed ? MelneVan.SCHEDULER.spawnDisguiseMimic(player, identifier) : null;
                    // There are three outcomes: not allowed, allowed but the spawn failed, or
                    // spawned. All three are sent through sendSuccess, and only the return value
                    // tells them apart.
                    context.getSource().sendSuccess(() -> Component.literal(!allowed
                        ? "That body is not in Borrowed Echo's non-hostile disguise list."
                        : entity != null
                        ? "Borrowed Echo copied " + identifier + "."
                        : "No matching safe spawn was found, the body requires water, or an encounter is already active."), false);
                    return entity == null ? 0 : 1;
                })))
            .then(Commands.literal("transform").executes(context -> {
                ServerPlayer player = context.getSource().getPlayerOrException();
                MelneVanEntity entity = MelneVan.SCHEDULER.spawnMimic(player);
                // The transformation is forced only on a freshly spawned echo. If the spawn fails,
                // nothing else is touched.
                if (entity != null) entity.forceTransformation();
                boolean success = entity != null;
                context.getSource().sendSuccess(() -> Component.literal(success ? "Borrowed Echo began its rupture sequence." : "No safe spawn was found, or an encounter is already active."), false);
                return success ? 1 : 0;
            }))
            .then(Commands.literal("pacify").executes(context -> {
                ServerPlayer player = context.getSource().getPlayerOrException();
                MelneVanEntity entity = MelneVan.SCHEDULER.spawnMimic(player);
                // The spawn goes through the normal spawnMimic path first, so it is refused in the
                // same cases as summon.
                if (entity != null) entity.pacify(player);
                boolean success = entity != null;
                context.getSource().sendSuccess(() -> Component.literal(success ? "A persistent passive form was created for testing." : "No safe spawn was found, or an encounter is already active."), false);
                return success ? 1 : 0;
            }))
            .then(Commands.literal("removepacified").executes(context -> {
                // The count doubles as the command result, so callers that store results get the
                // number removed.
                int removed = removePacified(context.getSource());
                // The true flag broadcasts the message to other operators. Pluralisation example:
                // 1 gives "Removed 1 pacified Borrowed Echo.", while 0 or 3 give "Echoes".
                context.getSource().sendSuccess(() -> Component.literal(removed == 1
                    ? "Removed 1 pacified Borrowed Echo."
                    : "Removed " + removed + " pacified Borrowed Echoes."), true);
                return removed;
            }))
            .then(Commands.literal("ambush").executes(context -> {
                ServerPlayer player = context.getSource().getPlayerOrException();
                // The two ambush commands differ only in the boolean passed. The failure text
                // mentions an active encounter only, because no spawn-position search is described
                // for this path.
                boolean success = MelneVan.SCHEDULER.spawnBehindAmbush(player, false) != null;
                context.getSource().sendSuccess(() -> Component.literal(success ? "A silent Borrowed Echo appeared behind you." : "An encounter is already active."), false);
                return success ? 1 : 0;
            }))
            .then(Commands.literal("snapambush").executes(context -> {
                ServerPlayer player = context.getSource().getPlayerOrException();
                boolean success = MelneVan.SCHEDULER.spawnBehindAmbush(player, true) != null;
                context.getSource().sendSuccess(() -> Component.literal(success ? "A broken-head Borrowed Echo appeared behind you." : "An encounter is already active."), false);
                return success ? 1 : 0;
            }))
            .then(Commands.literal("echo").executes(context -> {
                ServerPlayer player = context.getSource().getPlayerOrException();
                boolean success = MelneVan.SCHEDULER.triggerEcho(player);
                // The confirmation is sent even when triggerEcho returns false, so only the
                // command result shows a failure.
                context.getSource().sendSuccess(() -> Component.literal("Played the distant echo scare."), false);
                return success ? 1 : 0;
            }))
            .then(Commands.literal("underwater").executes(context -> {
                ServerPlayer player = context.getSource().getPlayerOrException();
                // This is labelled as forced for testing. A false return is reported as an already
                // active staged scare.
                boolean success = MelneVan.SCHEDULER.forceUnderwater(player);
                context.getSource().sendSuccess(() -> Component.literal(success ? "Started the underwater sound sequence (forced for command testing)." : "A staged scare is already active for you."), false);
                return success ? 1 : 0;
            }))
            .then(Commands.literal("cave").executes(context -> {
                ServerPlayer player = context.getSource().getPlayerOrException();
                boolean success = MelneVan.SCHEDULER.forceCave(player);
                context.getSource().sendSuccess(() -> Component.literal(success ? "Started the cave sound sequence (forced for command testing)." : "A staged scare is already active for you."), false);
                return success ? 1 : 0;
            }))
            .then(Commands.literal("midnight").executes(context -> {
                ServerPlayer player = context.getSource().getPlayerOrException();
                boolean success = MelneVan.SCHEDULER.triggerMidnight(player);
                context.getSource().sendSuccess(() -> Component.literal(success ? "Started the midnight visitor sequence." : "A staged scare is already active for you."), false);
                return success ? 1 : 0;
            }))
            .then(Commands.literal("dawn").executes(context -> {
                ServerPlayer player = context.getSource().getPlayerOrException();
                boolean success = MelneVan.SCHEDULER.triggerDawn(player);
                context.getSource().sendSuccess(() -> Component.literal(success ? "Started the dawn farewell sequence." : "A staged scare is already active for you."), false);
                return success ? 1 : 0;
            }))
            .then(Commands.literal("sleep").executes(context -> {
                ServerPlayer player = context.getSource().getPlayerOrException();
                // The failure text gives the preconditions the caller needs to meet: asleep in a
                // bed with an open side, and no active encounter.
                boolean success = MelneVan.SCHEDULER.spawnSleepingMimic(player) != null;
                context.getSource().sendSuccess(() -> Component.literal(success ? "A Borrowed Echo is watching beside the bed." : "You must be sleeping in a bed with an open side and have no active encounter."), false);
                return success ? 1 : 0;
            }))
            .then(Commands.literal("lore")
                .then(Commands.argument("fragment", IntegerArgumentType.integer(1, 10)).executes(context -> {
                    int fragment = IntegerArgumentType.getInteger(context, "fragment");
                    give(context.getSource().getPlayerOrException(), LoreBooks.createFragment(fragment - 1));
                    context.getSource().sendSuccess(() -> Component.literal("Given unfinished record " + fragment + "."), false);
                    return 1;
                }))
                .then(Commands.literal("all").executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    // Indices 0 through 9 cover the same ten fragments that the numbered form
                    // reaches.
                    for (int fragment = 0; fragment < 10; fragment++) give(player, LoreBooks.createFragment(fragment));
                    context.getSource().sendSuccess(() -> Component.literal("Given all ten unfinished records."), false);
                    return 1;
                }))
                .then(Commands.literal("complete").executes(context -> {
                    // This branch sends no confirmation message. The book simply appears in the
                    // inventory, or on the ground.
                    give(context.getSource().getPlayerOrException(), LoreBooks.createCompleteBook());
                    return 1;
                }))
            )
            .then(Commands.literal("random").executes(context -> {
                // The command returns 1 whatever triggerRandom does, and sends no message.
                MelneVan.SCHEDULER.triggerRandom(context.getSource().getPlayerOrException());
                return 1;
            }))
            .then(Commands.literal("resetcooldown").executes(context -> {
                MelneVan.SCHEDULER.scheduleNow(context.getSource().getPlayerOrException());
                context.getSource().sendSuccess(() -> Component.literal("The next scheduler check will trigger an encounter."), false);
                return 1;
            }))
            .then(Commands.literal("clips").executes(context -> {
                ServerPlayer player = context.getSource().getPlayerOrException();
                // The count is read for the executing player's UUID only and is also returned as
                // the command result.
                int clips = MelneVanVoicePlugin.clipCount(player.getUUID());
                context.getSource().sendSuccess(() -> Component.literal("In-memory voice clips for you: " + clips), false);
                return clips;
            }))
            .then(Commands.literal("clearclips").executes(context -> {
                MelneVanVoicePlugin.clearClips();
                // The true flag broadcasts the message to operators, since the clips of every
                // player are erased.
                context.getSource().sendSuccess(() -> Component.literal("All in-memory Borrowed Echo voice clips were erased. New clips will continue recording."), true);
                return 1;
            }))
            .then(Commands.literal("banishment")
                .executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    boolean protectedPlayer = PlayerBanishment.hasBanished(player);
                    context.getSource().sendSuccess(() -> Component.literal(protectedPlayer
                        ? "You have personally banished the Borrowed Echo and cannot be targeted again."
                        : "You have not personally banished the Borrowed Echo and can still be targeted."), false);
                    // The result is 1 when the executing player is protected, so the status can be
                    // tested with stored command results.
                    return protectedPlayer ? 1 : 0;
                })
                .then(Commands.literal("reset").executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    PlayerBanishment.reset(player);
                    context.getSource().sendSuccess(() -> Component.literal(
                        "Your Borrowed Echo banishment protection was reset for testing."), true);
                    return 1;
                }))
            )
            .then(Commands.literal("sfx")
                .executes(context -> listSoundEffects(context.getSource()))
                .then(Commands.argument("sound", StringArgumentType.word())
                    .suggests((context, builder) -> SharedSuggestionProvider.suggest(ModSounds.names(), builder))
                    .executes(context -> playSoundEffect(context.getSource(), StringArgumentType.getString(context, "sound")))
                    .then(Commands.argument("variant", IntegerArgumentType.integer(1))
                        .suggests((context, builder) -> {
                            // The sound argument is already parsed when variant suggestions are
                            // requested. An unknown name gives a count of 0, so the loop offers
                            // nothing.
                            String sound = StringArgumentType.getString(context, "sound");
                            int count = ModSounds.variantCount(sound);
                            for (int variant = 1; variant <= count; variant++) {
                                builder.suggest(variant);
                            }
                            return builder.buildFuture();
                        })
                        .executes(context -> playSoundEffect(
                            context.getSource(),
                            StringArgumentType.getString(context, "sound"),
                            IntegerArgumentType.getInteger(context, "variant")))
                    )
                )
            )
            .then(Commands.literal("visibility")
                .executes(context -> {
                    // The current mode is read from CONFIG at execution time, so the report
                    // reflects any earlier setVisibility call.
                    String mode = MelneVan.CONFIG.onlyForYourEyes ? "only_for_your_eyes" : "shared";
                    context.getSource().sendSuccess(() -> Component.literal(
                        "Borrowed Echo encounter visibility: " + mode + "."), false);
                    return 1;
                })
                .then(Commands.literal("shared").executes(context -> setVisibility(context.getSource(), false)))
                .then(Commands.literal("only_for_your_eyes").executes(context -> setVisibility(context.getSource(), true)))
                .then(Commands.literal("toggle").executes(context -> setVisibility(
                    context.getSource(), !MelneVan.CONFIG.onlyForYourEyes)))
            )
        );
    }

    private static void give(ServerPlayer player, ItemStack stack) {
        // When the inventory cannot take the whole stack, whatever is left of it is dropped at the
        // player.
        if (!player.getInventory().add(stack)) player.drop(stack, false);
    }

    private static int listSoundEffects(CommandSourceStack source) {
        source.sendSuccess(() -> Component.literal("Borrowed Echo SFX: " + ModSounds.describedNames()), false);
        source.sendSuccess(() -> Component.literal("Random: /melnevan sfx <name> | Exact: /melnevan sfx <name> <variant>"), false);
        // The result is the number of sound names, not 1.
        return ModSounds.names().size();
    }

    /**
     * The name is looked up before the player is resolved. An unknown name therefore gets a
     * failure message even from the console, while a known name run from the console throws.
     */
    private static int playSoundEffect(CommandSourceStack source, String name) throws CommandSyntaxException {
        SoundEvent sound = ModSounds.byName(name);
        if (sound == null) {
            source.sendFailure(Component.literal("Unknown Borrowed Echo sound: " + name));
            return 0;
        }
        ServerPlayer player = source.getPlayerOrException();
        // Volume and pitch are both 1.0, and the sound plays at the player's own position in the
        // hostile category.
        EncounterAudio.play(player.level(), player, true,
            player.position(), sound, SoundSource.HOSTILE, 1.0F, 1.0F);
        source.sendSuccess(() -> Component.literal("Played Borrowed Echo SFX: " + name), false);
        return 1;
    }

    private static int playSoundEffect(CommandSourceStack source, String name, int variant)
        throws CommandSyntaxException {
        // A null result covers both an unknown tag and a variant outside the available range.
        SoundEvent sound = ModSounds.variant(name, variant);
        if (sound == null) {
            int count = ModSounds.variantCount(name);
            // For example, a tag with 3 variants asked for variant 5 reports "valid variants are
            // 1-3", while an unknown tag has a count of 0.
            String valid = count == 0 ? "unknown sound tag" : "valid variants are 1-" + count;
            source.sendFailure(Component.literal("Cannot play " + name + " variant " + variant + ": " + valid + "."));
            return 0;
        }
        ServerPlayer player = source.getPlayerOrException();
        EncounterAudio.play(player.level(), player, true,
            player.position(), sound, SoundSource.HOSTILE, 1.0F, 1.0F);
        source.sendSuccess(() -> Component.literal("Played Borrowed Echo SFX: " + name + " variant " + variant), false);
        return 1;
    }

    private static int removePacified(CommandSourceStack source) {
        // Matches are gathered first, then discarded after all levels have been scanned, so no
        // level's entity collection changes while it is being iterated.
        java.util.List<MelneVanEntity> pacified = new java.util.ArrayList<>();
        for (ServerLevel level : source.getServer().getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (entity instanceof MelneVanEntity echo && echo.isPacified()) pacified.add(echo);
            }
        }
        pacified.forEach(Entity::discard);
        return pacified.size();
    }

    private static int setVisibility(CommandSourceStack source, boolean onlyForYourEyes) {
        // The config flag is updated before any entity is touched, so echoes created after this
        // call follow the new mode as well.
        MelneVan.CONFIG.setOnlyForYourEyes(onlyForYourEyes);
        int updated = 0;
        for (ServerLevel level : source.getServer().getAllLevels()) {
            java.util.List<MelneVanEntity> active = new java.util.ArrayList<>();
            for (Entity entity : level.getAllEntities()) {
                // Pacified echoes are left out, so only active encounters change visibility.
                if (entity instanceof MelneVanEntity echo && !echo.isPacified()) {
                    active.add(echo);
                }
            }
            for (MelneVanEntity echo : active) {
                echo.setOnlyForTarget(onlyForYourEyes, true);
                updated++;
            }
        }
        String mode = onlyForYourEyes ? "only_for_your_eyes" : "shared";
        // updated is reassigned in the loop and cannot be captured by the lambda, so it is copied
        // into a local variable that never changes.
        int count = updated;
        source.sendSuccess(() -> Component.literal(
            "Borrowed Echo visibility set to " + mode + ". Updated " + count
                + " active encounter" + (count == 1 ? "." : "s.")), true);
        // The command returns 1 even though the number of updated encounters is available.
        return 1;
    }

    /**
     * Only static members exist, so the class is never instantiated.
     */
    private MelneVanCommands() {}
}
