// Stand-in for Minecraft's RegistryFriendlyByteBuf: the buffer payload codecs are written for (the unit codecs here write nothing).
package net.minecraft.network;

public class RegistryFriendlyByteBuf {
}
