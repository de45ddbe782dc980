package com.ice.jni.registry;

/**
 * Stand-in for the com.ice.jni.registry JNI library (Windows registry): a REG_DWORD value.
 */
public class RegDWordValue extends RegistryValue {

	private final int data;

	public RegDWordValue(RegistryKey key, String name, int type, int data) {
		super(key, name, type);
		this.data = data;
	}

	Object data() {
		return new Integer(data);
	}

	public int getData() {
		return data;
	}
}
