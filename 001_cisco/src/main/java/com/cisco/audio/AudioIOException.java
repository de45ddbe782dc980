package com.cisco.audio;

import com.cisco.io.IOException;

/** Indicates an error trying to read or write audio data.
  This might mean there's a problem finding, loading
  or writing to a resource. */
public class AudioIOException extends IOException {
	/**
	 * Leaves both the message and the cause unset.
	 */
	public AudioIOException() {}
	/** Constructor with a detailed message. */
	public AudioIOException(String s) { super(s); }
	/**
	 * Keeps the underlying cause for chaining.
	 */
	public AudioIOException(String s, Throwable t) { super(s, t); }
}
