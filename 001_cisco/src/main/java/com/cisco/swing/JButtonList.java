package com.cisco.swing;

import com.cisco.swing.plaf.windows.WindowsButtonListUI;

import java.awt.Graphics;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComboBoxUI;

/**
 * A non-editable combo box with fixed text and no initial selection. It always uses
 * WindowsButtonListUI, whatever the look and feel.
 */
public class JButtonList
    extends JComboBox
{

    /**
     * Whether or not the super constructor has finished.
     */
    private boolean superDone = false;


    /**
     * This combo box's text.
     */
    private final String text;


    /**
     * The horizontal alignment.
     */
    private int horizontalAlignment = SwingConstants.LEFT;


    /**
     * Creates a button list.
     *
     * @param text
     *    This button list's text.
     * @param aModel
     *    The model for this button list.
     */
    public JButtonList(String text, ComboBoxModel aModel) {
    super(aModel);

    // JComboBox's constructor calls updateUI before this class's fields exist. updateUI stays a
    // no-op until this flag is set, so the UI is built once, after the text is known.
    superDone = true;
    this.text = text;

    // Goes to super because this class's setEditable ignores calls. The index -1 clears the first
    // item that a non-empty list selects by default.
    super.setEditable(false);
    super.setSelectedIndex(-1);

    // The UI is installed only now, after the text is assigned.
    updateUI();
    }


    /**
     * Creates a button list.
     *
     * @param text
     *    This button list's text.
     * @param items
     *    The entries for this button list.
     */
    public JButtonList(String text, Object items[]) {
    super(items);

    superDone = true;
    this.text = text;

    super.setEditable(false);
    super.setSelectedIndex(-1);

    updateUI();
    }


    /**
     * Creates a button list.
     *
     * @param text
     *    This button list's text.
     * @param items
     *    The entries for this button list.
     */
    public JButtonList(String text, Vector items) {
    super(items);

    superDone = true;
    this.text = text;

    super.setEditable(false);
    super.setSelectedIndex(-1);

    updateUI();
    }


    /**
     * Creates a button list.
     *
     * @param text
     *    This button list's text.
     */
    public JButtonList(String text) {
    super();

    superDone = true;
    this.text = text;

    super.setEditable(false);
    super.setSelectedIndex(-1);

    updateUI();
    }


    /**
     * Not supported; always throws.
     */
    protected JButtonList() {
    // Every usable constructor requires the text, so subclasses must call one of them.
    throw new IllegalStateException("invalid constructor");
    }


    /**
     * Check that the specified horizontal key is valid.
     *
     * @param key
     *    The horizontal key to check.
     * @return
     *    The horizontal key, if it was valid.
     * @exception IllegalArgumentException
     *    If the horizontal key was invalid.
     */
    protected int checkHorizontalKey(int key, String exception) {
    // Returns the key so callers can validate and assign in one step.
    if ((key == SwingConstants.CENTER) ||
        (key == SwingConstants.LEFT)   ||
        (key == SwingConstants.RIGHT)  ||
        (key == SwingConstants.LEADING) ||
        (key == SwingConstants.TRAILING)) return key;
    throw new IllegalArgumentException(exception);
    }


    /**
     * Does not paint a border.
     *
     * @param g
     *    Graphics.
     */
    protected void paintBorder(Graphics g) {
    }


    /**
     * Returns this button list's text.
     *
     * @return
     *    This button list's text.
     */
    public String getText() {
    return text;
    }


    /**
     * Does nothing.
     *
     * @param aFlag
     *    Ignored.
     */
    public void setEditable(boolean aFlag) {}


    /**
     * Returns the combo box's horizontal alignment.
     *
     * @return
     *    The combo box's horizontal alignment.
     */
    public int getHorizontalAlignment() {
    return horizontalAlignment;
    }


    /**
     * Set the combo box's horizontal alignment.
     *
     * @param alignment
     *    The combo box's horizontal alignment.
     * @exception IllegalArgumentException
     *    If the new horizontal alignment isn't one of the following:
     *    <pre>
     *    javax.swing.SwingConstants.CENTER
     *    javax.swing.SwingConstants.LEADING
     *    javax.swing.SwingConstants.TRAILING
     *    
     *    javax.swing.SwingConstants.LEFT
     *    javax.swing.SwingConstants.RIGHT
     *    </pre>
     */
    public void setHorizontalAlignment(int alignment) {
    // An unchanged value fires no event and causes no repaint. An invalid value throws before the
    // field changes.
    if (alignment == horizontalAlignment) return;
    int oldValue = horizontalAlignment;
    horizontalAlignment = checkHorizontalKey(alignment, "horizontalAlignment");
    firePropertyChange("horizontalAlignment", oldValue, horizontalAlignment);
    repaint();
    }


    /**
     * Use a custom combo box UI.
     */
    public void updateUI() {
    if (superDone) {
        super.updateUI();
    }
    }


    /**
     * Use a custom combo box UI.
     */
    public void setUI(ComboBoxUI ui) {
    // Any UI but a button list UI (the subclass's text variant) is replaced, so no caller or
    // look-and-feel switch can replace this UI.
    if (!(ui instanceof WindowsButtonListUI)) ui = (ComboBoxUI)WindowsButtonListUI.createUI(this);
    super.setUI(ui);
    }
	
}
