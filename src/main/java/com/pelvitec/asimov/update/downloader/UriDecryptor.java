package com.pelvitec.asimov.update.downloader;

import com.pelvitec.security.SecurityUtil;

/**
 * Decrypts a pushed download URI with the AES key the Profile stored after sending it to the
 * update server; the counterpart of {@link SecurityUtil#encrypt}. Returns null if the data is not
 * valid for the key.
 */
public class UriDecryptor {

    public byte[] decrypt(byte[] key, byte[] data) throws Exception {
        return SecurityUtil.decrypt(key, data);
    }
}
