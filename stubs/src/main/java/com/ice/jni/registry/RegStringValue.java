package com.ice.jni.registry;

/**
 * Stand-in for the com.ice.jni.registry JNI library (Windows registry): a REG_SZ value.
 */
public class RegStringValue extends RegistryValue {

	private final String data;

	public RegStringValue(RegistryKey key, String name, String data) {
		super(key, name, REG_SZ);
		this.data = data;
	}

	Object data() {
		return data;
	}

	public String getData() {
		return data;
	}
}
