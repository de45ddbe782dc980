/*
 * Turns a password into hex text by XORing each of its bytes with a repeating key and writing
 * every result as two lowercase hex digits, and reverses this by parsing hex pairs and XORing
 * again with the same key byte at the same position. The two static methods share only the key
 * bytes.
 */
package com.cisco.util.password;

/**
 * Utility class to encrypt and decrypt passwords
 */
public final class PasswordUtils {
	private static final String encryptionKey = "ocsiCsuisleS";
	private static final byte[] encryptionKeyBytes = encryptionKey.getBytes();

	private PasswordUtils() {
	}

	/**
	 * Encrypts a password using a XOR function
	 *
	 * @param password
	 * @return encrypted password
	 */
	public static String encryptPassword(String password) {
		StringBuffer encryptedBuf = new StringBuffer(password.length());

		try {
			byte[] passwordBytes = password.getBytes();
			int len = passwordBytes.length;
			for (int ii = 0; ii < len; ii++) {
				// The key index wraps modulo the key length, so the key repeats across passwords
				// longer than the key.
				int jj = ii % encryptionKeyBytes.length;
				int encryptedByte = passwordBytes[ii] ^ encryptionKeyBytes[jj];
				// The mask matters for negative bytes: an XOR result of -1 shifted right by 4 is
				// still -1, and masking gives 15, so every byte becomes exactly two digits (0x3A
				// gives "3a", -1 gives "ff").
				int hiByte = (encryptedByte >> 4) & 0x0F;
				int loByte = encryptedByte & 0x0F;

				encryptedBuf.append(Integer.toHexString(hiByte));
				encryptedBuf.append(Integer.toHexString(loByte));
			}
		}  catch (ThreadDeath td) {
            throw td;
        } catch (OutOfMemoryError oome) {
            throw oome;
        } catch (StackOverflowError soe) {
            throw soe;
        }

		return encryptedBuf.toString();
	}

	/**
	 * Decrypts a password
	 *
	 * @param password
	 * @return decrypted password
	 */
	public static String decryptPassword(String password) {
		String decryptedPassword = "";
		try {
			byte[] encryptedBytes = password.getBytes();
			byte[] coalescedBytes = new byte[encryptedBytes.length];
			int len = 0;
			String strVal = null;
			// The loop steps two characters per pass, so a trailing odd character is ignored
			// ("3a4" yields one byte), and a non-hex pair throws NumberFormatException.
			for (int ii = 0; ii < encryptedBytes.length - 1; ii++) {
				strVal = new String(encryptedBytes, ii++, 2);
				// Parsing "ff" gives 255, and byteValue turns it back into -1, restoring the
				// signed byte.
				coalescedBytes[len++] = Integer.valueOf(strVal, 16).byteValue();
			}
			byte[] decryptedBytes = new byte[len];
			for (int ii = 0; ii < len; ii++) {
				int jj = ii % encryptionKeyBytes.length;
				int tmpInt = coalescedBytes[ii] ^ encryptionKeyBytes[jj];
				decryptedBytes[ii] = new Integer(tmpInt).byteValue();
			}
			decryptedPassword = new String(decryptedBytes);
		}  catch (ThreadDeath td) {
            throw td;
        } catch (OutOfMemoryError oome) {
            throw oome;
        } catch (StackOverflowError soe) {
            throw soe;
        }

		return decryptedPassword;
	}
}
