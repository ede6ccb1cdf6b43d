/*
 * Extends ByteArrayOutputStream so callers can reach its internal buffer directly; only the first
 * size() bytes of that buffer hold written data.
 */
package com.pelvitec.util;

import java.io.ByteArrayOutputStream;

// Expose the underlying byte buffer to avoid copy
public class AccessibleByteArrayOutputStream extends ByteArrayOutputStream {
	
	public AccessibleByteArrayOutputStream() {
	}
	
	public AccessibleByteArrayOutputStream(int size) {
		super(size);
	}
	
	public AccessibleByteArrayOutputStream(byte[] buff) {
		super();
		// The given array becomes the buffer itself, and count is set to its length, so the whole
		// array counts as already written.
		buf = buff;
		count = buff.length;
	}
	
	public byte[] getByteArray() {
		return buf;
	}
}
