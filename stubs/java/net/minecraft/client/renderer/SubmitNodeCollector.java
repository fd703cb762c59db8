// Stand-in for Minecraft's SubmitNodeCollector: records every model, name tag and shadow submitted
// in a frame (with the parts that would be drawn) instead of rasterising them.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class SubmitNodeCollector {
    /** A part whose own boxes are drawn, with its z rotation at submit time; path like "left_arm/left_sleeve". */
    public record DrawnPart(String path, float zRot) {
        public String name() {
            return path.substring(path.lastIndexOf('/') + 1);
        }
    }

    public record ModelSubmit(Model<?> model, RenderType renderType, List<DrawnPart> parts) {
        public Identifier texture() {
            return renderType.texture();
        }

        /** True if a part with this name or path is drawn. */
        public boolean draws(String nameOrPath) {
            return parts.stream().anyMatch(p -> p.path().equals(nameOrPath) || p.name().equals(nameOrPath));
        }
    }

    public record NameTagSubmit(Component text) {
    }

    public record ShadowSubmit(EntityRenderState state) {
    }

    private final List<Object> submits = new ArrayList<>();

    public void submitModel(Model<?> model, RenderType renderType) {
        List<DrawnPart> parts = new ArrayList<>();
        collect(model.root(), "", parts);
        submits.add(new ModelSubmit(model, renderType, List.copyOf(parts)));
    }

    private static void collect(ModelPart part, String path, List<DrawnPart> out) {
        if (!part.visible) {
            return;
        }
        if (!part.isEmpty() && !part.skipDraw) {
            out.add(new DrawnPart(path, part.zRot));
        }
        part.children().forEach((name, child) -> collect(child, path.isEmpty() ? name : path + "/" + name, out));
    }

    public void submitNameTag(Component text) {
        submits.add(new NameTagSubmit(text));
    }

    public void submitShadow(EntityRenderState state) {
        submits.add(new ShadowSubmit(state));
    }

    private <T> List<T> submits(Class<T> kind) {
        return submits.stream().filter(kind::isInstance).map(kind::cast).toList();
    }

    public List<ModelSubmit> models() {
        return submits(ModelSubmit.class);
    }

    public List<NameTagSubmit> nameTags() {
        return submits(NameTagSubmit.class);
    }

    public List<ShadowSubmit> shadows() {
        return submits(ShadowSubmit.class);
    }
}
