package com.ice.jni.registry;

/**
 * Stand-in for the com.ice.jni.registry JNI library (Windows registry): a REG_BINARY value.
 */
public class RegBinaryValue extends RegistryValue {

	private final byte[] data;

	public RegBinaryValue(RegistryKey key, String name, byte[] data) {
		super(key, name, REG_BINARY);
		this.data = data;
	}

	Object data() {
		return data;
	}

	public byte[] getData() {
		return data;
	}
}
