package com.ice.jni.registry;

/**
 * Stand-in for the com.ice.jni.registry JNI library (Windows registry): the named key does not exist.
 */
public class NoSuchKeyException extends RegistryException {

	public NoSuchKeyException(String name) {
		super(name, Registry.ERROR_FILE_NOT_FOUND);
	}
}
