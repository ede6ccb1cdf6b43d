/*
 * Reads back what EncoderOutputStream writes: fixed-width numbers go straight through
 * DataInputStream, while dates, blobs and strings rest on readAdaptive's variable-length integers.
 * readBlob and readUtf first read an adaptive length, then readBytes pulls exactly that many
 * bytes.
 */
package com.pelvitec.util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class DecoderInputStream {

    private DataInputStream input;

    public DecoderInputStream(InputStream input) {
        // An existing DataInputStream is used as is instead of being wrapped again.
        if(input instanceof DataInputStream) {
            this.input = (DataInputStream) input;
        } else {
            this.input = new DataInputStream(input);
        }
    }

    public byte[] readBlob() throws IOException {
        long length = readAdaptive();
        return readBytes(length);
    }

    private byte[] readBytes(long length) throws IOException {
        // A negative length, or one above Integer.MAX_VALUE, cannot size an array, so it is
        // rejected before anything is read.
        if (length < 0 || length > Integer.MAX_VALUE) {
            throw new IOException("Invalid length: " + length);
        }
        int remaining = (int) length;
        // Reading in chunks of at most 8192 bytes means a large declared length does not allocate
        // its whole array before the data arrives. readFully throws EOFException if the stream
        // ends early, and a length of 0 skips the loop and returns an empty array.
        byte[] chunk = new byte[Math.min(remaining, 8192)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
        while (remaining > 0) {
            int n = Math.min(remaining, chunk.length);
            input.readFully(chunk, 0, n);
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    public int read() throws IOException {
        return input.read();
    }

    public final byte readByte() throws IOException {
        return input.readByte();
    }

    public final short readShort() throws IOException {
        return input.readShort();
    }

    public final int readInt() throws IOException {
        return input.readInt();
    }

    public final long readLong() throws IOException {
        return input.readLong();
    }

    public Date readDate() throws IOException {
        long time = readAdaptive();
        return new Date(time);
    }

    /**
     * Decodes seven bits per byte, lowest group first; a set high bit means another byte follows.
     * Example: bytes 0xAC 0x02 give 44 | (2 << 7) = 300.
     */
    public long readAdaptive() throws IOException {
        long value = 0;
        byte count = 0;
        int b;
        do {
            b = input.read();
            if (b < 0) {
                throw new EOFException("Unexpected end of stream");
            }
            value |= (((long) b) & 0x7F) << (7 * count++);
        } while ((b & 0x80) != 0 && count <= 10);

        // A long needs at most ten groups, so reaching an eleventh byte means the value cannot
        // fit.
        if (count > 10) {
            throw new IllegalStateException("Adaptive does not fit into long");
        }

        return value;
    }

    /**
     * The length prefix counts bytes, not characters. The bytes are decoded the way
     * EncoderOutputStream.writeUTF encodes them: one, two or three bytes a char, with character 0
     * in two bytes and each half of a surrogate pair in three.
     */
    public String readUtf() throws IOException {
        long length = readAdaptive();
        byte[] buffer = readBytes(length);
        // Each char takes at least one byte, so buffer.length chars is always enough room.
        char[] chars = new char[buffer.length];
        int count = 0;
        for (int i = 0; i < buffer.length; count++) {
            int c = buffer[i++] & 0xFF;
            // A lead byte of 0xE0 or more with two bytes after it decodes as three bytes, and one
            // of 0xC0 or more with a byte after it decodes as two; anything else is kept as one
            // byte. Example: 0xC3 0xA9 gives (3 << 6) | 0x29 = 0xE9.
            if (c >= 0xE0 && i + 1 < buffer.length) {
                c = ((c & 0x0F) << 12) | ((buffer[i++] & 0x3F) << 6) | (buffer[i++] & 0x3F);
            } else if (c >= 0xC0 && i < buffer.length) {
                c = ((c & 0x1F) << 6) | (buffer[i++] & 0x3F);
            }
            chars[count] = (char) c;
        }
        return new String(chars, 0, count);
    }
}
