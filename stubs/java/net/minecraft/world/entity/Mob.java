// Stand-in for Minecraft's Mob: navigation plus move/look/jump controls run each server tick, melee
// attacks for ATTACK_DAMAGE, leashing, persistence and player interaction.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    protected PathNavigation navigation;
    protected MoveControl moveControl;
    protected LookControl lookControl;
    protected JumpControl jumpControl;
    protected int xpReward;
    private Entity leashHolder;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.lookControl = new LookControl(this);
        this.moveControl = new MoveControl(this);
        this.jumpControl = new JumpControl(this);
        this.navigation = createNavigation(level);
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0D);
    }

    protected PathNavigation createNavigation(Level level) {
        return new GroundPathNavigation(this, level);
    }

    public PathNavigation getNavigation() { return navigation; }
    public MoveControl getMoveControl() { return moveControl; }
    public LookControl getLookControl() { return lookControl; }
    public JumpControl getJumpControl() { return jumpControl; }
    /**
     * An empty body here; Minecraft's Mob marks the mob persistent so that it never despawns.
     */
    public void setPersistenceRequired() { }

    @Override
    public void setSpeed(float speed) {
        super.setSpeed(speed);
        setZza(speed);
    }

    /**
     * Only navigation and the three controls tick here; Minecraft's Mob also runs its sensing and
     * its goal and target selectors in this step.
     */
    @Override
    protected void serverAiStep() {
        tickLeash();
        navigation.tick();
        moveControl.tick();
        lookControl.tick();
        jumpControl.tick();
    }

    /** Hits the target for ATTACK_DAMAGE with a mob-attack damage source. */
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // Deals only the ATTACK_DAMAGE value; Minecraft's version also applies knockback and
        // weapon enchantment effects.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        return target.hurtServer(level, DamageSource.mobAttack(this), damage);
    }

    /** What a player's use-click on this mob does: a lead in hand leashes it when canBeLeashed allows. */
    public final InteractionResult interact(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        if (held.is(Items.LEAD) && canBeLeashed()) {
            setLeashedTo(player, true);
            held.shrink(1);
            return InteractionResult.SUCCESS;
        }
        return mobInteract(player, hand);
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    // ---- leash (a lead to a holder; pulled toward it when more than 6 blocks away)
    public boolean canBeLeashed() { return true; }
    public boolean isLeashed() { return leashHolder != null; }
    /**
     * The broadcast flag is ignored; in Minecraft it sends the new leash state to clients.
     */
    public void setLeashedTo(Entity holder, boolean broadcast) { leashHolder = holder; }
    /**
     * Only clears the holder; Minecraft drops a lead item when a mob is unleashed.
     */
    public void dropLeash() { leashHolder = null; }

    private void tickLeash() {
        if (leashHolder == null) return;
        if (!leashHolder.isAlive() || leashHolder.level() != level()) {
            dropLeash();
        } else if (distanceTo(leashHolder) > 6.0F) {
            navigation.moveTo(leashHolder, 1.0D);
        }
    }
}
