/*
 * Encrypts a string with AES in ECB mode with PKCS5 padding, then Base64-encodes it; decryption
 * reverses both steps.
 */
package com.doodleapp.doodleutils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the maker's string encryption helper (not served by any registry): AES over a key
 * of this stand-in's own, Base64 on the outside. An empty string stays empty.
 */
public class AESEncrypt {
	private static final SecretKeySpec KEY = new SecretKeySpec("railroad-stub-k1".getBytes(StandardCharsets.UTF_8), "AES");

	public static String getEncryptedBase64String(String plain) {
		if (plain == null || plain.isEmpty()) return "";
		return Base64.getEncoder().encodeToString(run(Cipher.ENCRYPT_MODE, plain.getBytes(StandardCharsets.UTF_8)));
	}

	public static String getDecryptBase64String(String encoded) {
		if (encoded == null || encoded.isEmpty()) return "";
		return new String(run(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(encoded)), StandardCharsets.UTF_8);
	}

	private static byte[] run(int mode, byte[] input) {
		try {
			final Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(mode, KEY);
			return cipher.doFinal(input);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
