/*
 * Reads package metadata from an APK archive. The binary AndroidManifest.xml entry is read out of
 * the jar and turned into XML text by ManifestDecompresser, which writes into a StringBuilder. A
 * SAX handler then captures the package name, version code, version name and shared user id from
 * the manifest element. parse is the only entry point and returns a value object with final
 * fields; an attribute missing from that element stays null.
 */
package com.pelvitec.asimov.update.manifest;

import android.net.Uri;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Manifest {
	
	public final String packageName;
	public final String versionCode;
	public final String versionName;
	public final String sharedUserId;
	
	private Manifest(String packageName, String versionCode, String versionName, String sharedUserId) {
		this.packageName = packageName;
		this.versionCode = versionCode;
		this.versionName = versionName;
		this.sharedUserId = sharedUserId;
	}
	
	public static Manifest parse(Uri archiveFile) throws SAXException, IOException {
		byte[] manifestBytes = readManifestBytes(archiveFile);
		StringBuilder decompressed = new StringBuilder();
		new ManifestDecompresser(decompressed).decompressXML(manifestBytes);
		String xml = decompressed.toString();
		
		ManifestHandler handler = new ManifestHandler();
		Xml.parse(xml, handler);
		
		return handler.build();
	}
	
	private static class ManifestHandler extends DefaultHandler {
		
		String packageName;
		String versionCode;
		String versionName; 
		String sharedUserId;
		
		Manifest build() {
			return new Manifest(packageName, versionCode, versionName, sharedUserId);
		}
		
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			// Values are taken from the element whose local name is manifest; a later element with
			// that name would overwrite them.
			if (localName.equals("manifest")) {
				packageName = attributes.getValue("package");
				versionCode = attributes.getValue("versionCode");
				versionName = attributes.getValue("versionName");
				sharedUserId = attributes.getValue("sharedUserId");
			}
		}
	}
	
	/**
	 * Opens the archive at the Uri's file path as a jar and reads the AndroidManifest.xml entry
	 * fully into memory, closing the jar even when reading fails.
	 */
	private static byte[] readManifestBytes(Uri archiveFile) throws IOException {
		JarFile apkFile = new JarFile(archiveFile.getPath());
		try {
		JarEntry manifestJarEntry = apkFile.getJarEntry("AndroidManifest.xml");
		InputStream inputStream = apkFile.getInputStream(manifestJarEntry);
		byte[] buffer = new byte[10*1024];
		byte[] manifest = null;
		while (true) {
			int read = inputStream.read(buffer);
			if (read == -1) {
				break;
			}
			byte[] source = manifest;
			// The array is reallocated for every read; for example, reads of 10240 and then 500
			// bytes give arrays of 10240 and then 10740 bytes.
			manifest = new byte[((source != null) ? source.length : 0) + read];
			if (source != null) {
				System.arraycopy(source, 0, manifest, 0, source.length);
			}
			System.arraycopy(buffer, 0, manifest, (source != null) ? source.length : 0, read);
		}
		inputStream.close();
		// Stays null if the entry yields no bytes, since manifest is only assigned after a
		// successful read.
		return manifest;
		} finally {
			apkFile.close();
		}
	}
}
