package com.cisco.swing;

import com.cisco.swing.plaf.windows.WindowsTextButtonListUI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.FocusListener;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComboBoxUI;

/**
 * This class provide editable combo box for user. It extends JButtonList class.
 * implement 'cisco window' look and feel.
 */
public class JTextButtonList extends JButtonList {
	/*
	 * If the initialization was already completed (ie: the constructor finished)
	 */
	private boolean                    superDone = false;
	/*
	 * Editable text field shown inside the button
	 */
	private final JTextField           text = new JTextField();
	/*
	 * Minimum size for the ui instance
	 */
	private Dimension minSize = null;

	private Dimension preferredSize = null;

	/**
	 * A JButtonList-based constructor
	 * @param btext the button text.
	 * @param text the text to display in the text field.
	 * @param aModel the ComboBoxModel that provides the displayed
	 *		 list of items
	 */
	public JTextButtonList(String btext, String text, ComboBoxModel aModel) {
		super( btext, aModel );
		// Field initializers and this flag only take effect after super returns, so updateUI calls
		// made by the super constructor are skipped.
		superDone = true;
		this.text.setText(text);

		init();
		// Runs the UI install skipped during super construction, now that the text field is added.
		updateUI();
	}

	/**
	 * A JButtonList-based constructor
	 * @param btext the button text.
	 * @param text the text to display in the text field.
	 * @param items an array of objects to insert into the combo box
	 */
	public JTextButtonList(String btext, String text, Object items[]) {
		super( btext, items );
		superDone = true;
		this.text.setText(text);

		init();
		updateUI();
	}

	/**
	 * A JButtonList-based constructor
	 * @param btext the button text.
	 * @param text the text to display in the text field.
	 * @param items a vector of objects to insert into the combo box
	 */
	public JTextButtonList(String btext, String text, Vector items) {
		super( btext, items );
		superDone = true;
		this.text.setText(text);

		init();
		updateUI();
	}

	public JTextButtonList(String btext, String text) {
		super( btext );
		superDone = true;
		this.text.setText(text);

		init();
		updateUI();
	}

	//
	// SHOULD NOT BE USED
	//

	/**
	 * Default constructor is not allowed
	 */
	protected JTextButtonList() {
		// Always throws; every instance must get its button text through another constructor.
		throw new IllegalStateException("invalid constructor");
	}

	//
	// Other shared methods
	//

	private void init() {
		text.setBorder( null );
		text.setOpaque( false );
		add(text);
		setHorizontalAlignment( SwingConstants.RIGHT );
	}

	public JTextField getTextField() {
		return text;
	}

	public Dimension getMinimumSize() {
		Dimension d = minSize;
		// An explicit minimum size is returned as is, without the text-width widening.
		if( minSize != null)
			return minSize;

		d =  super.getMinimumSize();
		FontMetrics fm = getFontMetrics(getFont());
		final int buttonMargin = 2;
		// Widens to fit both texts plus a 14 pixel offset, two margins and 44 pixels, e.g. widths
		// 40 and 60 give 162.
		int width = fm.stringWidth(getText()) + fm.stringWidth(text.getText() + "   ") + 14 + buttonMargin + buttonMargin + 44;
		d.width = Math.max(d.width, width);
		return d;
	}

	public void setMinimumSize(Dimension minimumSize) {
		this.minSize = minimumSize;
		super.setMinimumSize(minSize);
	}

	public Dimension getPreferredSize() {
		Dimension d = preferredSize;
		if( preferredSize != null)
			return preferredSize;

		d =  super.getPreferredSize();
		FontMetrics fm = getFontMetrics(getFont());
		final int buttonMargin = 2;
		int width = fm.stringWidth(getText()) + fm.stringWidth(text.getText() + "   ") + 14 + buttonMargin + buttonMargin + 44;
		d.width = Math.max(d.width, width);
		return d;
	}

	public void setPreferredSize(Dimension preferredSize) {
		this.preferredSize = preferredSize;
		super.setPreferredSize(preferredSize);
	}

	public void requestFocus() {
		text.requestFocus();
	}

	public void setBounds(int x, int y, int width, int height) {
		FontMetrics fm = getFontMetrics(getFont());
		final int buttonMargin = 2;
		// Text field width is what remains after the label, four margins, a height-sized area and
		// the 14 pixel offset, e.g. 200-50-8-20-14 = 108 for width 200, height 20, label 50;
		// clamped at 0.
		int twidth = (width - fm.stringWidth(getText()) - (2 * buttonMargin) - ( 2 * buttonMargin) - height - 14);
		if (twidth < 0) twidth = 0;
		text.setBounds(14, buttonMargin, twidth, height - 2 * buttonMargin);
		super.setBounds(x, y, width, height);
	}

	public void setForeground(Color c) {
		super.setForeground(c);
	    // text is still null when the super constructor calls this setter.
	    if (text != null)
			text.setForeground(c);
	}

	public void setBackground(Color c) {
		super.setBackground(c);
	    if (text != null)
			text.setBackground(c);
	}

	public void setFont(Font f) {
		super.setFont(f);
		if (text != null)
			text.setFont(f);
	}

	public boolean hasFocus() {
		// Focus held by the inner text field counts as focus on the whole control.
		return text.hasFocus() || super.hasFocus();
	}

	/**
	 * The listener is registered on both the text field and the button so focus events from either
	 * reach it.
	 */
	public void addFocusListener(FocusListener l) {
		if (text != null)
			text.addFocusListener(l);
		super.addFocusListener(l);
	}

	public void removeFocusListener(FocusListener l) {
		text.removeFocusListener(l);
		super.removeFocusListener(l);
	}

	// PLAF methods

	public void updateUI() {
	    if(superDone)
			super.updateUI();
	}

	public void setUI(ComboBoxUI ui) {
		// Do not use the existing UI, always force to the current one
		ui = (ComboBoxUI)WindowsTextButtonListUI.createUI(this);
		// The argument is ignored.
		super.setUI(ui);
	}
}
