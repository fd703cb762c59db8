// Stand-in for the Simple Voice Chat server: loads plug-ins, fires their events, turns a player's speech into
// microphone packets (real Opus via concentus, 48 kHz mono, 20 ms frames), and plays audio channels to the
// players in range, recording what each listener received.
package de.maxhenkel.voicechat.standin;

import de.maxhenkel.voicechat.api.Position;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.VolumeCategory;
import de.maxhenkel.voicechat.api.audiochannel.AudioChannel;
import de.maxhenkel.voicechat.api.audiochannel.AudioPlayer;
import de.maxhenkel.voicechat.api.audiochannel.EntityAudioChannel;
import de.maxhenkel.voicechat.api.audiochannel.LocationalAudioChannel;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStoppedEvent;
import de.maxhenkel.voicechat.api.opus.OpusDecoder;
import de.maxhenkel.voicechat.api.opus.OpusEncoder;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;
import io.github.jaredmdobson.OpusApplication;
import io.github.jaredmdobson.OpusException;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

public final class VoiceServer {
    public static final int SAMPLE_RATE = 48_000;
    public static final int FRAME_SIZE = 960;
    public static final float DEFAULT_DISTANCE = 48.0F;

    /** One Opus frame a listener received on a channel. */
    public record Heard(UUID channel, byte[] opus) {
    }

    private record Handler(Class<?> type, Consumer<Object> consumer) {
    }

