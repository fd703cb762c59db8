// Stand-in for Minecraft's Model: a ModelPart tree plus the render type used for a texture.
package net.minecraft.client.model;

import java.util.List;
import java.util.function.Function;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

public abstract class Model<S> {
    protected final ModelPart root;
    protected final Function<Identifier, RenderType> renderType;
    private final List<ModelPart> allParts;

    public Model(ModelPart root, Function<Identifier, RenderType> renderType) {
        this.root = root;
        this.renderType = renderType;
        this.allParts = root.getAllParts();
    }

    public final RenderType renderType(Identifier texture) {
        return renderType.apply(texture);
    }

    public ModelPart root() {
        return root;
    }

    /** Puts every part back to its baked pose; subclasses add the animation. */
    public void setupAnim(S state) {
        for (ModelPart part : allParts) {
            part.resetPose();
        }
    }
}
