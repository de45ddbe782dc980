package com.ice.jni.registry;

/**
 * Stand-in for the com.ice.jni.registry JNI library (Windows registry): the named value does not exist.
 */
public class NoSuchValueException extends RegistryException {

	public NoSuchValueException(String name) {
		super(name, Registry.ERROR_FILE_NOT_FOUND);
	}
}
