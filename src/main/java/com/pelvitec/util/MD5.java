package com.pelvitec.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/** MD5 digests of files, and their hex form. */
public class MD5 {

    private static final Logger logger = Logger.getLogger(MD5.class);

    /** The MD5 digest of the file, or null when it can't be read. */
    public static byte[] calculateMD5(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            return digest.digest();
        } catch (Exception e) {
            logger.debug("calculateMD5 " + path + ": " + e);
            return null;
        } finally {
            IOUtils.safeClose(in);
        }
    }

    public static String toHex(byte[] digest) {
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
