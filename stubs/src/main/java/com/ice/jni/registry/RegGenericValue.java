package com.ice.jni.registry;

/**
 * Stand-in for the com.ice.jni.registry JNI library (Windows registry): a value of any type, as
 * RegistryKey.getValues() returns them.
 */
public class RegGenericValue extends RegistryValue {

	private final Object data;

	RegGenericValue(RegistryKey key, String name, int type, Object data) {
		super(key, name, type);
		this.data = data;
	}

	Object data() {
		return data;
	}

	public String getStringData() {
		return (String)data;
	}

	public int getDWordData() {
		return ((Integer)data).intValue();
	}

	public byte[] getBinaryData() {
		return (byte[])data;
	}

	public String[] getMultiStringData() {
		return (String[])data;
	}
}
