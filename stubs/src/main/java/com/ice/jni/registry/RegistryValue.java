package com.ice.jni.registry;

/**
 * Stand-in for the com.ice.jni.registry JNI library (Windows registry): a named, typed value of a key.
 */
public abstract class RegistryValue {

	public static final int REG_SZ = 1;
	public static final int REG_BINARY = 3;
	public static final int REG_DWORD = 4;
	public static final int REG_MULTI_SZ = 7;

	final RegistryKey key;
	final String name;
	final int type;

	RegistryValue(RegistryKey key, String name, int type) {
		this.key = key;
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	/** The data: String, Integer, byte[] or String[] by type. */
	abstract Object data();
}
