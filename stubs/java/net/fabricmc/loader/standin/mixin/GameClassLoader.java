// Stand-in for Fabric Loader's Knot class loader: defines the game's classes (the Minecraft
// stand-ins, the mod, Xaero) itself and passes their bytes through the real Mixin transformer, so
// the mod's mixins are applied as their targets load. Libraries and this glue stay with the parent.
package net.fabricmc.loader.standin.mixin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class GameClassLoader extends ClassLoader {
    private static final List<String> PARENT_FIRST = List.of("java.", "javax.", "jdk.", "sun.", "com.sun.",
        "org.spongepowered.", "org.objectweb.", "com.google.", "org.slf4j.", "org.junit.", "org.opentest4j.",
        "org.apiguardian.", "org.apache.", "org.codehaus.", "org.joml.", "io.github.jaredmdobson.",
        "net.fabricmc.loader.standin.mixin.", "com.melnevan.mixin.");

    static {
        registerAsParallelCapable();
    }

    private volatile IMixinTransformer transformer;
    private boolean booting;

    public GameClassLoader(ClassLoader parent) {
        super(parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (PARENT_FIRST.stream().anyMatch(name::startsWith)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                byte[] bytes = readClass(name);
                if (bytes == null) {
                    return super.loadClass(name, resolve);
                }
                IMixinTransformer mixins = transformer();
                if (mixins != null) {
                    // Only Mixin changes the bytes here; Knot also applies access wideners and
                    // strips members marked for the other environment before it defines a class.
                    bytes = mixins.transformClassBytes(name, name, bytes);
                }
                loaded = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) {
                resolveClass(loaded);
            }
            return loaded;
        }
    }

    static byte[] readClass(String name) {
        try (InputStream in = GameClassLoader.class.getClassLoader()
                .getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    /** Starts Mixin on the first game class: reads the configs fabric.mod.json names and enters DEFAULT. */
    private synchronized IMixinTransformer transformer() {
        if (transformer != null || booting) {
            return transformer;
        }
        booting = true;
        System.setProperty("mixin.service", MixinServiceStandin.class.getName());
        MixinBootstrap.init();
        // The side is always client here, while Fabric Loader sets it from whether the game runs
        // as a client or a dedicated server.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (String config : mixinConfigs()) {
            Mixins.addConfiguration(config);
        }
        MixinServiceStandin service = (MixinServiceStandin) MixinService.getService();
        service.enterDefaultPhase();
        transformer = service.createTransformer();
        return transformer;
    }

    private static List<String> mixinConfigs() {
        try (InputStream in = GameClassLoader.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            if (in == null) {
                return List.of();
            }
            JsonElement mixins = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                .getAsJsonObject().get("mixins");
            return mixins == null ? List.of()
                : mixins.getAsJsonArray().asList().stream().map(JsonElement::getAsString).toList();
        } catch (IOException e) {
            throw new IllegalStateException("fabric.mod.json unreadable", e);
        }
    }
}
