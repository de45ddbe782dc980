package com.cisco.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * This class provide selection dialog.
 */
public class SelectionDialog extends JDialog {
    /** define empty string.*/
    private final String    EMPTY_STRING = "";
    /** define Ok flag.*/
    private       boolean   dialogOk = false;
    /** define array of name for variables.*/
    private       String[]  variableNames = null;
    /** define value for selected object.*/
    private       String    selectedValue = EMPTY_STRING;

    /**
    * Check whether the dialog was closed with OK.
    *
    * @return boolean
    */
    public boolean getDialogOk() { return dialogOk; }

    /**
    * Set array of names for variables for display.
    */
    public void setVariableNames(String[] theVariableNames) {
        variableNames = theVariableNames;
    }

    /**
    * Set value for selected object.
    */
    public void setSelectedValue(String aSelectedValue) {
        selectedValue = aSelectedValue;
    }

    /**
    * Get value of selected object.
    *
    * @return String - value of selected objeck.
    */
    public String getSelectedValue() {
        return selectedValue;
    }

    /**
    * Set object for dialog.
    */
    public void setObject() {
        // variableNames must be set first. Items are appended to the combo box, not replacing
        // earlier ones.
        dialogOk = false;
        for (int i = 0; i < variableNames.length; i++) {
            choice.addItem(variableNames[i]);
        }
        // The blank entry matches the initial selectedValue of "", so an unset value selects it.
        choice.addItem(EMPTY_STRING);
        choice.setSelectedItem(selectedValue);
    }

    /**
    * Constructor.
    */
    public SelectionDialog(Frame parent) {
        super(parent);
        // Null layout; every child is placed with the absolute bounds below.
        getContentPane().setLayout(null);
        setSize(217,109);
        setVisible(false);
        label.setText("Select Variable.");
        getContentPane().add(label);
        label.setForeground(Color.black);
        label.setFont(new Font("Dialog", Font.PLAIN, 12));
        label.setBounds(12,12,180,24);
        getContentPane().add(choice);
        choice.setBackground(Color.white);
        choice.setBounds(12,36,192,24);
        okButton.setText("OK");
        okButton.setActionCommand("OK");
        getContentPane().add(okButton);
        okButton.setFont(new Font("Dialog", Font.PLAIN, 12));
        okButton.setBounds(12,72,84,24);
        cancelButton.setText("Cancel");
        cancelButton.setActionCommand("Cancel");
        getContentPane().add(cancelButton);
        cancelButton.setFont(new Font("Dialog", Font.PLAIN, 12));
        cancelButton.setBounds(120,72,84,24);

        // One listener serves both buttons and dispatches on the event source.
        SymAction lSymAction = new SymAction();
        okButton.addActionListener(lSymAction);
        cancelButton.addActionListener(lSymAction);
    }

    /** define label.*/
    JLabel       label = new JLabel();
    /** define according combo box.*/
    JComboBox    choice = new JComboBox();
    /** define Ok button.*/
    JButton      okButton = new JButton();
    /** define cancel button.*/
    JButton      cancelButton = new JButton();

    /**
    * Default constructor
    */
    public SelectionDialog() {
        // The cast picks the Frame constructor for a null parent.
        this((Frame)null);
    }

    /**
    * Constructor with title.
    */
    public SelectionDialog(String sTitle) {
        this();
        setTitle(sTitle);
    }

    /**
    * Constructor with modal operation.
    */
    public SelectionDialog(Frame parent, boolean modal) {
        this(parent);
        setModal(modal);
    }

    /**
    * Constructor with title and modal operation.
    */
    public SelectionDialog(Frame parent, String title, boolean modal) {
        this(parent, modal);
        setTitle(title);
    }

    /**
    * Show frame method.
    */
    public void setVisible(boolean b) {
        // Every show moves the dialog back to 50,50.
        if(b)
            setLocation(50, 50);
        super.setVisible(b);
    }

    /**
    * main method for test.
    */
    static public void main(String args[]) {
        (new SelectionDialog()).setVisible(true);
    }

    public void addNotify() {
        // Record the size of the window prior to calling parents addNotify.
        Dimension size = getSize();

        // Insets are only known once the native peer exists.
        super.addNotify();

        // The inset growth is applied once, so adding the dialog again does not grow it further.
        if (frameSizeAdjusted)
            return;
        frameSizeAdjusted = true;

        // Adjust size of frame according to the insets
        Insets insets = getInsets();
        // The design size becomes the content area, e.g. 217x109 with insets 4,4,23,4 gives
        // 225x136.
        setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height);
    }

    /** define frame size adjusted.*/
    boolean frameSizeAdjusted = false;

    /** define symbol action listener.*/
    class SymAction implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            Object object = event.getSource();
            // Identity comparison against the two button fields.
            if(object == cancelButton)
                cancelButton_ActionPerformed(event);
            else if(object == okButton)
                okButton_ActionPerformed(event);
        }
    }

    /**
    * Cancel button click method.
    */
    void cancelButton_ActionPerformed(ActionEvent event) {
        // Cancel leaves selectedValue as it was.
        dialogOk = false;
        dispose();
    }

    /**
    * Ok button click method.
    */
    void okButton_ActionPerformed(ActionEvent event) {
        // Choosing the blank entry stores "".
        selectedValue = (String)choice.getSelectedItem();
        // dialogOk becomes true only through the OK button.
        dialogOk = true;
        dispose();
    }
}
