/*
 * Extends the button-list delegate for JTextButtonList so rollover is also tracked over the list's
 * text field. Mouse events over that child component do not reach listeners registered on the list
 * itself.
 */
package com.cisco.swing.plaf.windows;

import com.cisco.swing.JTextButtonList;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class WindowsTextButtonListUI extends WindowsButtonListUI {

	public static ComponentUI createUI(JComponent c) {return new WindowsTextButtonListUI();}

	private MouseListener mouseListener = null;
	/**
	 * Shadows the parent's private buttonList with the typed JTextButtonList; the parent keeps and
	 * uses its own copy.
	 */
	private JTextButtonList buttonList = null;
	
	protected void installListeners() {
		super.installListeners();
		if (mouseListener == null) {
			mouseListener =
		    new MouseAdapter() {
			    public void mouseEntered(MouseEvent e) {
					if (button.isRolloverEnabled()) button.getModel().setRollover(true);
					buttonList.repaint();
			    }
			    public void mouseExited(MouseEvent e) {
					if (button.isRolloverEnabled()) button.getModel().setRollover(false);
					buttonList.repaint();
			    }
			};
		}
		// Same rollover handling as the parent listener, attached to the text field instead of the
		// list.
		buttonList.getTextField().addMouseListener(mouseListener);
	}

	protected void uninstallListeners() {
		super.uninstallListeners();
		if (mouseListener != null) {
			buttonList.getTextField().removeMouseListener(mouseListener);
		}
	}

	public void installUI(JComponent c) {
		// Assigned before super.installUI because the inherited installUI ends up calling this
		// class's installListeners, which reads this field.
		buttonList = (JTextButtonList) c;
		super.installUI(c);
	}
}
