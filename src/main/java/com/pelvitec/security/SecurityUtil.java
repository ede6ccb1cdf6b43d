/*
 * Static front end for the AES/HMAC cipher helper and a shared random generator. The class
 * initializer creates the SHA1PRNG generator and then the helper, turning any failure into a
 * RuntimeException that leaves the class unusable. encrypt and decrypt catch every exception, log
 * it and return null. decrypt also returns null when the helper rejects the data, so callers need
 * only a null check.
 */
package com.pelvitec.security;

import android.util.Base64;

import com.pelvitec.util.Logger;
import com.pelvitec.util.StringUtils;

import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Various security utility functions, including encryption and decryption.
 */
public class SecurityUtil
{
	private static final Logger logger = Logger.getLogger(SecurityUtil.class);

	public static final int PRIVATE_KEY = 0;

	public static final int PUBLIC_KEY = 1;

	public static final byte[] SEVENKEY = 
			StringUtils.fromHexString("45ea8dccecf73d10afc1bd25535c9092");

	private static final byte[] fixedBlock = StringUtils
			.fromHexString("0a0a0a0a0a0a0a0a0a0a0a0a0a0a0a0a0a0a0a0a0a0a0a0a0a0a0a0a310d1faf11bed9daded4feeb14739db8656e72d0dcce62302cf18e93");

	public final static SecureRandom m_prng;

	private static final AesHmacCipher cipherHelper;

	static
	{
		if (Logger.isInfo()) logger.info("Initializing security libraries...");
		try
		{
			// This must run before the helper is created, because AesHmacCipher's static counter
			// seeding reads m_prng, which would still be null otherwise.
			m_prng = SecureRandom.getInstance("SHA1PRNG");
			cipherHelper = new AesHmacCipher();
		}
		catch (Exception ex0)
		{
			throw new RuntimeException(ex0);
		}
		if (Logger.isInfo()) logger.info("Done initializing security libraries.");
	}

	static public byte[] generateRandomBytes(int size)
	{
		byte[] result = new byte[size];
		m_prng.nextBytes(result);
		return result;
	}

	static public byte[] generateRandomKey()
	{
		return cipherHelper.generateKey();
	}

	static public byte[] encrypt(byte[] key, byte[] cleartext)
	{
		byte[] result = null;
		try
		{
			result = cipherHelper.encrypt(key, cleartext);
		}
		catch (Exception e)
		{
			if (Logger.isError()) logger.error("encrypt", e);
		}
		return result;
	}

	static public byte[] decrypt(byte[] key, byte[] ciphertext)
	{
		return decrypt(key, ciphertext, true);
	}

	/**
	 * logError only chooses between an error log with stack trace and a one-line warning. The
	 * result is null either way.
	 */
	static public byte[] decrypt(byte[] key, byte[] ciphertext,
			boolean logError)
	{
		byte[] result = null;
		try
		{
			result = cipherHelper.decrypt(key, ciphertext);
		}
		catch (Exception e)
		{
			if (logError)
			{
				if (Logger.isError()) logger.error("decrypt", e);
			}
			else
			{
				if (Logger.isWarn())
					logger.warn("decrypt failed with exception " + e);
			}
		}
		return result;
	}

	static public String hmacSha1Base64(String input, byte[] key)
	{
		return hmacSha1Base64(input, key, 0);
	}

	/**
	 * The input is hashed as getBytes() in the platform default charset, and the result is encoded
	 * with the given Android Base64 flags. Flags value 0 is DEFAULT, which appends a trailing
	 * newline. Any failure surfaces as a RuntimeException.
	 */
	static public String hmacSha1Base64(String input, byte[] key, int flags)
	{
		try
		{
			SecretKeySpec signingKey = new SecretKeySpec(key, "HmacSHA1");
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(signingKey);
			byte[] ret = Base64.encode(mac.doFinal(input.getBytes()), flags);
			return new String(ret, "UTF-8");
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
}
