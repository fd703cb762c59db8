// Stand-in for Minecraft's SubmitNodeCollector: records every model, name tag and shadow submitted
// in a frame (with the parts that would be drawn) instead of rasterising them.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class SubmitNodeCollector {
    /** A part whose own boxes are drawn, with its pose at submit time; path like "left_arm/left_sleeve". */
    public record DrawnPart(String path, float x, float y, float z, float xRot, float yRot, float zRot,
                            float xScale, float yScale, float zScale) {
        public String name() {
            return path.substring(path.lastIndexOf('/') + 1);
        }
    }

    public record ModelSubmit(Model<?> model, Object state, RenderType renderType, List<DrawnPart> parts,
                              int color, int order, double[] at) {
        public Identifier texture() {
            return renderType.texture();
        }

        /** True if a part with this name or path is drawn. */
        public boolean draws(String nameOrPath) {
            return parts.stream().anyMatch(p -> p.path().equals(nameOrPath) || p.name().equals(nameOrPath));
        }
    }

    public record NameTagSubmit(EntityRenderState state, Component text, double[] at) {
    }

    public record ShadowSubmit(EntityRenderState state, float radius, int pieces) {
    }

    private final List<Object> submits = new ArrayList<>();

    public <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType,
                                int lightCoords, int overlayCoords, int color, int order) {
        List<DrawnPart> parts = new ArrayList<>();
        collect(model.root(), "", parts);
        submits.add(new ModelSubmit(model, state, renderType, List.copyOf(parts), color, order, poseStack.translation()));
    }

    private static void collect(ModelPart part, String path, List<DrawnPart> out) {
        if (!part.visible) {
            return;
        }
        if (!part.isEmpty() && !part.skipDraw) {
            out.add(new DrawnPart(path, part.x, part.y, part.z, part.xRot, part.yRot, part.zRot,
                    part.xScale, part.yScale, part.zScale));
        }
        part.children().forEach((name, child) -> collect(child, path.isEmpty() ? name : path + "/" + name, out));
    }

    public void submitNameTag(PoseStack poseStack, EntityRenderState state, Component text) {
        submits.add(new NameTagSubmit(state, text, poseStack.translation()));
    }

    public void submitShadow(EntityRenderState state) {
        submits.add(new ShadowSubmit(state, state.shadowRadius, state.shadowPieces.size()));
    }

    public List<Object> submits() {
        return List.copyOf(submits);
    }

    public <T> List<T> submits(Class<T> kind) {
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
