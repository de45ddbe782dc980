/*
 * Wraps CCMEncryption so that encrypt returns hex text and decrypt converts hex back to bytes with
 * CCMEncryption.hexToByte before decrypting. Null, empty or whitespace-only input is returned
 * unchanged, and any exception from the wrapped calls is rethrown as a RuntimeException carrying
 * the cause.
 */
package com.cisco.util.security;

import com.cisco.ccm.security.CCMEncryption;

import org.apache.commons.lang.StringUtils;

/**
 * CCM Encryption utility used for encrypting and decrypting passwords
 */
public class CCMEncryptionUtil {

	/**
	 * Throwing here makes construction fail even through reflection; every member is static.
	 */
	private CCMEncryptionUtil() {
		throw new IllegalStateException(
				"CCMEncryptionUtil - Utility class constructor should not be called.");
	}

	public static String encrypt(String plainInput) {
		if (StringUtils.isBlank(plainInput)) {
			return plainInput;
		}

		// A fresh CCMEncryption is made per call, so no instance is shared between calls here.
		CCMEncryption ccmEncryption = new CCMEncryption();
		String encryptedText = null;
		try {
			encryptedText =  ccmEncryption.encryptPasswordHex(plainInput);
		} catch (Exception e) {		
			 String msg = "Exception occured while performing encryption using CCMEncryption at CCMEncryptionUtil.";
		        throw new RuntimeException(msg, e);
		}
		return encryptedText;

	}

	public static String decrypt(String encryptedInput) {
		if (StringUtils.isBlank(encryptedInput)) {
			return encryptedInput;
		}

		CCMEncryption ccmEncryption = new CCMEncryption();
		String decryptedText = null;
		try {
			decryptedText = ccmEncryption.decryptPassword(CCMEncryption.hexToByte(encryptedInput));
		} catch (Exception e) {		
			 String msg = "Exception occured while performing decryption using CCMEncryption at CCMEncryptionUtil.";
			 throw new RuntimeException(msg, e);
		}
		return decryptedText;
	}

}
