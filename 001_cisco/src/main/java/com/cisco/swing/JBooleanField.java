package com.cisco.swing;

import com.cisco.awt.FlowLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

/**
 * A Yes/No radio pair in one ButtonGroup, acting as a single boolean. The value is
 * yes.isSelected(). The field keeps its own action command, action listeners and enabled flag.
 */
public class JBooleanField
    extends JPanel
{

    /**
     * The preferred height of this boolean field.
     */
    public static final int PREFERRED_HEIGHT = 24;


    /**
     * The font of this boolean field and its components.
     */
    public static final Font FONT = new Font("Dialog", Font.PLAIN, 12);


    /**
     * The yes button in this boolean field.
     */
    private final JRadioButton yes = new JRadioButton("Yes");


    /**
     * The no button in this boolean field.
     */
    private final JRadioButton no = new JRadioButton("No");


    /**
     * Set the value of this boolean when the <code>clear()</code> method is
     * invoked.
     */
    private boolean defaultValue;


    /**
     * The action command of this boolean field.
     */
    private String action = null;


    /**
     * Whether or not this component is enabled, or disabled.
     */
    private boolean enabled = true;


    /**
     * The preferred size for this component.
     */
    private Dimension preferredSize = null;


    /**
     * Creates a boolean input field with yes and no text next to their
     * respective buttons.
     *
     */
    public JBooleanField() {
    this("Yes", "No");
    }


    /**
     * Creates a boolean input field with yes and no text next to their
     * respective buttons, and sets the default value of this button.
     *
     * @param ytext
     *
     * @param ntext
     *
     */
    public JBooleanField(String ytext, String ntext) {
    this(ytext, ntext, true);
    }


    /**
     * Creates a boolean input field with yes and no text next to their
     * respective buttons, and sets the default value of this button.
     *
     * @param ytext
     *
     * @param ntext
     *
     * @param b
     *
     */
    public JBooleanField(String ytext, String ntext, boolean b) {
    this(ytext, null, ntext, null, b);
    }


    /**
     * Creates a boolean input field with yes and no icons next to their
     * respective buttons.
     *
     * @param yicon
     *    The yes button icon.
     * @param nicon
     *    The no button icon.
     */
    public JBooleanField(Icon yicon, Icon nicon) {
    this(yicon, nicon, true);
    }


    /**
     * Creates a boolean input field with yes and no icons next to their
     * respective buttons, and sets the default value of this boolean field.
     *
     * @param yicon
     *    The yes button icon.
     * @param nicon
     *    The no button icon.
     * @param b
     *    The default value of this boolean field.
     */
    public JBooleanField(Icon yicon, Icon nicon, boolean b) {
    this(null, yicon, null, nicon, b);
    }


    /**
     * Creates a boolean field with the specified yes and no text and icons
     * next to their respective buttons.
     * <br>&nbsp;
     * <br>
     * Specifying <code>null</code> means no text or icon should be
     * displayed for the parameter in question.
     * <br>&nbsp;
     * <br>
     * See the {@link javax.swing.JRadioButton} class for details of the
     * policies followed if text and/or icons are specified.
     *
     * @param ytext
     *    The text next to the yes button.
     * @param yicon
     *    The yes button icon.
     * @param ntext
     *    The text next to the no button.
     * @param nicon
     *    The no button icon.
     */
    public JBooleanField(String ytext, Icon yicon, String ntext, Icon nicon) {
    this(ytext, yicon, ntext, nicon, true);
    }


    /**
     * Creates a boolean field with the specified yes and no text and icons
     * next to their respective buttons, and with and sets the default
     * value of this button.
     * <br>&nbsp;
     * <br>
     * Specifying <code>null</code> means no text or icon should be
     * displayed for the parameter in question.
     * <br>&nbsp;
     * <br>
     * See the {@link javax.swing.JRadioButton} class for details of the
     * policies followed if text and/or icons are specified.
     *
     * @param ytext
     *    The text next to the yes button.
     * @param yicon
     *    The yes button icon.
     * @param ntext
     *    The text next to the no button.
     * @param nicon
     *    The no button icon.
     * @param b
     *    The default value of this boolean field.
     */
    public JBooleanField(String ytext, Icon yicon, String ntext, Icon nicon, boolean b) {
    // Ytext or ntext may be null, as the icon constructors pass, and the matching button then
    // shows no text.
    super(new FlowLayout(0, 0, 0));
    ActionListener l;
    ButtonGroup g;

    // The value that clear() restores. It is true unless given.
    defaultValue = b;

    setFont(FONT);

    yes.setVerticalAlignment(SwingConstants.TOP);
    // Both buttons sit at the top with a 2-pixel top inset. The no button also gets a 15-pixel
    // left gap from yes.
    yes.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
    yes.setText(ytext);
    yes.setIcon(yicon);

    no.setVerticalAlignment(SwingConstants.TOP);
    no.setBorder(BorderFactory.createEmptyBorder(2, 15, 0, 0));
    no.setText(ntext);
    no.setIcon(nicon);

    add(yes);
    add(no);

    g = new ButtonGroup();
    g.add(yes);
    g.add(no);

    // Inside a ButtonGroup the setSelected(true) call does the work, and the group deselects the
    // other button.
    yes.setSelected(b);
    no.setSelected(!b);

    // A click on either button is re-fired with this field as the source. It carries this field's
    // action command, not the button's.
    l = new ActionListener() {
        public void actionPerformed(ActionEvent event) {
        fireActionPerformed(new ActionEvent(JBooleanField.this, ActionEvent.ACTION_PERFORMED, getActionCommand()));
        }
    };
    yes.addActionListener(l);
    no.addActionListener(l);
    }


    /**
     * Simulates having an action performed.
     *
     * @param event
     *    The simulated source of the event.
     */
    protected void fireActionPerformed(ActionEvent event) {
    // The list holds (class, listener) pairs, walked from last added to first. One event is
    // created lazily and shared, copying the command and modifiers of the given event.
    Object[] listeners = listenerList.getListenerList();
    ActionEvent e = null;

    for (int i = listeners.length - 2; i >= 0; i -= 2) {
        if (listeners[i] == ActionListener.class)
        {
        if (e == null) {
            e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, event.getActionCommand(), event.getModifiers());
        }
        ((ActionListener)listeners[i + 1]).actionPerformed(e);
        }
    }
    }


    /**
     * Sets the preferred size of this boolean field.
     *
     * @param size
     *    The preferred size of this boolean field.
     */
    public void setPreferredSize(Dimension size) {
    // Kept so that an explicit size is returned unchanged, not overridden by the fixed height.
    preferredSize = size;
    super.setPreferredSize(size);
    }


    /**
     * Returns the preferred size of this boolean field.
     *
     * @return
     *    The preferred size of this boolean field.
     */
    public Dimension getPreferredSize() {
    // With no explicit size, the width comes from the layout and the height is fixed at 24.
    return (preferredSize != null) ? preferredSize : new Dimension(super.getPreferredSize().width, PREFERRED_HEIGHT);
    }


    /**
     * Set the foreground color of this component and its subcomponents.
     * @param c
     */
    public void setForeground(Color c) {
    super.setForeground(c);
    // JPanel's constructor installs look-and-feel colors and font before yes and no are assigned,
    // so they can be null here. The same applies in setBackground and setFont.
    if (yes != null) yes.setForeground(c);
    if (no != null) no.setForeground(c);
    }


    /**
     * Set the background color of this component and its subcomponents.
     * @param c
     */
    public void setBackground(Color c) {
    super.setBackground(c);
    if (yes != null) yes.setBackground(c);
    if (no != null) no.setBackground(c);
    }


    /**
     * Set the font for this component and its subcomponents.
     * @param f
     */
    public void setFont(Font f) {
    super.setFont(f);
    if (yes != null) yes.setFont(f);
    if (no != null) no.setFont(f);
    }


    /**
     * Set the boolean value of this radio button group.
     *
     * @param b
     */
    public void setValue(boolean b) {
    // With the ButtonGroup, only the true call takes effect.
    yes.setSelected(b);
    no.setSelected(!b);
    }


    /**
     * Returns the boolean value of this radio button group.
     *
     * @return
     */
    public boolean getValue() {
    return yes.isSelected();
    }


    /**
     * Clear the value of this radio button group.
     */
    public void clear() {
    // Clearing selects the constructor's default, not "no selection".
    setValue(defaultValue);
    }


    /**
     * Returns the user-displayable text for the selected button.
     * <br>&nbsp;
     * <br>
     * If no text has been specified for the yes button, then the default
     * text of "Yes" is used; if no text has been specified for the no
     * button, then the default text of "No" is used.
     *
     * @return
     *    The text for the selected button.
     */
    public String getDisplayableText() {
    // The fallback text applies only when the button was built with null text.
    if (yes.isSelected()) {
        String s = yes.getText();
        return (s != null) ? s : "Yes";
    }
    String s = no.getText();
    return (s != null) ? s : "No";
    }


    /**
     * Returns whether or not this component is enabled, or disabled.
     *
     * @return
     * @see #setEnabled
     */
    public boolean isEnabled() {
    // Reads this field's own flag, not the component state.
    return enabled;
    }


    /**
     * Sets whether or not this component is enabled, or disabled.
     *
     * @param b
     * @see #isEnabled()
     */
    public void setEnabled(boolean b) {
    boolean oldEnabled = enabled;
    if (oldEnabled != b) {
        // super.setEnabled is not called, so only the buttons change. Listeners hear "enabled"
        // only on an actual change.
        enabled = b;
        yes.setEnabled(b);
        no.setEnabled(b);
        if (oldEnabled != b) {
        firePropertyChange("enabled", oldEnabled, b);
        }
    }
    }


    /**
     * Sets the action command of this component.
     *
     * @param actionCommand
     * @see #getActionCommand()
     */
	public void setActionCommand(String actionCommand) {
		// The command is null until set, so events carry a null command by default.
		action = actionCommand;
	}


    /**
     * Returns the action command of this component.
     *
     * @return
     * @see #setActionCommand
     */
	public String getActionCommand()
	{
		return action;
	}


    /**
     * Adds an action listener to this component.
     *
     * @param l
     */
	public void addActionListener(ActionListener l) {
		// Stored in the component's listener list, which fireActionPerformed walks.
		listenerList.add(ActionListener.class, l);
	}


    /**
     * Removes a previously-registered action listener from this component.
     *
     * @param l
     */
	public void removeActionListener(ActionListener l) {
		listenerList.remove(ActionListener.class, l);
	}
	
}
