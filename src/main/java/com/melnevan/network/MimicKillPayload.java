/*
 * Defines a data-free network payload with the "mimic_kill" id. Its unit codec writes nothing and
 * decodes every packet to the single shared INSTANCE, so receiving it is the whole message.
 */
package com.melnevan.network;

import com.melnevan.MelneVan;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record MimicKillPayload() implements CustomPacketPayload {
    public static final MimicKillPayload INSTANCE = new MimicKillPayload();
    public static final Type<MimicKillPayload> TYPE = new Type<>(MelneVan.id("mimic_kill"));
    public static final StreamCodec<RegistryFriendlyByteBuf, MimicKillPayload> CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
