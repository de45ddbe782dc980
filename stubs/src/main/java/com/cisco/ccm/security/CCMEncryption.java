/*
 * Stand-in for com.cisco.ccm.security.CCMEncryption, a library of the code's maker that is not
 * served anywhere. Written from its callers (com.cisco.security.ShadowAccessor,
 * com.cisco.util.security.CCMEncryptionUtil): it encrypts with AES from the JDK under a key of
 * this stand-in's own, so a password stored through it reads back through it. It can't read
 * passwords encrypted by the real product, and the real product can't read its output.
 */
package com.cisco.ccm.security;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CCMEncryption {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	/** The stand-in's own 128-bit key. */
	private static final SecretKeySpec KEY = new SecretKeySpec(new byte[] {
			0x43, 0x43, 0x4d, 0x2d, 0x73, 0x74, 0x61, 0x6e,
			0x64, 0x2d, 0x69, 0x6e, 0x2d, 0x6b, 0x65, 0x79 }, "AES");

	private static final int IV_SIZE = 16;

	public CCMEncryption() {
	}

	/**
	 * Encrypts the password and returns it as hex digits: a random IV followed by the cipher
	 * text.
	 */
	public String encryptPasswordHex(String password) throws GeneralSecurityException {
		byte[] iv = new byte[IV_SIZE];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, KEY, new IvParameterSpec(iv));
		byte[] data = cipher.doFinal(password.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder(2 * (iv.length + data.length));
		appendHex(hex, iv);
		appendHex(hex, data);
		return hex.toString();
	}

	/**
	 * Decrypts what encryptPasswordHex gave, once turned back into bytes by hexToByte.
	 */
	public String decryptPassword(byte[] encrypted) throws GeneralSecurityException {
		if (encrypted.length <= IV_SIZE) {
			throw new GeneralSecurityException("encrypted password too short");
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, KEY, new IvParameterSpec(encrypted, 0, IV_SIZE));
		byte[] data = cipher.doFinal(encrypted, IV_SIZE, encrypted.length - IV_SIZE);
		return new String(data, StandardCharsets.UTF_8);
	}

	/**
	 * Turns a string of hex digits, two per byte, into the bytes.
	 */
	public static byte[] hexToByte(String hex) {
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("odd number of hex digits");
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	private static void appendHex(StringBuilder hex, byte[] bytes) {
		for (int i = 0; i < bytes.length; i++) {
			hex.append(Character.forDigit((bytes[i] >> 4) & 0x0F, 16));
			hex.append(Character.forDigit(bytes[i] & 0x0F, 16));
		}
	}
}
