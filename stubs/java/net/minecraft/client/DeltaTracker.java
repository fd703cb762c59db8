// Stand-in for Minecraft's DeltaTracker: how far the frame is between two ticks.
package net.minecraft.client;

public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);

    static DeltaTracker fixed(float partialTick) {
        return runsNormally -> partialTick;
    }
}
