package com.ice.jni.registry;

/**
 * Stand-in for the com.ice.jni.registry JNI library, which reaches the Windows registry:
 * a registry call failed with a Windows error code.
 */
public class RegistryException extends Exception {

	private final int errorCode;

	public RegistryException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
