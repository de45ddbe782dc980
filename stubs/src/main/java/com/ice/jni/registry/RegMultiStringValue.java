package com.ice.jni.registry;

/**
 * Stand-in for the com.ice.jni.registry JNI library (Windows registry): a REG_MULTI_SZ value.
 */
public class RegMultiStringValue extends RegistryValue {

	private final String[] data;

	public RegMultiStringValue(RegistryKey key, String name, String[] data) {
		super(key, name, REG_MULTI_SZ);
		this.data = data;
	}

	Object data() {
		return data;
	}

	public String[] getData() {
		return data;
	}
}
