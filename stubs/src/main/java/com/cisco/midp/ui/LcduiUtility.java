package com.cisco.midp.ui;

import javax.microedition.lcdui.Command;

/**
 * Stand-in for com.cisco.midp.ui.LcduiUtility, the phone's own
 * extension of the MIDP user interface that sets properties of a soft key
 * ("Icon", an Image, and "Enable", a Boolean). MIDP and MicroEmulator have no
 * soft key icons or disabled soft keys, so here the call is accepted and
 * changes nothing on the screen.
 */
public class LcduiUtility {
	/**
	 * Sets the property name of the soft key of command c to value.
	 * @param c Command shown on the soft key.
	 * @param name Property name, "Icon" or "Enable".
	 * @param value Property value.
	 */
	public static void setProperty(Command c, String name, Object value) {
	}
}
