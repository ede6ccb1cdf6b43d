/*
 * Encrypts and authenticates byte arrays with AES in CBC mode and an HMAC-MD5 tag truncated to 16
 * bytes. encrypt lays out a 16-byte counter block, the tag, the cleartext and padding, then
 * encrypts all of it under the caller's key. decrypt reverses this, strips the padding, recomputes
 * the tag over the recovered cleartext and returns null on any mismatch. Each thread keeps its own
 * Mac and Cipher in thread locals; a failed instance is replaced from the provider recorded by the
 * constructor. The static counter is seeded from SecurityUtil.m_prng, so SecurityUtil must set
 * that field before this class loads.
 */
package com.pelvitec.security;

import com.pelvitec.util.Logger;

import java.security.MessageDigest;
import java.security.Provider;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class AesHmacCipher
{
	private static final Logger logger = Logger.getLogger(AesHmacCipher.class);

	/**
	 * Every call uses this same IV. Because the first plaintext block is the changing counter,
	 * equal cleartexts under one key still produce different ciphertexts.
	 */
	public static byte[] zeroIv = new byte[16];

	static
	{
		for (int i = 0; i < 16; i++)
		{
			zeroIv[i] = 0;
		}
	}

	/**
	 * initialValue returns null when HmacMD5 is unavailable. A thread other than the constructing
	 * one gets its instance from here.
	 */
	private ThreadLocal<Mac> macThreadLocal = new ThreadLocal<Mac>()
	{
		@Override
		public Mac initialValue()
		{
			Mac mac = null;
			try
			{
				mac = Mac.getInstance("HmacMD5");
			}
			catch (Exception ignoredException)
			{
				// Not a lot to do here.
			}
			return mac;
		}
	};

	private ThreadLocal<Cipher> cipherThreadLocal = new ThreadLocal<Cipher>()
	{
		@Override
		public Cipher initialValue()
		{
			Cipher cipher = null;
			try
			{
				cipher = Cipher.getInstance("AES/CBC/NoPadding");
			}
			catch (Exception ignoredException)
			{
				// Not a lot to do here.
			}
			return cipher;
		}
	};

	private KeyGenerator keyGenerator;

	private Provider macProvider;

	private Provider cipherProvider;

	private static byte[] counterBlock = new byte[16];
	static
	{
		SecurityUtil.m_prng.nextBytes(counterBlock);
	}

	AesHmacCipher() throws Exception
	{
		keyGenerator = KeyGenerator.getInstance("AES");
		keyGenerator.init(SecurityUtil.m_prng);
		macThreadLocal.set(Mac.getInstance("HmacMD5"));
		macProvider = macThreadLocal.get().getProvider();
		cipherThreadLocal.set(Cipher.getInstance("AES/CBC/NoPadding"));
		cipherProvider = cipherThreadLocal.get().getProvider();
	}

	byte[] generateKey()
	{
		SecretKey key = keyGenerator.generateKey();
		return key.getEncoded();
	}

	/**
	 * This is a little-endian 128-bit increment: byte 0 is bumped, and each byte that wraps to
	 * zero carries into the next (ff 00 … becomes 00 01 …). The class lock ensures two threads
	 * never copy out the same value.
	 */
	public static void writeCounter(byte[] dest, int offset)
	{
		synchronized (AesHmacCipher.class)
		{
			int i = 0;
			while (i < 16 && ++counterBlock[i] == 0)
			{
				i++;
			}
			System.arraycopy(counterBlock, 0, dest, offset, 16);
		}
	}
	
	public static byte[] truncateToBlock(byte[] input)
	{
		// Null input and input of 16 bytes or fewer are returned as is. HMAC-MD5 output is exactly
		// 16 bytes, so computeMac gets it unchanged.
		if (input != null && input.length > 16) 
		{
			byte[] trimmed = new byte[16];
			System.arraycopy(input, 0, trimmed, 0, 16);
			input = trimmed;
		}
		return input;
	}


	private byte[] hmacMd5(byte[] key, byte[] message) throws Exception
	{
		SecretKeySpec profileKeySpec = new SecretKeySpec(key, "MD5");
		byte[] mac = null;
		try
		{
			macThreadLocal.get().init(profileKeySpec);
			mac = macThreadLocal.get().doFinal(message);
		}
		catch (Exception e)
		{
			// Replaces this thread's Mac so an instance left mid-failure is not reused; the
			// original exception still propagates.
			resetMac();
			throw e;
		}
		return mac;
	}

	private byte[] computeMac(byte[] key, byte[] message) throws Exception
	{
		return truncateToBlock(hmacMd5(key, message));
	}

	byte[] encrypt(byte[] key, byte[] cleartext) throws Exception
	{
		byte[] mac = computeMac(key, cleartext);

		SecretKeySpec profileKeySpec = new SecretKeySpec(key, "AES");
		IvParameterSpec zeroIvSpec = new IvParameterSpec(zeroIv);

		// Padding is always 1 to 16 bytes, each byte holding the pad length. For example, 5
		// cleartext bytes get 11 bytes of value 11, and 16 bytes get a full block of 16s. The
		// total 32 + n + pad is then a multiple of 16, as NoPadding requires.
		int padSize = 16 - (cleartext.length % 16);
		byte[] cryptBlock = new byte[32 + cleartext.length + padSize];
		writeCounter(cryptBlock, 0);
		System.arraycopy(mac, 0, cryptBlock, 16, 16);
		System.arraycopy(cleartext, 0, cryptBlock, 32, cleartext.length);
		for (int ii = cryptBlock.length - padSize; ii < cryptBlock.length; ii++)
		{
			cryptBlock[ii] = (byte) padSize;
		}

		byte[] encrypted = null;
		try
		{
			cipherThreadLocal.get().init(Cipher.ENCRYPT_MODE, profileKeySpec,
					zeroIvSpec);
			encrypted = cipherThreadLocal.get().doFinal(cryptBlock, 0,
					cryptBlock.length);
		}
		catch (Exception e)
		{
			resetCipher();
			throw e;
		}
		return encrypted;
	}

	byte[] decrypt(byte[] key, byte[] encrypted) throws Exception
	{
		SecretKeySpec profileKeySpec = new SecretKeySpec(key, "AES");

		IvParameterSpec zeroIvSpec = new IvParameterSpec(zeroIv);

		byte[] decrypted = null;
		try
		{
			cipherThreadLocal.get().init(Cipher.DECRYPT_MODE, profileKeySpec,
					zeroIvSpec);
			decrypted = cipherThreadLocal.get().doFinal(encrypted, 0,
					encrypted.length);
		}
		catch (Exception e)
		{
			resetCipher();
			throw e;
		}
		// Every structural problem returns null rather than throwing: data shorter than the
		// counter and tag blocks, a pad byte outside 0 to 16, or a pad longer than the message.
		if (decrypted == null || decrypted.length < 32)
			return null;
		int padSize = (int) decrypted[decrypted.length - 1];
		if (padSize < 0 || padSize > 16)
			return null;
		int messageSize = decrypted.length - 32 - padSize;
		if (messageSize < 0)
			return null;
		byte[] cleartext = new byte[messageSize];
		System.arraycopy(decrypted, 32, cleartext, 0, messageSize);
		byte[] mac = computeMac(key, cleartext);
		if (mac == null || mac.length > 16)
			return null;
		byte[] receivedMac = Arrays.copyOfRange(decrypted, 16, 16 + mac.length);
		// MessageDigest.isEqual compares the tags in time independent of where they differ.
		if (!MessageDigest.isEqual(mac, receivedMac))
			return null;
		return cleartext;
	}

	void resetMac()
	{
		try
		{
			// This uses the provider captured in the constructor. If creation fails, the thread
			// keeps its old instance and only a fatal log is written.
			macThreadLocal.set(Mac.getInstance("HmacMD5", macProvider));
		}
		catch (Exception ex)
		{
			if (Logger.isFatal())
				logger.fatal("failed to instantiate mac", ex);
		}
	}

	void resetCipher()
	{
		try
		{
			cipherThreadLocal.set(Cipher.getInstance("AES/CBC/NoPadding",
					cipherProvider));
		}
		catch (Exception ex)
		{
			if (Logger.isFatal())
				logger.fatal("failed to instantiate cbc cipher", ex);
		}
	}
}
