/*
 * Builds a player-shaped humanoid mesh with extra bone parts (jaw, ribs, spine, shoulder bones,
 * shin bones) and poses it each frame from a MelneVanRenderState. The constructor's flag selects
 * one of two passes. The skin pass draws the normal body and its overlay layers, which peel off in
 * a fixed order as transformation progress rises. The anatomy pass hides the base cubes and
 * overlays and shows the bones as they grow in. setupAnim sets visibility, then runs one mode
 * animation, then the shared twisted posture, then purification convulsions, each adding onto the
 * same part fields in that order.
 */
package com.melnevan.client.model;

import com.melnevan.MelneVan;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.util.Mth;

public final class MelneVanModel extends HumanoidModel<MelneVanRenderState> {
    /**
     * Separate layer ids for the wide-arm and slim-arm variants of the mesh that createBodyLayer
     * builds.
     */
    public static final ModelLayerLocation WIDE_LAYER = new ModelLayerLocation(MelneVan.id("borrowed_echo_wide"), "main");
    public static final ModelLayerLocation SLIM_LAYER = new ModelLayerLocation(MelneVan.id("borrowed_echo_slim"), "main");

    private final ModelPart jacket;
    private final ModelPart leftSleeve;
    private final ModelPart rightSleeve;
    private final ModelPart leftPants;
    private final ModelPart rightPants;
    private final ModelPart jaw;
    private final ModelPart ribs;
    private final ModelPart spine;
    private final ModelPart leftShoulderBones;
    private final ModelPart rightShoulderBones;
    private final ModelPart leftShinBone;
    private final ModelPart rightShinBone;
    /**
     * When true, the six base parts keep skipDraw set, so only their bone children render;
     * skipDraw skips a part's own cubes but still renders its children.
     */
    private final boolean anatomyOnly;

    public MelneVanModel(ModelPart root) {
        this(root, false);
    }

    public MelneVanModel(ModelPart root, boolean anatomyOnly) {
        // Every part is drawn with the translucent entity render type.
        super(root, RenderTypes::entityTranslucent);
        this.anatomyOnly = anatomyOnly;
        // Each name must exist in the baked layer: the bone names come from createBodyLayer, and
        // the overlay names come from PlayerModel.createMesh.
        this.jacket = this.body.getChild("jacket");
        this.leftSleeve = this.leftArm.getChild("left_sleeve");
        this.rightSleeve = this.rightArm.getChild("right_sleeve");
        this.leftPants = this.leftLeg.getChild("left_pants");
        this.rightPants = this.rightLeg.getChild("right_pants");
        this.jaw = this.head.getChild("broken_jaw");
        this.ribs = this.body.getChild("splintered_ribs");
        this.spine = this.body.getChild("exposed_spine");
        this.leftShoulderBones = this.leftArm.getChild("shoulder_bones");
        this.rightShoulderBones = this.rightArm.getChild("shoulder_bones");
        this.leftShinBone = this.leftLeg.getChild("shin_bone");
        this.rightShinBone = this.rightLeg.getChild("shin_bone");
    }

