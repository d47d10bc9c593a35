// Stand-in for Minecraft 1.20.1 (not the real game): a netty byte buffer with the game's packet encodings (varints, strings, NBT, ...).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.buffer.Unpooled;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * This wraps a netty ByteBuf and offers only these methods; the game's FriendlyByteBuf extends
 * ByteBuf itself.
 */
public class FriendlyByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }
    public FriendlyByteBuf() { this(Unpooled.buffer()); }

    public boolean release() { return source.release(); }
    public int readableBytes() { return source.readableBytes(); }
    public int readerIndex() { return source.readerIndex(); }
    public int writerIndex() { return source.writerIndex(); }
    public boolean isReadable() { return source.isReadable(); }
    public byte[] toByteArray() { byte[] b = new byte[source.readableBytes()]; source.getBytes(source.readerIndex(), b); return b; }

    // --- plain netty reads/writes
    public FriendlyByteBuf writeBoolean(boolean v) { source.writeBoolean(v); return this; }
    public FriendlyByteBuf writeByte(int v) { source.writeByte(v); return this; }
    public FriendlyByteBuf writeShort(int v) { source.writeShort(v); return this; }
    public FriendlyByteBuf writeInt(int v) { source.writeInt(v); return this; }
    public FriendlyByteBuf writeLong(long v) { source.writeLong(v); return this; }
    public FriendlyByteBuf writeFloat(float v) { source.writeFloat(v); return this; }
    public FriendlyByteBuf writeDouble(double v) { source.writeDouble(v); return this; }
    public FriendlyByteBuf writeBytes(byte[] v) { source.writeBytes(v); return this; }
    public boolean readBoolean() { return source.readBoolean(); }
    public byte readByte() { return source.readByte(); }
    public short readShort() { return source.readShort(); }
    public int readInt() { return source.readInt(); }
    public long readLong() { return source.readLong(); }
    public float readFloat() { return source.readFloat(); }
    public double readDouble() { return source.readDouble(); }
    public FriendlyByteBuf readBytes(byte[] dst) { source.readBytes(dst); return this; }

    // --- varints
    public FriendlyByteBuf m_130130_(int v) {
        while ((v & ~0x7F) != 0) { source.writeByte((v & 0x7F) | 0x80); v >>>= 7; }
        source.writeByte(v);
        return this;
    }
    public int m_130242_() {
        int v = 0, shift = 0;
        byte b;
        do {
            if (shift >= 35) throw new RuntimeException("a varint longer than 5 bytes");
            b = source.readByte();
            v |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return v;
    }
    public FriendlyByteBuf m_130089_(int[] a) {
        m_130130_(a.length);
        for (int v : a) m_130130_(v);
        return this;
    }
    public int[] m_130116_(int maxLength) {
        int n = m_130242_();
        if (n > maxLength) throw new RuntimeException("int array of " + n + " over the limit " + maxLength);
        int[] a = new int[n];
        for (int i = 0; i < n; i++) a[i] = m_130242_();
        return a;
    }

    // --- strings (UTF-8, varint byte length)
    public FriendlyByteBuf m_130070_(String s) { return m_130072_(s, MAX_STRING_LENGTH); }
    public FriendlyByteBuf m_130072_(String s, int maxLength) {
        if (s.length() > maxLength) throw new RuntimeException("string of " + s.length() + " chars over the limit " + maxLength);
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        m_130130_(b.length);
        source.writeBytes(b);
        return this;
    }
    public String m_130277_() { return m_130136_(MAX_STRING_LENGTH); }
    public String m_130136_(int maxLength) {
        int n = m_130242_();
        if (n > maxLength * 3) throw new RuntimeException("string of " + n + " bytes over the limit " + maxLength * 3);
        if (n < 0) throw new RuntimeException("negative string length");
        String s = source.toString(source.readerIndex(), n, StandardCharsets.UTF_8);
        source.readerIndex(source.readerIndex() + n);
        if (s.length() > maxLength) throw new RuntimeException("string of " + s.length() + " chars over the limit " + maxLength);
        return s;
    }

    // --- enums (varint ordinal)
    public FriendlyByteBuf m_130068_(Enum<?> v) { return m_130130_(v.ordinal()); }
    public <T extends Enum<T>> T m_130066_(Class<T> type) { return type.getEnumConstants()[m_130242_()]; }

    // --- game values
    public FriendlyByteBuf m_130064_(BlockPos pos) { source.writeLong(pos.m_121878_()); return this; }
    public BlockPos m_130135_() { return BlockPos.m_122022_(source.readLong()); }
    public FriendlyByteBuf m_130077_(UUID id) { source.writeLong(id.getMostSignificantBits()); source.writeLong(id.getLeastSignificantBits()); return this; }
    public UUID m_130259_() { return new UUID(source.readLong(), source.readLong()); }
    /** writes a compound (or an end marker for null) in binary NBT */
    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        // IO failures become UncheckedIOException here; the game wraps them in netty's
        // EncoderException.
        try {
            if (tag == null) source.writeByte(0);
            else NbtIo.write(tag, new ByteBufOutputStream(source));
        } catch (IOException e) { throw new UncheckedIOException(e); }
        return this;
    }
    public CompoundTag m_130260_() {
        // This read has no size cap; the game limits NBT read this way to 2097152 bytes.
        try { return NbtIo.read(new ByteBufInputStream(source)); }
        catch (IOException e) { throw new UncheckedIOException(e); }
    }
}
