/*
 * An encoder that writes into an in-memory buffer it owns; the buffer can be measured, reset for
 * reuse, or copied out with dumpTo.
 */
package com.pelvitec.util;

import java.io.IOException;
import java.io.OutputStream;

public class EncoderByteArrayOutputStream extends EncoderOutputStream {

    private AccessibleByteArrayOutputStream buffer;

    public EncoderByteArrayOutputStream(int size) {
        buffer = new AccessibleByteArrayOutputStream(size);
        // Java forbids touching this field before super(), so the buffer is built first and then
        // handed over through init.
        super.init(buffer);
    }

    public int size() {
        return buffer.size();
    }

    public void reset() {
        buffer.reset();
    }

    public int dumpTo(OutputStream os) throws IOException {
        int count = buffer.size();
        os.write(buffer.getByteArray(), 0, count);
        return count;
    }
}
