/*
 * Stand-in for com.cisco.ccm.security.CCMDecryption, a library of the code's maker that is not
 * served anywhere. Written from its caller (com.cisco.security.ShadowAccessor): it decrypts what
 * the CCMEncryption stand-in encrypted, with the same JDK cipher and key. It can't read passwords
 * encrypted by the real product.
 */
package com.cisco.ccm.security;

import java.security.GeneralSecurityException;

public class CCMDecryption {

	public CCMDecryption() {
	}

	/**
	 * Decrypts bytes given by CCMEncryption.hexToByte from CCMEncryption.encryptPasswordHex.
	 */
	public String decryptPassword(byte[] encrypted) throws GeneralSecurityException {
		return new CCMEncryption().decryptPassword(encrypted);
	}
}
