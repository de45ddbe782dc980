package com.cisco.util;

/**
 * Debugger.java
 *
 * Levelled debug log of the MIDlet. A message is printed when its level is
 * at or below the debug level set with setDebugLevel (0, the default, prints
 * nothing).
 */
public class Debugger {
	private static Debugger instance = null;
	private int debugLevel;

	private Debugger() {
		debugLevel = 0;
	}

	/**
	 * Returns the one Debugger of the MIDlet.
	 */
	public static synchronized Debugger getInstance() {
		if (instance == null) {
			instance = new Debugger();
		}
		return instance;
	}

	/**
	 * Sets the highest level that is printed.
	 * @param level Debug level.
	 */
	public void setDebugLevel(int level) {
		debugLevel = level;
	}

	/**
	 * Prints msg when level is at or below the debug level.
	 * @param level Level of the message.
	 * @param msg Message to print.
	 */
	public static void print(int level, String msg) {
		if (level <= getInstance().debugLevel) {
			System.out.println(msg);
		}
	}

	/**
	 * Prints msg followed by the throwable when level is at or below the
	 * debug level.
	 * @param level Level of the message.
	 * @param msg Message to print.
	 * @param t Throwable to report.
	 */
	public static void print(int level, String msg, Throwable t) {
		if (level <= getInstance().debugLevel) {
			System.out.println(msg + t);
		}
	}
}
