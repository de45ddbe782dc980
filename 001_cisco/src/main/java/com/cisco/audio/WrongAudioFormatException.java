package com.cisco.audio;

/** Indicates audio data that can't be handled: an unsupported
  codec or a broken header. Not an IOException, so readers
  can tell it apart from a failing stream. */
public class WrongAudioFormatException extends Exception {
	/** Constructor with a detailed message. */
	public WrongAudioFormatException(String s) { super(s); }
	/**
	 * Keeps the underlying cause for chaining.
	 */
	public WrongAudioFormatException(String s, Throwable t) { super(s, t); }
}
