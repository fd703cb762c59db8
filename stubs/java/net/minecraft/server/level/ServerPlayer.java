// Stand-in for Minecraft's ServerPlayer: a player on the server with its connection, permission
// level, game mode, drops, bed sleeping, recipes, system messages, death and respawn copying.
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.mojang.authlib.GameProfile;

import net.fabricmc.loader.standin.Output;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    public int permissionLevel;
    private GameType gameMode = GameType.SURVIVAL;
    private final Set<ResourceKey<Recipe<?>>> knownRecipes = new LinkedHashSet<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(server, this);
    }

    @Override
    public ServerLevel level() { return (ServerLevel) super.level(); }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, permissionLevel, getGameProfile().name());
    }

    // ---- game mode
    public boolean setGameMode(GameType mode) {
        if (mode == gameMode) return false;
        gameMode = mode;
        if (mode == GameType.SPECTATOR && isSleeping()) stopSleeping();
        return true;
    }

    @Override
    public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }

    @Override
    public boolean isCreative() { return gameMode == GameType.CREATIVE; }

    // ---- messages, recipes
    public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }

    public void sendSystemMessage(Component message, boolean overlay) {
        Output.line("[to " + getGameProfile().name() + "] " + message.getString());
    }

    /** Learns the recipes; returns how many were new. */
    public int awardRecipesByKey(List<ResourceKey<Recipe<?>>> recipes) {
        int added = 0;
        for (ResourceKey<Recipe<?>> key : recipes) if (knownRecipes.add(key)) added++;
        return added;
    }

    public Set<ResourceKey<Recipe<?>>> getKnownRecipes() { return knownRecipes; }

    // ---- drops
    /** Spawns the stack as an item entity thrown from the eyes; prints "<name> dropped <item> x<count>". */
    public ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3D, getZ(), stack);
        Vec3 look = getLookAngle();
        item.setDeltaMovement(throwRandomly
                ? new Vec3(getRandom().nextDouble() - 0.5D, 0.2D, getRandom().nextDouble() - 0.5D).scale(0.5D)
                : new Vec3(look.x * 0.3D, look.y * 0.3D + 0.1D, look.z * 0.3D));
        level().addFreshEntity(item);
        Output.line(getGameProfile().name() + " dropped " + stack.getItem() + " x" + stack.getCount());
        return item;
    }

    // ---- sleeping
    /** Lies down in the bed at pos; false when there is no bed there or the player is already asleep. */
    public boolean startSleepInBed(BlockPos pos) {
        if (isSleeping() || isSpectator() || !(level().getBlockState(pos).getBlock() instanceof BedBlock)) return false;
        startSleeping(pos);
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        getSleepingPos().ifPresent(bed -> {
            if (!(level().getBlockState(bed).getBlock() instanceof BedBlock)) stopSleeping();
        });
    }

    // ---- death and respawn
    /** Prints the death and drops the inventory; the player stays dead until PlayerList.respawn. */
    @Override
    public void die(DamageSource source) {
        if (dead) return;
        super.die(source);
        if (isSleeping()) stopSleeping();
        for (ItemStack stack : getInventory().removeAll()) drop(stack, true);
    }

    /** Called on the respawned player: copy-on-death attachments, game mode and recipes carry over.
     *  With keepEverything (not a death) the inventory, health and all attachments come too. */
    public void restoreFrom(ServerPlayer old, boolean keepEverything) {
        setId(old.getId());
        permissionLevel = old.permissionLevel;
        gameMode = old.gameMode;
        knownRecipes.addAll(old.knownRecipes);
        copyAttachmentsFrom(old, keepEverything);
        if (keepEverything) {
            getInventory().replaceWith(old.getInventory());
            setHealth(old.getHealth());
        }
    }
}