    private static final List<Handler> HANDLERS = new CopyOnWriteArrayList<>();
    private static final Map<UUID, List<Heard>> RECEIVED = new ConcurrentHashMap<>();
    private static final Set<Playback> PLAYING = ConcurrentHashMap.newKeySet();
    private static final Map<UUID, OpusEncoder> MICROPHONES = new HashMap<>(); // voice thread only
    private static final ExecutorService VOICE_THREAD = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "Voice Chat Server");
        thread.setDaemon(true);
        return thread;
    });
    private static final Api API = new Api();
    private static volatile MinecraftServer server;

    private VoiceServer() {
    }

    // ---- host side: used by the launcher and tests ----

    /** Loads a plug-in as the voice chat mod does: initialize, then registerEvents. */
    public static void load(VoicechatPlugin plugin) {
        plugin.initialize(API);
        plugin.registerEvents(new EventRegistration() {
            @Override
            public <T> void registerEvent(Class<T> type, Consumer<T> onEvent) {
                HANDLERS.add(new Handler(type, event -> onEvent.accept(type.cast(event))));
            }
        });
    }

    public static void start(MinecraftServer minecraftServer) {
        server = minecraftServer;
        fire(new Started());
    }

    /** Stops running audio players, then fires the stopped event. */
    public static void stop() {
        if (server == null) return;
        PLAYING.forEach(Playback::stopPlaying);
        awaitPlayback();
        fire(new Stopped());
        server = null;
    }

    /**
     * Makes {@code player} speak: the PCM is cut into 20 ms frames (the last zero-padded), each Opus-encoded
     * and handed to the microphone-packet handlers on the voice thread. Returns when all were delivered.
     */
    public static void speak(ServerPlayer player, short[] pcm) {
        if (server == null) return;
        Connection connection = new Connection(new PlayerRef(player));
        UUID speaker = player.getUUID();
        try {
            VOICE_THREAD.submit(() -> {
                OpusEncoder encoder = MICROPHONES.computeIfAbsent(speaker, id -> API.createEncoder());
                for (int at = 0; at < pcm.length; at += FRAME_SIZE) {
                    short[] frame = Arrays.copyOfRange(pcm, at, at + FRAME_SIZE);
                    fire(new MicEvent(new MicPacket(encoder.encode(frame)), connection));
                }
            }).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    /** The Opus frames {@code listener} received, in order. */
    public static List<byte[]> received(UUID listener) {
        return heard(listener).stream().map(Heard::opus).toList();
    }

    public static List<Heard> heard(UUID listener) {
        List<Heard> list = RECEIVED.get(listener);
        if (list == null) return List.of();
        synchronized (list) {
            return List.copyOf(list);
        }
    }

    /** What {@code listener} received, decoded (one decoder per channel), concatenated in arrival order. */
    public static short[] decoded(UUID listener) {
        Map<UUID, OpusDecoder> decoders = new HashMap<>();
        short[] out = new short[0];
        for (Heard heard : heard(listener)) {
            short[] pcm = decoders.computeIfAbsent(heard.channel(), id -> API.createDecoder()).decode(heard.opus());
            out = Arrays.copyOf(out, out.length + pcm.length);
            System.arraycopy(pcm, 0, out, out.length - pcm.length, pcm.length);
        }
        decoders.values().forEach(OpusDecoder::close);
        return out;
    }

    public static void clearReceived() {
        RECEIVED.clear();
    }

    /** Waits (up to 30 s) until every started audio player has stopped. */
    public static void awaitPlayback() {
        long deadline = System.nanoTime() + 30_000_000_000L;
        while (!PLAYING.isEmpty() && System.nanoTime() < deadline) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static void fire(Object event) {
        for (Handler handler : HANDLERS) {
            if (handler.type().isInstance(event)) {
                try {
                    handler.consumer().accept(event);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void deliver(Channel channel, byte[] opus) {
        MinecraftServer current = server;
        if (current == null) return;
        Vec3 at;
        Object level;
        if (channel.entity != null) {
            if (channel.entity.isRemoved()) return;
            at = channel.entity.position();
            level = channel.entity.level();
        } else {
            at = new Vec3(channel.location.getX(), channel.location.getY(), channel.location.getZ());
            level = channel.level;
        }
        // toArray: a snapshot that the server thread may change under us without harm.
        for (Object each : current.getPlayerList().getPlayers().toArray()) {
            if (!(each instanceof ServerPlayer player) || player.level() != level) continue;
            if (channel.entity != null && player.getUUID().equals(channel.entity.getUUID())) continue;
            Vec3 p = player.position();
            double dx = p.x - at.x, dy = p.y - at.y, dz = p.z - at.z;
            if (dx * dx + dy * dy + dz * dz > (double) channel.distance * channel.distance) continue;
            Predicate<de.maxhenkel.voicechat.api.ServerPlayer> filter = channel.filter;
            if (filter != null && !filter.test(new PlayerRef(player))) continue;
            List<Heard> list = RECEIVED.computeIfAbsent(player.getUUID(), id -> new ArrayList<>());
            synchronized (list) {
                list.add(new Heard(channel.id, opus));
            }
        }
    }

    // ---- the API and its objects ----

    private static final class Api implements VoicechatServerApi {
        @Override
        public OpusEncoder createEncoder() {
            return new Encoder();
        }

        @Override
        public OpusDecoder createDecoder() {
            return new Decoder();
        }

        @Override
        public de.maxhenkel.voicechat.api.Entity fromEntity(Object entity) {
            return entity instanceof ServerPlayer player ? new PlayerRef(player) : new EntityRef((Entity) entity);
        }

        @Override
        public de.maxhenkel.voicechat.api.ServerLevel fromServerLevel(Object level) {
            return new LevelRef((ServerLevel) level);
        }

        @Override
        public Position createPosition(double x, double y, double z) {
            return new Pos(x, y, z);
        }

        @Override
        public VolumeCategory.Builder volumeCategoryBuilder() {
            return new CategoryBuilder();
        }

        @Override
        public EntityAudioChannel createEntityAudioChannel(UUID channelId, de.maxhenkel.voicechat.api.Entity entity) {
            return server == null ? null : new Channel(channelId, (Entity) entity.getEntity(), null, null);
        }

        @Override
        public LocationalAudioChannel createLocationalAudioChannel(UUID channelId,
                de.maxhenkel.voicechat.api.ServerLevel level, Position position) {
            return server == null ? null : new Channel(channelId, null, (ServerLevel) level.getServerLevel(), position);
        }

        @Override
        public AudioPlayer createAudioPlayer(AudioChannel channel, OpusEncoder encoder, Supplier<short[]> supplier) {
            return new Playback((Channel) channel, encoder, supplier);
        }

        /**
         * Does nothing here, whereas Simple Voice Chat registers the category and sends it to
         * clients so they show a volume slider for it.
         */
        @Override
        public void registerVolumeCategory(VolumeCategory category) {
        }
    }

    private static final class Encoder implements OpusEncoder {
        private final io.github.jaredmdobson.OpusEncoder opus;
        private volatile boolean closed;

        Encoder() {
            try {
                opus = new io.github.jaredmdobson.OpusEncoder(SAMPLE_RATE, 1, OpusApplication.OPUS_APPLICATION_VOIP);
            } catch (OpusException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public synchronized byte[] encode(short[] rawAudio) {
            if (closed) throw new IllegalStateException("Encoder is closed");
            byte[] out = new byte[1500];
            try {
                return Arrays.copyOf(out, opus.encode(rawAudio, 0, rawAudio.length, out, 0, out.length));
            } catch (OpusException e) {
                throw new IllegalArgumentException(e);
            }
        }

        @Override
        public boolean isClosed() {
            return closed;
        }

        @Override
        public void close() {
            closed = true;
        }
    }

    private static final class Decoder implements OpusDecoder {
        private final io.github.jaredmdobson.OpusDecoder opus;
        private volatile boolean closed;

        Decoder() {
            try {
                opus = new io.github.jaredmdobson.OpusDecoder(SAMPLE_RATE, 1);
            } catch (OpusException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public synchronized short[] decode(byte[] data) {
            if (closed) throw new IllegalStateException("Decoder is closed");
            short[] out = new short[FRAME_SIZE * 6];
            boolean lost = data == null || data.length == 0;
            try {
                // A lost frame is concealed as one 20 ms frame.
                int samples = opus.decode(lost ? null : data, 0, lost ? 0 : data.length, out, 0,
                        lost ? FRAME_SIZE : out.length, false);
                return Arrays.copyOf(out, samples);
            } catch (OpusException e) {
                throw new IllegalArgumentException(e);
            }
        }

        @Override
        public void close() {
            closed = true;
        }
    }

    /** Both kinds of audio channel: around an entity (entity set) or around a point (level and location set). */
    private static final class Channel implements EntityAudioChannel, LocationalAudioChannel {
        final UUID id;
        final Entity entity;
        final ServerLevel level;
        final Position location;
        volatile float distance = DEFAULT_DISTANCE;
        volatile Predicate<de.maxhenkel.voicechat.api.ServerPlayer> filter;

        Channel(UUID id, Entity entity, ServerLevel level, Position location) {
            this.id = id;
            this.entity = entity;
            this.level = level;
            this.location = location;
        }

        @Override public void setFilter(Predicate<de.maxhenkel.voicechat.api.ServerPlayer> filter) { this.filter = filter; }
        @Override public void setCategory(String category) { } // only clients' volume sliders use it
        @Override public void flush() { } // frames are delivered as sent; nothing is buffered
        @Override public void setDistance(float distance) { this.distance = distance; }
    }

    /** Pulls frames until the supplier returns null (no real-time pacing), encodes and sends each. */
    private static final class Playback implements AudioPlayer {
        private final Channel channel;
        private final OpusEncoder encoder;
        private final Supplier<short[]> supplier;
        private volatile Runnable onStopped;
        private volatile boolean started;
        private volatile boolean stopped;

        Playback(Channel channel, OpusEncoder encoder, Supplier<short[]> supplier) {
            this.channel = channel;
            this.encoder = encoder;
            this.supplier = supplier;
        }

        @Override
        public synchronized void startPlaying() {
            if (started) return;
            started = true;
            PLAYING.add(this);
            Thread thread = new Thread(this::run, "Audio Player " + channel.id);
            thread.setDaemon(true);
            thread.start();
        }

        private void run() {
            try {
                while (!stopped && !encoder.isClosed()) {
                    short[] frame = supplier.get();
                    if (frame == null) break;
                    deliver(channel, encoder.encode(frame));
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                stopped = true;
                Runnable callback = onStopped;
                try {
                    if (callback != null) callback.run();
                } finally {
                    PLAYING.remove(this);
                }
            }
        }

        void stopPlaying() { stopped = true; }
        @Override public void setOnStopped(Runnable onStopped) { this.onStopped = onStopped; }
    }

    private record Pos(double getX, double getY, double getZ) implements Position {
    }

    private record LevelRef(ServerLevel getServerLevel) implements de.maxhenkel.voicechat.api.ServerLevel {
    }

    private record EntityRef(Entity getEntity) implements de.maxhenkel.voicechat.api.Entity {
        @Override public UUID getUuid() { return getEntity.getUUID(); }
    }

    private record PlayerRef(ServerPlayer getPlayer) implements de.maxhenkel.voicechat.api.ServerPlayer {
        @Override public UUID getUuid() { return getPlayer.getUUID(); }
        @Override public Object getEntity() { return getPlayer; }
    }

    private record Connection(de.maxhenkel.voicechat.api.ServerPlayer getPlayer) implements VoicechatConnection {
    }

    private static final class CategoryBuilder implements VolumeCategory.Builder {
        private String id;
        private String name;

        @Override public VolumeCategory.Builder setId(String id) { this.id = id; return this; }
        @Override public VolumeCategory.Builder setName(String name) { this.name = name; return this; }
        /**
         * The description is dropped here, whereas the real builder keeps it on the category it
         * builds.
         */
        @Override public VolumeCategory.Builder setDescription(String description) { return this; }

        @Override
        public VolumeCategory build() {
            if (id == null || name == null) throw new IllegalStateException("A volume category needs an id and a name");
            return new VolumeCategory() {
            };
        }
    }

    private record MicPacket(byte[] getOpusEncodedData) implements MicrophonePacket {
    }

    private static class BaseEvent implements de.maxhenkel.voicechat.api.events.ServerEvent {
        @Override public VoicechatServerApi getVoicechat() { return API; }
    }

    private static final class Started extends BaseEvent implements VoicechatServerStartedEvent {
    }

    private static final class Stopped extends BaseEvent implements VoicechatServerStoppedEvent {
    }

    private static final class MicEvent extends BaseEvent implements MicrophonePacketEvent {
        private final MicPacket packet;
        private final Connection sender;

        MicEvent(MicPacket packet, Connection sender) {
            this.packet = packet;
            this.sender = sender;
        }

        @Override public MicrophonePacket getPacket() { return packet; }
        @Override public VoicechatConnection getSenderConnection() { return sender; }
    }
}
