// Stand-in for Minecraft's client: joins the integrated server's local player (a ClientLevel of
// mirrored entities, the LocalPlayer, a connection fed by the server player's packets) and runs
// client ticks and frames. Frames record what is drawn (lastSubmits, lastGui); nothing is rasterised.
package net.minecraft.client;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;

import xaero.hud.minimap.radar.MinimapRadar;

public class Minecraft {
    private static Minecraft instance;

    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    /** Mouse position used when drawing screens (hover). */
    public int mouseX, mouseY;
    private final Camera camera = new Camera();
    private final MinimapRadar minimap = new MinimapRadar();
    private EntityRenderDispatcher entityRenderDispatcher;
    private MinecraftServer server;
    private ServerGamePacketListenerImpl serverConnection;
    private ServerPlayer serverPlayer;
    private ClientPacketListener connection;
    /**
     * Set only through setHardcore and false until then, while Minecraft takes hardcore from the
     * level data the server sends when the player joins.
     */
    private boolean hardcore;
    private int guiWidth = 854, guiHeight = 480;
    private SubmitNodeCollector lastSubmits = new SubmitNodeCollector();
    private GuiGraphicsExtractor lastGui = new GuiGraphicsExtractor(guiWidth, guiHeight);

    public static synchronized Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    // ---- joining ----

    /** Joins as this server player: client level, local player, and its packets fed to the client. */
    public void connect(MinecraftServer server, ServerPlayer localServerPlayer) {
        disconnect();
        this.server = server;
        this.serverConnection = localServerPlayer.connection;
        this.connection = new ClientPacketListener(this);
        this.level = new ClientLevel(localServerPlayer.level().dimension());
        syncPlayerInfos();
        createLocalPlayer(localServerPlayer);
        getEntityRenderDispatcher();
        serverConnection.clientSink = connection::enqueue;
    }

    public void disconnect() {
        if (serverConnection != null) {
            serverConnection.clientSink = null;
        }
        screen = null;
        level = null;
        player = null;
        connection = null;
        serverConnection = null;
        serverPlayer = null;
        server = null;
        minimap.iconManager().reset();
    }

    private void createLocalPlayer(ServerPlayer source) {
        if (player != null) {
            level.removeEntity(player);
        }
        serverPlayer = source;
        player = new LocalPlayer(level, source.getGameProfile());
        player.setId(source.getId());
        player.snapTo(source.getX(), source.getY(), source.getZ(), source.getYRot(), source.getXRot());
        player.setHealth(source.getHealth());
        level.addFreshEntity(player);
    }

    private void syncPlayerInfos() {
        List<GameProfile> profiles = new ArrayList<>();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            profiles.add(p.getGameProfile());
        }
        connection.syncPlayerInfos(profiles);
    }

    /** Asks the server to respawn the dead local player (the death screen's respawn button). */
    public void respawn() {
        if (server == null || serverConnection == null) {
            return;
        }
        ServerPlayer dead = serverConnection.player;
        // The server is called directly here, while the real client sends a respawn request packet
        // and waits for the server's answer.
        server.getPlayerList().respawn(dead, false);
        syncLocalPlayer();
        gui.setScreen(null);
    }

    private void syncLocalPlayer() {
        ServerPlayer source = serverConnection.player;
        if (source != serverPlayer) {
            createLocalPlayer(source);
            return;
        }
        // Position, rotation, health and age are copied straight from the server player each tick,
        // while the real client receives them through packets and moves the local player itself.
        player.xOld = player.getX();
        player.yOld = player.getY();
        player.zOld = player.getZ();
        player.setPos(source.getX(), source.getY(), source.getZ());
        player.setYRot(source.getYRot());
        player.setXRot(source.getXRot());
        player.setHealth(source.getHealth());
        player.tickCount = source.tickCount;
    }

    // ---- ticks and frames ----

    /** One client tick, then one frame. */
    public void runTick() {
        tick();
        extractFrame();
    }

    public void tick() {
        if (connection != null) {
            connection.handlePending();
            syncPlayerInfos();
            syncLocalPlayer();
            connection.tickMirrors();
            if (!player.isAlive() && !(screen instanceof DeathScreen)) {
                gui.setScreen(new DeathScreen(hardcore));
            } else if (player.isAlive() && screen instanceof DeathScreen) {
                gui.setScreen(null);
            }
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** Camera, level entities (all extracted, then all submitted), HUD with minimap, then the screen. */
    public void extractFrame() {
        // The partial tick is always 1 here, so each frame shows entities at their latest tick
        // position, while Minecraft varies it between 0 and 1 by the time elapsed since the last
        // tick.
        float partialTick = 1.0F;
        DeltaTracker deltaTracker = DeltaTracker.fixed(partialTick);
        camera.update(deltaTracker);
        SubmitNodeCollector collector = new SubmitNodeCollector();
        if (level != null && player != null) {
            CameraRenderState cameraState = camera.renderState();
            EntityRenderDispatcher dispatcher = getEntityRenderDispatcher();
            List<EntityRenderState> states = new ArrayList<>();
            // Every entity except the local player is extracted here, while Minecraft also skips
            // entities outside the view frustum or beyond render distance.
            for (Entity entity : level.entities()) {
                if (entity != player && !entity.isRemoved()) {
                    states.add(dispatcher.extractEntity(entity, partialTick));
                }
            }
            PoseStack poseStack = new PoseStack();
            for (EntityRenderState state : states) {
                dispatcher.submit(state, cameraState, state.x - cameraState.x, state.y - cameraState.y,
                        state.z - cameraState.z, poseStack, collector);
            }
        }
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(guiWidth, guiHeight);
        gui.extractHud(graphics, deltaTracker);
        if (screen != null) {
            screen.extractRenderStateWithTooltipAndSubtitles(graphics, mouseX, mouseY, partialTick);
        }
        lastSubmits = collector;
        lastGui = graphics;
    }

    // ---- what the last frame drew (tests) ----

    public SubmitNodeCollector lastSubmits() {
        return lastSubmits;
    }

    public GuiGraphicsExtractor lastGui() {
        return lastGui;
    }

    // ---- input to the open screen (tests, launcher) ----

    public boolean click(double x, double y) {
        mouseX = (int) x;
        mouseY = (int) y;
        return screen != null && screen.mouseClicked(x, y, 0);
    }

    public boolean scroll(double x, double y, double amount) {
        mouseX = (int) x;
        mouseY = (int) y;
        return screen != null && screen.mouseScrolled(x, y, 0, amount);
    }

    public boolean pressKey(int keyCode) {
        return screen != null && screen.keyPressed(keyCode, 0, 0);
    }

    public void type(String text) {
        for (char c : text.toCharArray()) {
            if (screen != null) {
                screen.charTyped(c, 0);
            }
        }
    }

    // ---- accessors ----

    public void setScreen(Screen screen) {
        gui.setScreen(screen);
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        if (entityRenderDispatcher == null) {
            entityRenderDispatcher = new EntityRenderDispatcher();
            entityRenderDispatcher.onResourceManagerReload();
        }
        return entityRenderDispatcher;
    }

    public Camera getCamera() {
        return camera;
    }

    public MinimapRadar minimap() {
        return minimap;
    }

    public boolean isHardcore() {
        return hardcore;
    }

    public void setHardcore(boolean hardcore) {
        this.hardcore = hardcore;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    /** Resizes the window (GUI pixels) and lays the open screen out again. */
    public void resizeGui(int width, int height) {
        guiWidth = width;
        guiHeight = height;
        if (screen != null) {
            screen.resize(width, height);
        }
    }
}