    /**
     * Starts from the player mesh for the given arm width and attaches the bones as children of
     * head, body and limbs, so each bone follows its parent's rotation.
     */
    public static LayerDefinition createBodyLayer(boolean slim) {
        MeshDefinition mesh = PlayerModel.createMesh(CubeDeformation.NONE, slim);
        PartDefinition root = mesh.getRoot();
        PartDefinition head = root.getChild("head");
        PartDefinition body = root.getChild("body");
        PartDefinition leftArm = root.getChild("left_arm");
        PartDefinition rightArm = root.getChild("right_arm");
        PartDefinition leftLeg = root.getChild("left_leg");
        PartDefinition rightLeg = root.getChild("right_leg");

        // A slab across the front of the face (z -5) with three 1-wide strips of lengths 3, 4 and
        // 2 hanging from it, tilted down 0.18 rad.
        head.addOrReplaceChild("broken_jaw", CubeListBuilder.create()
            .texOffs(0, 48).addBox(-4.0F, -1.0F, -5.0F, 8.0F, 3.0F, 4.0F)
            .texOffs(32, 48).addBox(-3.0F, 1.5F, -5.35F, 1.0F, 3.0F, 1.0F)
            .texOffs(36, 48).addBox(0.0F, 1.5F, -5.35F, 1.0F, 4.0F, 1.0F)
            .texOffs(40, 48).addBox(2.0F, 1.5F, -5.35F, 1.0F, 2.0F, 1.0F),
            PartPose.offsetAndRotation(0.0F, -0.5F, 0.0F, 0.18F, 0.0F, -0.05F));

        // Four bars that narrow downward at y 1, 3.5, 6 and 8.5 sit just in front of the torso,
        // crossed by one 10.5-tall central bar and tilted 0.07 rad.
        body.addOrReplaceChild("splintered_ribs", CubeListBuilder.create()
            .texOffs(0, 54).addBox(-4.35F, 1.0F, -2.75F, 8.7F, 0.75F, 0.8F)
            .texOffs(0, 56).addBox(-4.0F, 3.5F, -2.9F, 8.0F, 0.75F, 0.8F)
            .texOffs(0, 58).addBox(-3.65F, 6.0F, -2.8F, 7.3F, 0.75F, 0.8F)
            .texOffs(0, 60).addBox(-3.2F, 8.5F, -2.65F, 6.4F, 0.75F, 0.8F)
            .texOffs(28, 50).addBox(-0.45F, 0.5F, -3.05F, 0.9F, 10.5F, 0.8F),
            PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.07F));

