/*
 * Windows look-and-feel delegate for JButtonList that renders the combo box as a push button.
 * installUI builds a private JButton whose focus, armed and pressed state follow the list's focus
 * and popup visibility, and paint draws that button over the combo's own painting. The installed
 * listeners keep the button's rollover, alignment and text in step with the list. installDefaults
 * gives the list an empty border derived from the button border's insets.
 */
package com.cisco.swing.plaf.windows;

import com.cisco.swing.JButtonList;
import com.sun.java.swing.plaf.windows.WindowsComboBoxUI;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultButtonModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;

public class WindowsButtonListUI extends WindowsComboBoxUI {

	public static ComponentUI createUI(JComponent c) {return new WindowsButtonListUI();}

    private MouseListener mouseListener = null;
	private PropertyChangeListener propertyChangeListener = null;
    private JButtonList buttonList = null;
    protected JButton button = null;
    
	protected void installListeners() {
		super.installListeners();
		if (mouseListener == null) {
			mouseListener =
		    new MouseAdapter() {
			    public void mouseEntered(MouseEvent e) {
					// The button is never added as a child component and only appears when paint
					// runs, so the repaint is what makes the rollover change visible.
					if (button.isRolloverEnabled()) button.getModel().setRollover(true);
					buttonList.repaint();
			    }
			    public void mouseExited(MouseEvent e) {
					if (button.isRolloverEnabled()) button.getModel().setRollover(false);
					buttonList.repaint();
			    }
			};
		}
		// The mouse listener is registered on each call, whereas the property listener below is
		// registered only when it is first created.
		buttonList.addMouseListener(mouseListener);
		if (propertyChangeListener == null) {
			propertyChangeListener =
		    new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent e) {
					String propertyName = e.getPropertyName();
					// updateButtonText depends on the alignment, so the text is re-padded whenever
					// the alignment is copied to the button.
					if (propertyName.equals("horizontalAlignment")) {
						button.setHorizontalAlignment(buttonList.getHorizontalAlignment());
						updateButtonText();
						buttonList.invalidate();
					}
			    }
			};
			buttonList.addPropertyChangeListener(propertyChangeListener);
		}
	}

	protected void uninstallListeners() {
		super.uninstallListeners();
		if (mouseListener != null) {
			buttonList.removeMouseListener(mouseListener);
		}
		if (propertyChangeListener != null) {
			buttonList.removePropertyChangeListener(propertyChangeListener);
		}
	}

    protected void installDefaults() {
		super.installDefaults();
		Insets i = UIManager.getBorder("Button.border").getBorderInsets(button);
		Insets m = button.getMargin();
		// Each inset becomes the border inset minus the margin plus one, so a Button.border top
		// inset of 4 with a margin top of 2 gives 3.
		i.top -= m.top - 1;
		i.left -= m.left -1;
		i.bottom -= m.bottom - 1;
		i.right -= m.right -1;
		// When XPStyle.getXP() returns null, the bottom gets one extra pixel.
		if (XPStyle.getXP() == null) i.bottom++;
		buttonList.setBorder(BorderFactory.createEmptyBorder(i.top, i.left, i.bottom, i.right));
    }

	protected Dimension getDisplaySize() {
		Dimension result = super.getDisplaySize();
		// With a prototype display value set, the combo's own size is kept; otherwise the width
		// grows to at least the button's preferred width.
		if (buttonList.getPrototypeDisplayValue() != null) return(result);
		Dimension d = button.getPreferredSize(); 
		result.width = Math.max(result.width, d.width);
		return(result);
	}

	private void updateButtonText() {
		String text = buttonList.getText();
		// Right-aligned text gets four trailing spaces, so the visible text ends four spaces short
		// of the right edge.
		if (buttonList.getHorizontalAlignment() == SwingConstants.RIGHT) {
			button.setText(text + "    ");
		} else {
			button.setText(text);
		}
	}
	
	public void installUI(JComponent c) {
    	// buttonList and button must exist before super.installUI, which calls installDefaults and
    	// installListeners, and both of those dereference them.
    	buttonList = (JButtonList) c;
		button = new JButton(buttonList.getText()) {
		    public boolean hasFocus() {return buttonList.hasFocus();}
		    public boolean isDefaultButton() { return !getModel().isRollover() && hasFocus();}
		};
        button.setModel(new DefaultButtonModel() {
            // Armed and pressed both mirror popup visibility, so the button draws as pushed in
            // while the list is open.
            public boolean isArmed() {return buttonList.isPopupVisible();}
            public boolean isPressed() {return buttonList.isPopupVisible();}
        });
		updateButtonText();
		button.setHorizontalAlignment(buttonList.getHorizontalAlignment());
		super.installUI(c);
	}
	
    public void paint(Graphics g, JComponent c) {
    	super.paint(g, c);
    	// Bounds, enabled state and font are copied on every paint so the button matches the list
    	// before it is drawn over the combo's output.
    	button.setBounds(buttonList.getBounds());
    	button.setEnabled(buttonList.isEnabled());
    	button.setFont(buttonList.getFont());
    	button.paint(g);
    }    

}
