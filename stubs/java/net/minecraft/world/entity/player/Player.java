// Stand-in for Minecraft's Player: a living entity with a game profile, an inventory whose selected
// hotbar slot is the main hand, melee attacks and use-clicks on mobs.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import com.mojang.authlib.GameProfile;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory;

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.inventory = new Inventory();
        setUUID(gameProfile.id());
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0D).add(Attributes.MOVEMENT_SPEED, 0.1D);
    }

    public GameProfile getGameProfile() { return gameProfile; }
    public Inventory getInventory() { return inventory; }
    /**
     * Fixed false here; in Minecraft both follow the player's game mode.
     */
    public boolean isSpectator() { return false; }
    public boolean isCreative() { return false; }

    @Override
    public Component getName() { return Component.literal(gameProfile.name()); }

    @Override
    public String describe() { return gameProfile.name(); }

    @Override
    protected boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        return isSpectator() || isCreative() || super.isInvulnerableTo(level, source);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelectedItem() : inventory.getOffhand();
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        inventory.setItem(hand == InteractionHand.MAIN_HAND ? inventory.getSelectedSlot() : Inventory.SLOT_OFFHAND, stack);
    }

    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }
    public ItemStack getOffhandItem() { return getItemInHand(InteractionHand.OFF_HAND); }

    /** A melee hit (left click) for this player's ATTACK_DAMAGE; true when the target took it. */
    public boolean attack(Entity target) {
        // Deals flat ATTACK_DAMAGE only; Minecraft's attack also applies cooldown, critical hits,
        // knockback and enchantment damage.
        swing(InteractionHand.MAIN_HAND, true);
        if (!(level() instanceof ServerLevel serverLevel) || isSpectator()) return false;
        return target.hurtServer(serverLevel, DamageSource.playerAttack(this),
                (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
    }

    /** A use-click on an entity with the given hand. */
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        // Non-mob targets pass here; Minecraft lets any entity, then the held item, handle the
        // click.
        if (isSpectator() || !(target instanceof Mob mob)) return InteractionResult.PASS;
        return mob.interact(this, hand);
    }
}
