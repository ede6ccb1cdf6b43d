/*
 * Wraps an output stream and writes the formats DecoderInputStream reads: big-endian fixed-width
 * numbers, base-128 variable-length integers from writeAdaptive, and blobs, dates and strings
 * built on them. Every byte goes through write(int) to the wrapped stream, blob bodies included,
 * since the byte-array writes inherited from OutputStream call it once per byte.
 */
package com.pelvitec.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

public class EncoderOutputStream extends OutputStream {

    protected OutputStream os;

    /**
     * Leaves os unset for subclasses that must build their target first, and init has to run
     * before any write.
     */
    protected EncoderOutputStream() {
    }

    public EncoderOutputStream(OutputStream os) {
        this.os = os;
    }

    protected final void init(OutputStream os) {
        this.os = os;
    }

    @Override
    public void write(int b) throws IOException {
        os.write(b);
    }

    public void writeByte(byte b) throws IOException {
        write(b);
    }

    public void writeShort(short s) throws IOException {
        // Writes the high byte first, the same order DataInputStream.readShort, readInt and
        // readLong use, so DecoderInputStream reads these back unchanged.
        write((s >>> 8) & 0xFF);
        write((s >>> 0) & 0xFF);
    }

    public void writeInt(int i) throws IOException {
        write((i >>> 24) & 0xFF);
        write((i >>> 16) & 0xFF);
        write((i >>> 8) & 0xFF);
        write((i >>> 0) & 0xFF);
    }

    public void writeLong(long l) throws IOException {
        write((byte) (l >>> 56));
        write((byte) (l >>> 48));
        write((byte) (l >>> 40));
        write((byte) (l >>> 32));
        write((byte) (l >>> 24));
        write((byte) (l >>> 16));
        write((byte) (l >>> 8));
        write((byte) (l >>> 0));
    }

    public void writeBlob(byte[] data) throws IOException {
        writeAdaptive(data.length);
        write(data);
    }

    public void writeDate(Date date) throws IOException {
        writeAdaptive(date.getTime());
    }

    public void writeUTF(String str) throws IOException {
        // This is similar to DataOutputStream but with an added adaptive size
        // prefix

        // Calculate buffer size and get character length
        final int strlen = str.length();

        // Write size of buffer
        long buflen = utfSize(str);
        // utfSize must count exactly the bytes the loops below emit, because readUtf reads that
        // many bytes as the string. Example: "aé" gives 1 + 2 = 3, followed by 0x61 0xC3 0xA9.
        writeAdaptive(buflen);

        // Encode string
        int c, i;
        // A fast path for a leading run of ASCII; the first other char, including char 0, hands
        // over to the general loop at the same index.
        for (i = 0; i < strlen; i++) {
            c = str.charAt(i);
            if (c < 0x01 || c > 0x7F) break;
            write((byte) c);
        }

        for (; i < strlen; i++) {
            c = str.charAt(i);
            if (c >= 0x01 && c <= 0x7F) {
                write((byte) c);
            } else if (c > 0x07FF) {
                write((byte) (0xE0 | ((c >> 12) & 0x0F)));
                write((byte) (0x80 | ((c >> 6) & 0x3F)));
                write((byte) (0x80 | ((c >> 0) & 0x3F)));
            } else {
                write((byte) (0xC0 | ((c >> 6) & 0x1f)));
                write((byte) (0x80 | ((c >> 0) & 0x3f)));
            }
        }
    }

    public static int utfSize(String str) {
        int result = 0;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c >= 0x01 && c <= 0x7F) {
                result += 1;
            } else if (c > 0x07FF) {
                result += 3;
            } else {
                result += 2;
            }
        }

        return result;
    }

    public void writeAdaptive(long value) throws IOException {
        // The unsigned shift means a negative value also ends, after ten bytes. Example: 300 is
        // written as 0xAC 0x02.
        do {
            long v = value & 0x7F;
            value = value >>> 7;
            if (value != 0) {
                v |= 0x80;
            }
            write((byte) v);
        } while (value != 0);
    }

    /**
     * Counts the bytes writeAdaptive would emit: 0 gives 1, 300 gives 2, and any negative value
     * gives 10.
     */
    public static int adaptiveSize(long value) {
        int size = 1;
        while ((value >>>= 7) != 0) {
            size += 1;
        }
        return size;
    }

    @Override
    public void close() throws IOException {
        // OutputStream.close does nothing itself, so closing os is what releases the wrapped
        // stream.
        super.close();
        os.close();
    }
}
