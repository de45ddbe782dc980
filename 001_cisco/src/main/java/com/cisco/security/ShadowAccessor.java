/*
 * Keeps user passwords in a properties file as hex-encoded encrypted strings, loading them at
 * construction, decrypting one on request and encrypting a map of plain passwords back into the
 * file. The path is static: a constructor given a non-null path replaces it for all instances, and
 * storePasswords always writes to the current static path.
 */
package com.cisco.security;

import com.cisco.ccm.security.CCMDecryption;
import com.cisco.ccm.security.CCMEncryption;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class ShadowAccessor {
	public static final String DEFAULT_USER = "default";
	public static final String WALLBOARD_USER = "uccxwallboard";
	public static final String WORKFORCE_USER = "uccxworkforce";
	public static final String HR_USER = "uccxhruser";

	private static String filePath = System.getenv("UCCX_HOME")
			+ File.separator + "properties" + File.separator
			+ "extusers.properties";

	private Properties usersProp = new Properties();

	public ShadowAccessor() {
		this(filePath);
	}

	public ShadowAccessor(String filePath) {
		if (filePath != null) {
			ShadowAccessor.filePath = filePath;
		}
		FileInputStream f = null;
		try {
			f = new FileInputStream(filePath);
			// A missing or unreadable file is only logged, leaving the instance with no users.
			usersProp.load(f);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (f != null)
					f.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public String getPassword(String userName) {
		if (userName == null || "".equals(userName)) {
			return null;
		}
		String result = null;
		try {
			if(usersProp != null) {
				// Any failure while decoding or decrypting is logged and gives null.
				result = new CCMDecryption().decryptPassword(CCMEncryption.hexToByte(usersProp
						.getProperty(userName)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}

	public boolean storePasswords(Map<String, String> hUserPwd) {

		boolean returnFlag = true;
		FileOutputStream fos = null;
		try {
			CCMEncryption ccmencrypt = new CCMEncryption();
			Iterator itr = hUserPwd.keySet().iterator();
			while (itr.hasNext()) {
				String userid = (String) itr.next();

				String encPwd = ccmencrypt.encryptPasswordHex(hUserPwd
						.get(userid));
				// Entries are merged into the loaded set, so users absent from the map keep their
				// stored passwords.
				usersProp.setProperty(userid, encPwd);
			}
			fos = new FileOutputStream(filePath);
			usersProp.store(fos, "Last Updated :" + System.currentTimeMillis());
		} catch (Exception ex) {
			ex.printStackTrace();
			returnFlag = false;
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returning from finally yields false after any failure, including a null map.
			return returnFlag;
		}
	}

	public Properties getUsersProp() {
		return usersProp;
	}

}
