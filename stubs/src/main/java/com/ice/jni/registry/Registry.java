/*
 * Where the JNI library hands each call to the Windows registry, this keeps the keys in memory:
 * the static initializer fills them through load from the file, and each later change makes
 * changed rewrite that whole file, listing only the roots that hold values or subkeys.
 */
package com.ice.jni.registry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the com.ice.jni.registry JNI library, which reaches the Windows registry. This one
 * keeps the registry as a key tree in memory. When the system property
 * com.ice.jni.registry.file names a file, the tree is read from it (REGEDIT4 text) at start and
 * written back to it on each change, so separate runs share one registry.
 */
public class Registry {

	public static final int ERROR_SUCCESS = 0;
	public static final int ERROR_FILE_NOT_FOUND = 2;
	public static final int ERROR_ACCESS_DENIED = 5;
	public static final int ERROR_BAD_NETPATH = 53;
	public static final int ERROR_KEY_DELETED = 1018;

	/** The system property naming the file that holds the registry. */
	public static final String FILE_PROPERTY = "com.ice.jni.registry.file";

	public static final RegistryKey HKEY_CLASSES_ROOT = new RegistryKey(null, "HKEY_CLASSES_ROOT");
	public static final RegistryKey HKEY_CURRENT_USER = new RegistryKey(null, "HKEY_CURRENT_USER");
	public static final RegistryKey HKEY_LOCAL_MACHINE = new RegistryKey(null, "HKEY_LOCAL_MACHINE");
	public static final RegistryKey HKEY_USERS = new RegistryKey(null, "HKEY_USERS");
	public static final RegistryKey HKEY_PERFORMANCE_DATA = new RegistryKey(null, "HKEY_PERFORMANCE_DATA");
	public static final RegistryKey HKEY_CURRENT_CONFIG = new RegistryKey(null, "HKEY_CURRENT_CONFIG");
	public static final RegistryKey HKEY_DYN_DATA = new RegistryKey(null, "HKEY_DYN_DATA");

	private static final RegistryKey[] ROOTS = { HKEY_CLASSES_ROOT, HKEY_CURRENT_USER, HKEY_LOCAL_MACHINE,
		HKEY_USERS, HKEY_PERFORMANCE_DATA, HKEY_CURRENT_CONFIG, HKEY_DYN_DATA };

	/** Guards the whole tree; waiting notifyChange calls wait on it. */
	static final Object LOCK = new Object();

	/**
	 * Set while load replays the file, so the createSubKey and setValue calls it makes wake
	 * waiters but do not rewrite the file being read.
	 */
	private static boolean loading = false;

	static {
		load();
	}

	public static String getErrorMessage(int errorCode) {
		switch (errorCode) {
			case ERROR_SUCCESS: return "The operation completed successfully";
			case ERROR_FILE_NOT_FOUND: return "The system cannot find the file specified";
			case ERROR_ACCESS_DENIED: return "Access is denied";
			case ERROR_BAD_NETPATH: return "The network path was not found";
			case ERROR_KEY_DELETED: return "Illegal operation attempted on a registry key that has been marked for deletion";
			default: return "Windows error " + errorCode;
		}
	}

	/** Called under LOCK after every change: wakes the waiting notifyChange calls and saves. */
	static void changed() {
		LOCK.notifyAll();
		if (loading)
			return;
		String name = System.getProperty(FILE_PROPERTY);
		if (name == null)
			return;
		try {
			PrintWriter pw = new PrintWriter(new FileWriter(name));
			pw.println("REGEDIT4");
			pw.println("");
			for (int i = 0; i < ROOTS.length; i++)
				if (ROOTS[i].getNumberValues() + ROOTS[i].getNumberSubkeys() > 0)
					ROOTS[i].export(pw, true);
			pw.close();
		}
		catch (Exception e) {
			System.err.println("Registry: cannot save " + name + ": " + e);
		}
	}

	private static void load() {
		String name = System.getProperty(FILE_PROPERTY);
		if (name == null || !new File(name).exists())
			return;
		synchronized (LOCK) {
			loading = true;
			try {
				BufferedReader in = new BufferedReader(new FileReader(name));
				RegistryKey key = null;
				String line;
				while ((line = in.readLine()) != null) {
					line = line.trim();
					// regedit continues long hex lines with a trailing backslash
					while (line.endsWith("\\") && !line.endsWith("\"")) {
						String next = in.readLine();
						line = line.substring(0, line.length() - 1) + (next == null ? "" : next.trim());
					}
					if (line.startsWith("[") && line.endsWith("]")) {
						String path = line.substring(1, line.length() - 1);
						int i = path.indexOf('\\');
						RegistryKey root = root(i < 0 ? path : path.substring(0, i));
						key = (root == null) ? null : (i < 0 ? root : root.createSubKey(path.substring(i + 1), "", 4));
					}
					else if (key != null && (line.startsWith("\"") || line.startsWith("@="))) {
						int[] pos = { 1 };
						String valueName = line.startsWith("@") ? "" : unquote(line, pos);
						String data = line.substring(line.startsWith("@") ? 2 : pos[0] + 1);
						key.setValue(valueName, parse(key, valueName, data));
					}
				}
				in.close();
			}
			catch (Exception e) {
				System.err.println("Registry: cannot load " + name + ": " + e);
			}
			finally {
				loading = false;
			}
		}
	}

	private static RegistryKey root(String name) {
		for (int i = 0; i < ROOTS.length; i++)
			if (ROOTS[i].getName().equalsIgnoreCase(name))
				return ROOTS[i];
		return null;
	}

	/** Reads the quoted text starting at pos[0] - 1; leaves pos[0] after the closing quote. */
	private static String unquote(String s, int[] pos) {
		StringBuffer buf = new StringBuffer();
		int i = pos[0];
		for (; i < s.length() && s.charAt(i) != '"'; i++) {
			if (s.charAt(i) == '\\' && i + 1 < s.length())
				i++;
			buf.append(s.charAt(i));
		}
		pos[0] = i + 1;
		return buf.toString();
	}

	private static RegistryValue parse(RegistryKey key, String name, String data) {
		if (data.startsWith("\""))
			return new RegStringValue(key, name, unquote(data, new int[] { 1 }));
		if (data.startsWith("dword:"))
			return new RegDWordValue(key, name, RegistryValue.REG_DWORD, (int)Long.parseLong(data.substring(6), 16));
		if (data.startsWith("hex:"))
			return new RegBinaryValue(key, name, bytes(data.substring(4)));
		if (data.startsWith("hex(7):")) {
			byte[] b = bytes(data.substring(7));
			List list = new ArrayList();
			int start = 0;
			for (int i = 0; i < b.length; i++)
				if (b[i] == 0) {
					if (i == start)
						break;
					list.add(new String(b, start, i - start));
					start = i + 1;
				}
			return new RegMultiStringValue(key, name, (String[])list.toArray(new String[list.size()]));
		}
		throw new IllegalArgumentException("unknown value type: " + data);
	}

	private static byte[] bytes(String hex) {
		if (hex.trim().length() == 0)
			return new byte[0];
		String[] parts = hex.split(",");
		byte[] b = new byte[parts.length];
		for (int i = 0; i < parts.length; i++)
			b[i] = (byte)Integer.parseInt(parts[i].trim(), 16);
		return b;
	}

	static void hex(PrintWriter pw, byte[] b) {
		for (int i = 0; i < b.length; i++) {
			if (i > 0)
				pw.print(',');
			pw.print(Character.forDigit((b[i] >> 4) & 0xF, 16));
			pw.print(Character.forDigit(b[i] & 0xF, 16));
		}
	}
}
