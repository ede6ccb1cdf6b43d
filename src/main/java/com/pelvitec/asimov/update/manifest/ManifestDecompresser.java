package com.pelvitec.asimov.update.manifest;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * Turns an APK's binary AndroidManifest.xml (Android's compiled XML: a string pool and element
 * chunks) back into XML text. Attributes are written under their plain names (package,
 * versionCode, versionName, ...) without namespaces; a value that is no string is written as a
 * decimal, hex, boolean or @0x... resource reference.
 */
class ManifestDecompresser {

	private static final int CHUNK_STRING_POOL = 0x0001;
	private static final int CHUNK_START_ELEMENT = 0x0102;
	private static final int CHUNK_END_ELEMENT = 0x0103;
	private static final int FLAG_UTF8 = 1 << 8;
	private static final int TYPE_REFERENCE = 0x01;
	private static final int TYPE_STRING = 0x03;
	private static final int TYPE_INT_HEX = 0x11;
	private static final int TYPE_BOOLEAN = 0x12;

	private final StringBuilder out;
	private String[] strings = new String[0];

	ManifestDecompresser(StringBuilder out) {
		this.out = out;
	}

	void decompressXML(byte[] axml) {
		ByteBuffer buf = ByteBuffer.wrap(axml).order(ByteOrder.LITTLE_ENDIAN);
		// chunks follow the file header; each starts with type, header size and total size
		for (int pos = buf.getShort(2) & 0xffff; pos + 8 <= axml.length; pos += buf.getInt(pos + 4)) {
			int type = buf.getShort(pos) & 0xffff;
			int body = pos + (buf.getShort(pos + 2) & 0xffff);
			if (type == CHUNK_STRING_POOL) {
				readStrings(buf, pos, body);
			} else if (type == CHUNK_START_ELEMENT) {
				startElement(buf, body);
			} else if (type == CHUNK_END_ELEMENT) {
				out.append("</").append(strings[buf.getInt(body + 4)]).append('>');
			}
		}
	}

	private void readStrings(ByteBuffer buf, int chunk, int offsets) {
		int count = buf.getInt(chunk + 8);
		boolean utf8 = (buf.getInt(chunk + 16) & FLAG_UTF8) != 0;
		int data = chunk + buf.getInt(chunk + 20);
		strings = new String[count];
		for (int i = 0; i < count; i++) {
			int p = data + buf.getInt(offsets + 4 * i);
			if (utf8) {
				p += (buf.get(p) & 0x80) != 0 ? 2 : 1; // length in UTF-16 units, not needed
				int len = buf.get(p) & 0xff;
				if ((len & 0x80) != 0) {
					len = ((len & 0x7f) << 8) | (buf.get(p + 1) & 0xff);
					p++;
				}
				strings[i] = new String(buf.array(), p + 1, len, Charset.forName("UTF-8"));
			} else {
				int len = buf.getShort(p) & 0xffff;
				if ((len & 0x8000) != 0) {
					len = ((len & 0x7fff) << 16) | (buf.getShort(p + 2) & 0xffff);
					p += 2;
				}
				strings[i] = new String(buf.array(), p + 2, len * 2, Charset.forName("UTF-16LE"));
			}
		}
	}

	private void startElement(ByteBuffer buf, int body) {
		out.append('<').append(strings[buf.getInt(body + 4)]);
		int attrStart = body + (buf.getShort(body + 8) & 0xffff);
		int attrSize = buf.getShort(body + 10) & 0xffff;
		int attrCount = buf.getShort(body + 12) & 0xffff;
		for (int i = 0; i < attrCount; i++) {
			int attr = attrStart + i * attrSize;
			out.append(' ').append(strings[buf.getInt(attr + 4)]).append("=\"")
					.append(escape(value(buf, attr))).append('"');
		}
		out.append('>');
	}

	private String value(ByteBuffer buf, int attr) {
		int raw = buf.getInt(attr + 8);
		int type = buf.get(attr + 15) & 0xff;
		int data = buf.getInt(attr + 16);
		if (raw != -1) {
			return strings[raw];
		}
		switch (type) {
			case TYPE_STRING:
				return strings[data];
			case TYPE_REFERENCE:
				return String.format("@0x%08x", data);
			case TYPE_INT_HEX:
				return "0x" + Integer.toHexString(data);
			case TYPE_BOOLEAN:
				return data != 0 ? "true" : "false";
			default:
				return Integer.toString(data);
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
