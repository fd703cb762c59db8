/*
 * Defines a network payload with no data fields, registered under the "crucifix_activation" id.
 * Its unit codec writes no bytes and always decodes to the shared INSTANCE, so the packet acts
 * only as a signal.
 */
package com.melnevan.network;

import com.melnevan.MelneVan;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record CrucifixActivationPayload() implements CustomPacketPayload {
    public static final CrucifixActivationPayload INSTANCE = new CrucifixActivationPayload();
    public static final Type<CrucifixActivationPayload> TYPE = new Type<>(MelneVan.id("crucifix_activation"));
    public static final StreamCodec<RegistryFriendlyByteBuf, CrucifixActivationPayload> CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
