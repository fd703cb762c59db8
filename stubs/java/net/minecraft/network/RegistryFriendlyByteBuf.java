// Stand-in for Minecraft's RegistryFriendlyByteBuf: a growable byte buffer that codecs write to and read from.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class RegistryFriendlyByteBuf {
    private byte[] bytes = new byte[16];
    private int writeIndex, readIndex;

    public RegistryFriendlyByteBuf writeByte(int b) {
        if (writeIndex == bytes.length) bytes = Arrays.copyOf(bytes, bytes.length * 2);
        bytes[writeIndex++] = (byte) b;
        return this;
    }

    public byte readByte() {
        if (readIndex >= writeIndex) throw new IndexOutOfBoundsException("No readable bytes left");
        return bytes[readIndex++];
    }

    public RegistryFriendlyByteBuf writeInt(int v) {
        for (int shift = 24; shift >= 0; shift -= 8) writeByte(v >>> shift);
        return this;
    }

    public int readInt() {
        int v = 0;
        for (int i = 0; i < 4; i++) v = (v << 8) | (readByte() & 0xFF);
        return v;
    }

    public RegistryFriendlyByteBuf writeUtf(String s) {
        byte[] data = s.getBytes(StandardCharsets.UTF_8);
        writeInt(data.length);
        for (byte b : data) writeByte(b);
        return this;
    }

    public String readUtf() {
        byte[] data = new byte[readInt()];
        for (int i = 0; i < data.length; i++) data[i] = readByte();
        return new String(data, StandardCharsets.UTF_8);
    }

    public int readableBytes() {
        return writeIndex - readIndex;
    }
}