        // A 14-tall column behind the torso (z 2 onward) with cross pieces at y 2, 6 and 10.
        body.addOrReplaceChild("exposed_spine", CubeListBuilder.create()
            .texOffs(48, 32).addBox(-0.55F, -1.0F, 2.0F, 1.1F, 14.0F, 1.0F)
            .texOffs(32, 0).addBox(-1.25F, 2.0F, 2.25F, 2.5F, 0.8F, 1.9F)
            .texOffs(32, 4).addBox(-1.2F, 6.0F, 2.25F, 2.4F, 0.8F, 2.2F)
            .texOffs(32, 8).addBox(-1.1F, 10.0F, 2.15F, 2.2F, 0.8F, 1.8F),
            PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, -0.08F, 0.0F, 0.0F));

        // slim is passed through so the bone offsets fit the narrower arm.
        addShoulderBones(leftArm, true, slim);
        addShoulderBones(rightArm, false, slim);
        // The two shin bones differ in x, length and angle, so the legs are not mirror images.
        leftLeg.addOrReplaceChild("shin_bone", CubeListBuilder.create()
            .texOffs(48, 52).addBox(1.2F, 4.0F, -2.8F, 1.2F, 9.0F, 1.2F),
            PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, -0.15F, 0.0F, 0.18F));
        rightLeg.addOrReplaceChild("shin_bone", CubeListBuilder.create()
            .texOffs(48, 52).addBox(-2.4F, 3.0F, -2.8F, 1.2F, 10.0F, 1.2F),
            PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.2F, 0.0F, -0.22F));

        // Texture size 64 by 64, the player skin layout.
        return LayerDefinition.create(mesh, 64, 64);
    }

    /**
     * Right-side offsets mirror the left about x = 0 for each width: wide left upperX 1.0 spans
     * 1..2, right -2.0 spans -2..-1; slim shoulder 0.35 with width 1.7 spans 0.35..2.05, right
     * -2.05 spans -2.05..-0.35.
     */
    private static void addShoulderBones(PartDefinition arm, boolean left, boolean slim) {
        // Negates the y and z rotations so the right arm's tilt mirrors the left.
        float sign = left ? 1.0F : -1.0F;
        float upperX = left ? (slim ? 0.55F : 1.0F) : (slim ? -1.55F : -2.0F);
        float lowerX = left ? (slim ? 0.7F : 1.2F) : (slim ? -1.7F : -2.2F);
        float shoulderX = left ? (slim ? 0.35F : 0.6F) : (slim ? -2.05F : -2.6F);
        float shoulderWidth = slim ? 1.7F : 2.0F;
        arm.addOrReplaceChild("shoulder_bones", CubeListBuilder.create()
            .texOffs(32, 12).addBox(upperX, -1.5F, -0.65F, 1.0F, 8.5F, 1.0F)
            .texOffs(36, 12).addBox(lowerX, 6.0F, -0.85F, 1.0F, 6.5F, 1.0F)
            .texOffs(40, 12).addBox(shoulderX, -2.1F, -0.25F, shoulderWidth, 1.0F, 1.0F),
            PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.15F, sign * 0.12F, sign * -0.45F));
    }

    @Override
    public void setupAnim(MelneVanRenderState state) {
        // super.setupAnim restores the baked pose before applying walk and look, so the += and -=
        // offsets below are per-frame deltas that do not build up across frames.
        super.setupAnim(state);
        boolean trueForm = state.trueForm;
        boolean transforming = state.transforming;
        boolean brokenHead = state.brokenHead;
        // Transforming takes precedence over trueForm: while transforming the clamped value is
        // used, otherwise true form gives 1 and anything else 0.
        float progress = transforming ? Mth.clamp(state.transformationProgress, 0.0F, 1.0F) : trueForm ? 1.0F : 0.0F;
        // Set every frame in both passes, so the base body cubes render only in the skin pass.
        this.head.skipDraw = this.anatomyOnly;
        this.body.skipDraw = this.anatomyOnly;
        this.leftArm.skipDraw = this.anatomyOnly;
        this.rightArm.skipDraw = this.anatomyOnly;
        this.leftLeg.skipDraw = this.anatomyOnly;
        this.rightLeg.skipDraw = this.anatomyOnly;

        if (this.anatomyOnly) {
            this.hat.visible = false;
            this.jacket.visible = false;
            this.leftSleeve.visible = false;
            this.rightSleeve.visible = false;
            this.leftPants.visible = false;
            this.rightPants.visible = false;
            // A bone shows once its reveal passes 0.03; for ribs, reveal(progress, 0.45) reaches
            // 0.03 at about progress 0.466, and 1 at 0.61.
            this.jaw.visible = brokenHead || trueForm || reveal(progress, 0.82F) > 0.03F;
            // A broken head hides every bone except the jaw.
            this.ribs.visible = !brokenHead && (trueForm || reveal(progress, 0.45F) > 0.03F);
            this.spine.visible = !brokenHead && (trueForm || reveal(progress, 0.36F) > 0.03F);
            this.leftShoulderBones.visible = !brokenHead && (trueForm || reveal(progress, 0.54F) > 0.03F);
            this.rightShoulderBones.visible = !brokenHead && (trueForm || reveal(progress, 0.62F) > 0.03F);
            this.leftShinBone.visible = !brokenHead && (trueForm || reveal(progress, 0.70F) > 0.03F);
            this.rightShinBone.visible = !brokenHead && (trueForm || reveal(progress, 0.76F) > 0.03F);

            // The broken-head pose replaces the growth animation; the other bones are hidden in
            // that case.
            if (brokenHead) {
                animateBrokenHead(state);
            } else {
                animateEmergingAnatomy(state, progress);
            }
        } else {
            // The skin pass never draws bones.
            this.jaw.visible = false;
            this.ribs.visible = false;
            this.spine.visible = false;
            this.leftShoulderBones.visible = false;
            this.rightShoulderBones.visible = false;
            this.leftShinBone.visible = false;
            this.rightShinBone.visible = false;
            // Overlays drop off at increasing progress: hat 0.24, jacket 0.40, sleeves 0.52 and
            // 0.60, pants 0.70 and 0.78; true form hides them all, and the idle disguise shows
            // them all.
            this.hat.visible = !trueForm && (!transforming || progress < 0.24F);
            this.jacket.visible = !trueForm && (!transforming || progress < 0.40F);
            this.leftSleeve.visible = !trueForm && (!transforming || progress < 0.52F);
            this.rightSleeve.visible = !trueForm && (!transforming || progress < 0.60F);
            this.leftPants.visible = !trueForm && (!transforming || progress < 0.70F);
            this.rightPants.visible = !trueForm && (!transforming || progress < 0.78F);

            // Only one of these runs, in this priority; the glitch runs only when not
            // transforming, not broken, not true form and not pacified.
            if (transforming) {
                animateSkinRupture(state, progress);
            } else if (brokenHead) {
                animateBrokenHead(state);
            } else if (!trueForm && !state.pacified) {
                animateGlitchedDisguise(state);
            }
        }

        // Runs in both passes, so the bones stay attached to the same twisted limbs.
        if (trueForm || transforming) {
            // During transformation the posture eases in over the last 30% of progress: at 0.85, t
            // is 0.5 and settled is 0.5.
            float settled = trueForm ? 1.0F : smoothStep(0.70F, 1.0F, progress);
            // Slow sine of amplitude 0.045 rad that adds to or subtracts from a few joints so the
            // posture never fully stills.
            float twitch = Mth.sin(state.ageInTicks * 0.73F) * 0.045F;
            this.head.zRot += (0.23F + twitch) * settled;
            this.head.xRot -= 0.12F * settled;
            this.body.xRot += 0.15F * settled;
            this.body.zRot -= 0.09F * settled;
            this.leftArm.zRot -= (0.48F + twitch) * settled;
            this.leftArm.xRot -= 0.28F * settled;
            this.rightArm.zRot += (0.31F - twitch) * settled;
            this.rightArm.xRot += 0.18F * settled;
            this.leftLeg.zRot += 0.13F * settled;
            this.rightLeg.zRot -= 0.18F * settled;
        }

        // Applied last, on top of whatever pose the earlier steps produced.
        if (state.purifying || state.banished) {
            animatePurification(state);
        }
    }

    private void animatePurification(MelneVanRenderState state) {
        float progress = Mth.clamp(state.purificationProgress, 0.0F, 1.0F);
        // Banished holds full strength; otherwise the rise and fall peaks mid-way and leaves a
        // residue: p 0 gives 0, p 0.5 gives 1.025, p 1 gives 0.35.
        float strength = state.banished ? 1.0F : Mth.sin(progress * Mth.PI) * 0.85F + progress * 0.35F;
        // The sign of a fast sine gives a square wave of +1 or -1, so these offsets jump between
        // sides instead of gliding.
        float hardTwitch = Mth.sin(state.ageInTicks * 8.8F) >= 0.0F ? 1.0F : -1.0F;
        float convulsion = Mth.sin(state.ageInTicks * 3.7F) * strength;

        this.head.x += hardTwitch * 0.72F * strength;
        this.head.y -= Math.abs(convulsion) * 0.9F;
        this.head.xRot -= convulsion * 0.32F;
        this.head.zRot += hardTwitch * 0.22F * strength;

        this.body.x += Mth.sin(state.ageInTicks * 5.2F) * 0.38F * strength;
        this.body.xRot += Math.abs(convulsion) * 0.18F;
        this.body.zRot -= convulsion * 0.34F;

        this.leftArm.xRot -= hardTwitch * 0.36F * strength;
        this.leftArm.zRot -= 0.48F * strength + convulsion * 0.22F;
        this.rightArm.xRot += hardTwitch * 0.31F * strength;
        this.rightArm.zRot += 0.44F * strength - convulsion * 0.20F;
        this.leftLeg.zRot += convulsion * 0.18F;
        this.rightLeg.zRot -= convulsion * 0.21F;
    }

    private void animateGlitchedDisguise(MelneVanRenderState state) {
        float time = state.ageInTicks;
        // Walk speed damps the head's side shift: speed 0 gives weight 1, speed 0.2 gives 0.64,
        // and any speed of 0.4 or more gives the floor of 0.28.
        float idleWeight = 1.0F - Mth.clamp(state.walkAnimationSpeed * 1.8F, 0.0F, 0.72F);
        // Square wave of +1 or -1 that adds snapping steps to the smooth jitter.
        float hardTick = Mth.sin(time * 8.7F) >= 0.0F ? 1.0F : -1.0F;
        float jitter = Mth.sin(time * 5.6F) * 0.055F + hardTick * 0.022F;
        float gaitFault = Mth.sin(time * 2.9F + 1.3F) * 0.08F;

        this.head.x += hardTick * 0.22F * idleWeight;
        this.head.y += Mth.sin(time * 11.0F) * 0.18F;
        this.head.xRot += jitter * 1.5F;
        this.head.yRot -= gaitFault;
        this.head.zRot += Mth.sin(time * 7.4F) * 0.065F + hardTick * 0.035F;

        this.body.x += Mth.sin(time * 6.2F + 0.4F) * 0.13F;
        this.body.zRot -= jitter * 0.8F;
        this.leftArm.xRot += gaitFault + hardTick * 0.04F;
        this.rightArm.xRot -= gaitFault * 0.7F;
        this.leftArm.zRot -= Mth.sin(time * 9.1F) * 0.045F;
        this.rightArm.zRot += Mth.sin(time * 8.3F + 0.9F) * 0.050F;
        this.leftLeg.xRot += Mth.sin(time * 4.7F) * 0.035F;
        this.rightLeg.xRot -= Mth.sin(time * 5.1F + 0.6F) * 0.040F;
    }

    private void animateBrokenHead(MelneVanRenderState state) {
        float progress = Mth.clamp(state.headSnapProgress, 0.0F, 1.0F);
        // Three eased windows over progress: a drop and nod, then a sideways turn, then a hard
        // tilt, each finishing before the next begins.
        float firstSnap = smoothStep(0.03F, 0.34F, progress);
        float secondSnap = smoothStep(0.38F, 0.68F, progress);
        float finalSnap = smoothStep(0.70F, 1.0F, progress);
        // One sine hump peaking at progress 0.25 and zero from 0.5 onward, giving a brief
        // overshoot as the head first snaps.
        float impact = Mth.sin(Math.min(1.0F, progress * 2.0F) * Mth.PI);
        // Tremor amplitude grows from 0.035 to 0.09 rad as the final snap completes.
        float tremor = Mth.sin(state.ageInTicks * 10.5F) * (0.035F + 0.055F * finalSnap);

        this.head.x += 0.70F * secondSnap + tremor * 3.0F;
        this.head.y -= 0.90F * firstSnap;
        this.head.xRot -= 0.72F * firstSnap;
        this.head.yRot += 0.58F * secondSnap;
        this.head.zRot += 1.18F * finalSnap + 0.25F * impact + tremor;

        // The jaw shows in the anatomy pass only; the skin pass never draws the bones.
        this.jaw.visible = this.anatomyOnly;
        // The jaw grows in and hinges open between progress 0.12 and 0.48, starting shifted 2.2
        // forward and 0.4 up.
        float jawAmount = smoothStep(0.12F, 0.48F, progress);
        growPart(this.jaw, jawAmount, 0.0F, -0.4F, 2.2F);
        this.jaw.xRot += 1.10F * jawAmount + tremor * 2.0F;
        this.jaw.zRot -= 0.34F * finalSnap;
    }

    private void animateSkinRupture(MelneVanRenderState state, float progress) {
        // Zero at the start and end with a peak of 1 at progress 0.5, so the limb distortion is
        // temporary while the overlay drift below, scaled by progress itself, keeps growing until
        // each overlay is hidden.
        float burst = Mth.sin(progress * Mth.PI);
        float convulsion = Mth.sin(state.ageInTicks * 2.65F) * burst;
        float secondary = Mth.sin(state.ageInTicks * 4.9F + 0.8F) * burst;

        this.head.y -= 1.8F * burst;
        this.head.x += 0.65F * convulsion;
        this.head.zRot += 0.72F * burst + 0.11F * secondary;
        this.head.xRot -= 0.42F * burst;
        this.body.y += 0.80F * burst;
        this.body.zRot -= 0.28F * convulsion;
        this.body.xRot += 0.34F * burst;

        this.leftArm.x += 4.8F * burst;
        this.leftArm.y -= 1.4F * burst;
        this.leftArm.zRot -= 1.22F * burst + 0.12F * convulsion;
        this.leftArm.xRot -= 0.62F * burst;
        this.rightArm.x -= 4.5F * burst;
        this.rightArm.y += 0.70F * burst;
        this.rightArm.zRot += 1.08F * burst - 0.13F * secondary;
        this.rightArm.xRot += 0.48F * burst;
        this.leftLeg.x += 2.0F * burst;
        this.leftLeg.zRot += 0.52F * burst + 0.08F * secondary;
        this.rightLeg.x -= 2.3F * burst;
        this.rightLeg.zRot -= 0.58F * burst - 0.08F * convulsion;

        // The overlay pieces move outward and forward and twist as their visibility thresholds
        // approach.
        this.hat.y -= 4.0F * progress;
        this.hat.z -= 2.2F * progress;
        this.hat.xRot -= 0.75F * progress;
        this.jacket.z -= 4.2F * progress;
        this.jacket.x += 1.10F * convulsion;
        this.jacket.yRot += 0.50F * progress;
        this.leftSleeve.x += 4.8F * progress;
        this.leftSleeve.z -= 2.4F * progress;
        this.leftSleeve.zRot -= 0.65F * progress;
        this.rightSleeve.x -= 4.8F * progress;
        this.rightSleeve.z -= 2.2F * progress;
        this.rightSleeve.zRot += 0.72F * progress;
        this.leftPants.x += 2.8F * progress;
        this.leftPants.z -= 1.8F * progress;
        this.leftPants.zRot += 0.42F * progress;
        this.rightPants.x -= 3.0F * progress;
        this.rightPants.z -= 2.0F * progress;
        this.rightPants.zRot -= 0.48F * progress;
    }

    private void animateEmergingAnatomy(MelneVanRenderState state, float progress) {
        float pulse = Mth.sin(state.ageInTicks * 3.35F) * 0.09F;
        // Each bone grows at its own threshold, in the same order the visibility checks use:
        // spine, ribs, shoulders, shins, then jaw.
        growTorsoPart(this.spine, reveal(progress, 0.36F), -1.2F);
        growTorsoPart(this.ribs, reveal(progress, 0.45F), 1.15F);
        growPart(this.leftShoulderBones, reveal(progress, 0.54F), -0.7F, 0.6F, 0.45F);
        growPart(this.rightShoulderBones, reveal(progress, 0.62F), 0.7F, -0.5F, 0.45F);
        growPart(this.leftShinBone, reveal(progress, 0.70F), -0.5F, -0.5F, 0.70F);
        growPart(this.rightShinBone, reveal(progress, 0.76F), 0.5F, 0.5F, 0.70F);

        float jawReveal = reveal(progress, 0.82F);
        growPart(this.jaw, jawReveal, 0.0F, -0.8F, 2.3F);
        // sin(reveal times pi) opens the jaw mid-reveal and closes it again once fully grown.
        this.jaw.xRot += Mth.sin(jawReveal * Mth.PI) * 1.05F;
        // The small sway is weighted by reveal, so a bone that is just starting to grow barely
        // moves.
        this.jaw.zRot += pulse * jawReveal;
        this.ribs.zRot += pulse * reveal(progress, 0.45F);
        this.spine.yRot -= pulse * reveal(progress, 0.36F);
    }

    private static void growPart(ModelPart part, float amount, float hiddenX, float hiddenY, float hiddenZ) {
        // Scale runs from 0.02 to 1 while the offset shrinks to 0; amount 0.5 gives scale 0.51 and
        // half the offset. Scale is set outright, but the offset is added onto the current
        // position.
        float scale = 0.02F + 0.98F * amount;
        part.xScale = scale;
        part.yScale = scale;
        part.zScale = scale;
        part.x += hiddenX * (1.0F - amount);
        part.y += hiddenY * (1.0F - amount);
        part.z += hiddenZ * (1.0F - amount);
    }

    private static void growTorsoPart(ModelPart part, float amount, float hiddenZ) {
        // Height starts at 0.24 but width and depth at 0.06, so a torso part begins as a thin
        // line; the z offset starts it sunk toward the torso's centre (ribs +1.15, spine -1.2).
        part.xScale = 0.06F + 0.94F * amount;
        part.yScale = 0.24F + 0.76F * amount;
        part.zScale = 0.06F + 0.94F * amount;
        part.z += hiddenZ * (1.0F - amount);
    }

    private static float reveal(float progress, float threshold) {
        // A window 0.16 wide, capped at 1: threshold 0.36 gives 0.36 to 0.52, and threshold 0.82
        // gives 0.82 to 0.98.
        return smoothStep(threshold, Math.min(1.0F, threshold + 0.16F), progress);
    }

    private static float smoothStep(float start, float end, float value) {
        // Cubic ease 3t² - 2t³ on the clamped fraction: t 0.25 gives about 0.156, t 0.5 gives 0.5,
        // and values outside the range give 0 or 1.
        float t = Mth.clamp((value - start) / (end - start), 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }
}
