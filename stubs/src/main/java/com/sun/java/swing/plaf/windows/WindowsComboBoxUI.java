package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicComboBoxUI;

/**
 * Stand-in for the Windows look and feel's combo box UI, which only Windows builds of the JDK
 * have. It is the JDK's basic combo box UI; com.cisco.swing.plaf.windows.WindowsButtonListUI
 * extends it and calls only methods the basic UI has.
 */
public class WindowsComboBoxUI extends BasicComboBoxUI {
}
