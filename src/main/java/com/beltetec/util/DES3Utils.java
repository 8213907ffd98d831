/*
 * encode and decode each build their own Cipher from the same fixed key and iv, so text encoded
 * here decodes back to itself; any failure, such as bad Base64 or a padding mismatch on decrypt,
 * surfaces as a RuntimeException.
 */
package com.beltetec.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 3DES (CBC, PKCS5) of UTF-8 text, carried as Base64. The server holds the same key and iv.
 */
public class DES3Utils {

	private final static String secretKey = "beltetec@portal#2016key!";
	private final static String iv = "01234567";
	private final static String encoding = "UTF-8";

	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		// DESedeKeySpec takes the first 24 key bytes, and CBC needs an 8-byte iv.
		cipher.init(mode, SecretKeyFactory.getInstance("desede").generateSecret(
				new DESedeKeySpec(secretKey.getBytes(encoding))), new IvParameterSpec(iv.getBytes(encoding)));
		return cipher;
	}

	public static String encode(String plainText) {
		try {
			// NO_WRAP keeps the Base64 free of line breaks.
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plainText.getBytes(encoding)), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String decode(String encryptText) {
		try {
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encryptText, Base64.DEFAULT)), encoding);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
