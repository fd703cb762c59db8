/*
 * Checks what the client draws for echoes while a game runs. Each test spawns an echo with a
 * melnevan command, ticks the game, and then reads what the last frame submitted: models, name
 * tags, shadows, GUI fills, blits and texts, minimap entries, or the open screen. The helpers find
 * the echo, filter submitted models by texture, and tick until a condition holds. Tests edit
 * MelneVan.CONFIG directly; the base class replaces it before each test, and clearClientEffects
 * resets hardcore mode, GUI size and the connection afterwards.
 */
package com.melnevan;

import static org.junit.jupiter.api.Assertions.*;

import com.melnevan.client.MelneVanConfigScreen;
import com.melnevan.client.model.MelneVanModel;
import com.melnevan.client.model.MelneVanRenderState;
import com.melnevan.entity.EncounterPhase;
import com.melnevan.entity.MelneVanEntity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.fabricmc.loader.standin.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.Drawn;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.SubmitNodeCollector.ModelSubmit;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ClientTest extends GameTestBase {
    /**
     * Texture of the echo's bone form. skinModel skips models drawn with it so that only the
     * borrowed-skin layer is left.
     */
    static final Identifier TRUE_SELF = MelneVan.id("textures/entity/true_self.png");
    final Minecraft mc = Minecraft.getInstance();

    /**
     * JUnit runs this before the base class's stopWorld, so the client is reset while the world
     * still exists.
     */
    @AfterEach
    void clearClientEffects() {
        mc.setHardcore(false);
        // 854 by 480 is the size flashes() expects a full-screen fill to reach, so any test that
        // resizes the GUI must be undone here.
        mc.resizeGui(854, 480);
        mc.disconnect();
        mc.tick(); // with no level the screen effects reset
    }

    MelneVanEntity echo() {
        // Only looks in a 400 by 400 block area around the origin with heights 0 to 200. It
        // returns null when there is no echo, and spawn relies on that before it runs its command.
        List<MelneVanEntity> echoes = level.getEntitiesOfClass(MelneVanEntity.class, new AABB(-200, 0, -200, 200, 200, 200));
        return echoes.isEmpty() ? null : echoes.getFirst();
    }

    MelneVanEntity spawn(String command) {
        MelneVanEntity old = echo();
        // Discarding the old echo first makes the echo() call below return the newly spawned one
        // rather than a leftover.
        if (old != null) {
            old.discard();
        }
        // Sets the passive-creature disguise chance to zero so that only an explicit "disguise"
        // command changes the echo's form.
        MelneVan.CONFIG.passiveCreatureDisguisePercent = 0;
        command("melnevan " + command);
        // One tick lets the entity created by the command join the level before it is looked up.
        game.tick();
        return echo();
    }

    void tickUntil(BooleanSupplier done, int limit) {
        // The condition is checked before every tick, so no tick runs if it already holds. The
        // assertion fails only after all limit ticks have run.
        for (int i = 0; i < limit && !done.getAsBoolean(); i++) {
            game.tick();
        }
        assertTrue(done.getAsBoolean(), "condition not reached in " + limit + " ticks");
    }

    List<ModelSubmit> models(Identifier texture) {
        return mc.lastSubmits().models().stream().filter(m -> m.texture().equals(texture)).toList();
    }

    ModelSubmit skinModel() {
        // Throws if the frame drew no echo model with a skin other than the bone texture.
        return mc.lastSubmits().models().stream().filter(m -> m.model() instanceof MelneVanModel
                && !m.texture().equals(TRUE_SELF)).findFirst().orElseThrow();
    }

    Identifier playerSkin() {
        // The local player's current body texture. setSkin on the same player info changes what
        // this returns.
        return mc.getConnection().getPlayerInfo(player.getUUID()).getSkin().body().texturePath();
    }

    @Test
    void echoWearsTheMimickedSkinAndNameOrTheCreatureDisguise() {
        spawn("summon");
        ModelSubmit model = skinModel();
        assertEquals(playerSkin(), model.texture());
        // A left arm 3 units wide is the slim model. A wide model gives 4, as checked below after
        // the skin changes.
        assertEquals(3, model.model().root().getChild("left_arm").cubes().getFirst().width()); // slim
        assertEquals(List.of("Player"), mc.lastSubmits().nameTags().stream().map(t -> t.text().getString()).toList());
        // The skin change and the 70-block move both happen before one tick. The next frame must
        // show the default wide-armed skin and no name tag.
        mc.getConnection().getPlayerInfo(player.getUUID()).setSkin(DefaultPlayerSkin.getDefaultSkin());
        player.teleportTo(echo().getX() + 70, 64, echo().getZ());
        game.tick();
        assertEquals(4, skinModel().model().root().getChild("left_arm").cubes().getFirst().width());
        assertEquals(playerSkin(), skinModel().texture());
        assertTrue(mc.lastSubmits().nameTags().isEmpty());

        player.teleportTo(0.5, 64, 0.5);
        spawn("disguise cow");
        // A disguised echo draws exactly one cow-textured model. No echo model, name tag or echo
        // shadow is drawn.
        assertEquals(1, models(Identifier.withDefaultNamespace("textures/entity/cow.png")).size());
        assertTrue(mc.lastSubmits().models().stream().noneMatch(m -> m.model() instanceof MelneVanModel));
        assertTrue(mc.lastSubmits().nameTags().isEmpty());
        assertTrue(mc.lastSubmits().shadows().stream().noneMatch(s -> s.state() instanceof MelneVanRenderState));
    }

    @Test
    void transformDropsTheOverlaysInOrderAndSnapAmbushBreaksTheHead() {
        MelneVanEntity echo = spawn("transform");
        List<String> overlays = List.of("hat", "jacket", "left_sleeve", "right_sleeve", "left_pants", "right_pants");
        // droppedAt[k] holds the first tick on which overlay k stopped being drawn. A value of 0
        // means it is still drawn.
        int[] droppedAt = new int[overlays.size()];
        ModelSubmit bones = null;
        for (int tick = 1; tick < 80 && echo.isTransforming(); tick++) {
            game.tick();
            ModelSubmit skin = skinModel();
            for (int k = 0; k < overlays.size(); k++) {
                // Only the first tick is kept: once set, a later tick leaves the entry unchanged.
                droppedAt[k] = droppedAt[k] == 0 && !skin.draws(overlays.get(k)) ? tick : droppedAt[k];
            }
            // The bone model is captured on the first tick after the last overlay, right_pants,
            // has dropped.
            bones = bones == null && droppedAt[5] > 0 ? models(TRUE_SELF).getFirst() : bones;
        }
        for (int k = 1; k < overlays.size(); k++) {
            // Each overlay must drop after tick 1 and strictly after the one before it. For
            // example, {3, 5, 8, 10, 12, 15} passes and {3, 3, ...} fails.
            assertTrue(droppedAt[k - 1] > 1 && droppedAt[k] > droppedAt[k - 1], Arrays.toString(droppedAt));
        }
        assertTrue(bones.draws("splintered_ribs") && bones.draws("exposed_spine") && !bones.draws("head"));

        spawn("snapambush");
        game.tick(17); // snapping lasts 18 ticks
        // At this tick the bone model shows the broken jaw instead of the ribs.
        bones = models(TRUE_SELF).getFirst();
        assertTrue(bones.draws("broken_jaw") && !bones.draws("splintered_ribs"));
        // The skin model's head is tilted more than 0.5 on its z rotation while snapping.
        assertTrue(skinModel().parts().stream().filter(p -> p.path().equals("head")).findFirst().orElseThrow().zRot() > 0.5F);
    }

    @Test
    void pacifiedEchoKeepsItsFirstSkin() {
        spawn("pacify");
        Identifier first = skinModel().texture();
        assertEquals(playerSkin(), first);
        // The pacified echo keeps the skin it had first, even after the player's skin changes.
        mc.getConnection().getPlayerInfo(player.getUUID()).setSkin(DefaultPlayerSkin.getDefaultSkin());
        game.tick();
        assertEquals(first, skinModel().texture());
    }

    @Test
    void eachEchoInAFrameIsDrawnWithItsOwnArmWidth() {
        spawn("pacify");
        mc.getConnection().getPlayerInfo(player.getUUID()).setSkin(DefaultPlayerSkin.getDefaultSkin());
        command("melnevan summon");
        game.tick();
        // The pacified echo still uses the slim skin, and the new summon uses the default wide
        // one. The sorted widths must be exactly [3, 4], so each model in the frame is built with
        // its own arm width.
        List<Float> widths = mc.lastSubmits().models().stream().filter(m -> m.model() instanceof MelneVanModel)
                .map(m -> m.model().root().getChild("left_arm").cubes().getFirst().width()).sorted().toList();
        assertEquals(List.of(3.0F, 4.0F), widths);
    }

    /** Transform, then tick until the echo chases the local player within 8 blocks. */
    MelneVanEntity chasingEcho() {
        MelneVanEntity echo = spawn("transform");
        // Gives up after 200 ticks if the echo never gets within 8 blocks while chasing.
        tickUntil(() -> echo.getEncounterPhase() == EncounterPhase.CHASING && echo.distanceTo(player) < 8, 200);
        game.tick(6); // three proximity scans; at most one hit
        // The player must survive these ticks so the visual checks see a live, chased player.
        assertTrue(player.isAlive());
        return echo;
    }

    /** Draws frames (no ticks) for about half a second of wall time; true once one matches. */
    boolean frameShows(BooleanSupplier seen) throws InterruptedException {
        // No game ticks run here, so anything that changes must be driven by frame drawing and
        // wall time.
        for (int i = 0; i < 100; i++) {
            mc.extractFrame();
            if (seen.getAsBoolean()) {
                return true;
            }
            Thread.sleep(5);
        }
        return false;
    }

    boolean flashes() {
        // Looks for a fill that reaches the full 854 by 480 screen in one of two colours. The
        // alpha byte is masked off, so any opacity counts.
        return mc.lastGui().drawn("fill").stream().anyMatch(d -> d.x2() == 854 && d.y2() == 480
                && ((d.color() & 0xFFFFFF) == 0x2B0000 || (d.color() & 0xFFFFFF) == 0x020006));
    }

    float shake() {
        // The sum of yaw and pitch differences between camera and player. It is 0 when the camera
        // follows the player exactly.
        return Math.abs(mc.getCamera().yRot() - mc.player.getYRot()) + Math.abs(mc.getCamera().xRot() - mc.player.getXRot());
    }

    @Test
    void chasingEchoFlashesTheHudAndShakesTheCamera() throws Exception {
        chasingEcho();
        assertTrue(frameShows(this::flashes));
        assertTrue(frameShows(() -> shake() > 0.2F));
        MelneVan.CONFIG.flashingVisuals = false;
        MelneVan.CONFIG.screenShakeIntensity = 0.0;
        // With flashing off and shake intensity 0, none of about 100 frames may show either
        // effect.
        assertFalse(frameShows(() -> flashes() || shake() > 0.0F));
        MelneVan.CONFIG.screenShakeIntensity = 0.02;
        float[] most = {0};
        // A maximum of absolute values can never be below 0, so the predicate never matches. All
        // 100 frames are drawn while the largest shake is recorded.
        frameShows(() -> (most[0] = Math.max(most[0], shake())) < 0); // every frame: the largest shake
        // At intensity 0.02 the shake must still appear, but it must stay below the 0.2 that the
        // config set at the start of this test exceeded.
        assertTrue(most[0] > 0.0F && most[0] < 0.2F, "shake " + most[0]);
    }

    List<Drawn> faceStrips() {
        // Blits of the player's own skin starting at v 10 and exactly 2 pixels tall. Each place
        // the jumpscare face is drawn adds one.
        return mc.lastGui().blits(playerSkin()).stream().filter(d -> d.v() == 10.0F && d.y2() - d.y1() == 2).toList();
    }

    long respawnDraws() {
        return mc.lastGui().texts().stream().filter("Respawn"::equals).count();
    }

    void killedByTheEcho() {
        MelneVanEntity echo = chasingEcho();
        // At 1 health the echo's next hit kills the player.
        player.setHealth(1.0F);
        tickUntil(() -> !player.isAlive(), 200);
        // One more tick after death so that the death screen has opened.
        game.tick();
        assertInstanceOf(DeathScreen.class, mc.screen);
    }

    @Test
    void mimicKillShowsTheJumpscareOnHudAndDeathScreenUntilRespawn() {
        killedByTheEcho();
        assertEquals(2, faceStrips().size()); // the HUD and the death screen
        assertEquals(2, respawnDraws());
        List<Drawn> respawn = mc.lastGui().drawn("text").stream().filter(d -> d.text().equals("Respawn")).toList();
        // The two Respawn labels are compared as "x,y" strings and must sit at different screen
        // positions.
        assertNotEquals(respawn.get(0).screenX() + "," + respawn.get(0).screenY(),
                respawn.get(1).screenX() + "," + respawn.get(1).screenY());
        AbstractWidget button = ((DeathScreen) mc.screen).exitButtons().getFirst();
        // Clicks 5 pixels inside the first exit button, then ticks. The screen must close and the
        // face strips must stop being drawn.
        mc.click(button.getX() + 5, button.getY() + 5);
        game.tick();
        assertNull(mc.screen);
        assertTrue(faceStrips().isEmpty());
    }

    @Test
    void hardcoreDeathScreenShowsTheJumpscareWithoutTheShakenButton() {
        mc.setHardcore(true);
        killedByTheEcho();
        assertEquals(2, faceStrips().size());
        // In hardcore the face is still drawn twice, and the death screen's label reads Spectate
        // world exactly once.
        assertEquals(1, mc.lastGui().texts().stream().filter("Spectate world"::equals).count());
    }

    @Test
    void crucifixPayloadDrawsTheOverlayFor2point4Seconds() throws Exception {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.CRUCIFIX));
        MelneVanEntity echo = spawn("transform");
        Identifier crucifix = MelneVan.id("textures/item/crucifix.png");
        // Ticks until the crucifix texture appears in the GUI, for at most 120 ticks. By then the
        // echo must be purifying.
        tickUntil(() -> !mc.lastGui().blits(crucifix).isEmpty(), 120);
        assertEquals(EncounterPhase.PURIFYING, echo.getEncounterPhase());
        // The overlay is timed by wall clock, so the test sleeps 2450 ms, just past 2.4 seconds.
        // One tick later the overlay must be gone.
        Thread.sleep(2450);
        game.tick();
        assertTrue(mc.lastGui().blits(crucifix).isEmpty());
    }

    String echoIcon() {
        // Icon key of the first minimap entry that is an echo. Throws if there is none.
        return mc.minimap().lastEntries().stream().filter(e -> e.entity() instanceof MelneVanEntity)
                .findFirst().orElseThrow().icon().key();
    }

    @Test
    void minimapShowsTheDisguiseIconUntilRevealedAndResetClearsTheCache() {
        spawn("disguise cow");
        assertEquals("minecraft:cow", echoIcon());
        echo().forceTransformation();
        game.tick();
        // After the forced transformation, the disguise icon gives way to the mod's own icon. A
        // plain summon shows the mimicked player's icon keyed by UUID.
        assertEquals("borrowed_echo:borrowed_echo", echoIcon());
        spawn("summon");
        assertEquals("player:" + player.getUUID(), echoIcon());
        Object icon = mc.minimap().lastEntries().getFirst().icon();
        game.tick();
        // The same icon object comes back on the next tick, which shows the icon is cached. After
        // the icon manager is reset, a new object must be built.
        assertSame(icon, mc.minimap().lastEntries().getFirst().icon());
        mc.minimap().iconManager().reset();
        game.tick();
        assertNotSame(icon, mc.minimap().lastEntries().getFirst().icon());
    }

    AbstractWidget widget(String label) {
        // Matches widgets by their exact message text. The AssertionError carrying the label lets
        // tests use assertThrows to prove a widget is absent.
        return (AbstractWidget) mc.screen.children().stream().filter(w -> w instanceof AbstractWidget a
                && a.getMessage().getString().equals(label)).findFirst().orElseThrow(() -> new AssertionError(label));
    }

    void click(String label) {
        AbstractWidget w = widget(label);
        mc.click(w.getX() + 2, w.getY() + 2);
    }

    Screen openConfig() {
        // The parent is shown first and passed to the mod-menu factory. Save, Cancel and the
        // closing key must return to this same object.
        Screen parent = new Screen(Component.literal("Mods")) { };
        mc.setScreen(parent);
        mc.setScreen(Launcher.modMenu().getModConfigScreenFactory().create(parent));
        assertInstanceOf(MelneVanConfigScreen.class, mc.screen);
        return parent;
    }

    @Test
    void configScreenEditsADraftThatSaveWritesAndCancelOrEscapeDiscard() throws Exception {
        Path file = CONFIG_DIR.resolve("borrowed_echo.json");
        // The test overwrites the saved config file, so its contents are kept here and written
        // back in the finally block.
        String saved = Files.readString(file);
        try {
            Screen parent = openConfig();
            assertThrows(AssertionError.class, () -> widget("Category ›"));
            click("Timing");
            EditBox minimum = (EditBox) widget("Minimum encounter minutes");
            mc.click(minimum.getX() + 2, minimum.getY() + 2);
            mc.pressKey(269);
            mc.pressKey(259);
            mc.pressKey(259);
            mc.type("999x"); // 9, 99, 999 clamped to 240; "999x" ignored
            click("Accessibility");
            click("ON"); // flashing visuals
            click("Save changes");
            assertSame(parent, mc.screen);
            // Saving copies the draft into the live config and writes both values to the JSON
            // file.
            assertEquals(240, MelneVan.CONFIG.minimumEncounterMinutes);
            assertFalse(MelneVan.CONFIG.flashingVisuals);
            assertTrue(Files.readString(file).contains("\"minimumEncounterMinutes\": 240"));
            assertTrue(Files.readString(file).contains("\"flashingVisuals\": false"));

            // Holds the live config object so the checks below can prove that a discarded draft
            // neither replaces nor changes it.
            MelneVanConfig live = MelneVan.CONFIG;
            openConfig();
            click("OFF"); // allow creative targets, in the draft
            click("Cancel");
            parent = openConfig();
            click("OFF");
            // Closing with this key press must also drop the draft: the parent returns, and the
            // live config still has the toggle off.
            mc.pressKey(256);
            assertSame(parent, mc.screen);
            assertSame(live, MelneVan.CONFIG);
            assertFalse(live.allowCreativeModeTargets);
        } finally {
            Files.writeString(file, saved);
        }
    }

    @Test
    void configScreenBelow620WideHasPreviousNextAndItsListScrolls() {
        // At 619 pixels wide the category buttons give way to a single "Category ›" pager, so no
        // Timing button exists.
        mc.resizeGui(619, 260);
        openConfig();
        assertThrows(AssertionError.class, () -> widget("Timing"));
        click("Category ›");
        mc.extractFrame();
        assertTrue(mc.lastGui().texts().contains("Timing"));
        EditBox first = (EditBox) widget("Minimum encounter minutes");
        int top = first.getY();
        // One scroll step of -1 over the list moves the first field up 30 pixels. Scrolling back
        // by 5 stops at the top rather than overshooting.
        mc.scroll(first.getX(), top + 5, -1);
        assertEquals(top - 30, first.getY());
        mc.scroll(first.getX(), top + 5, 5);
        assertEquals(top, first.getY());
        // At exactly 620 pixels the pager disappears and the category buttons return. Choosing
        // General hides the Timing fields.
        mc.resizeGui(620, 260);
        assertThrows(AssertionError.class, () -> widget("Category ›"));
        click("General");
        assertThrows(AssertionError.class, () -> widget("Minimum encounter minutes"));
    }
}
