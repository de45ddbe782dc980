package com.cisco.swing.plaf.windows;

/**
 * Stand-in for the Windows look and feel's XPStyle (com.sun.java.swing.plaf.windows.XPStyle, in
 * Windows builds of the JDK only), in the package where WindowsButtonListUI resolves it. There is
 * no XP theme here, so getXP returns null as it does on Windows with the theme off.
 */
class XPStyle {

	static XPStyle getXP() {
		return null;
	}
}
