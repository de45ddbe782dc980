package com.cisco.swing;

import java.io.Serializable;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class TextArea extends JScrollPane implements Serializable {

  JTextArea jTextArea = new JTextArea();

  BevelBorder bevelBorder = new BevelBorder();

  public BevelBorder getBevelBorder() {
    return bevelBorder;
  }

  // Default constructor
  public TextArea() {

    // Set default size
    this.setSize(168, 24);
    // The border is the bevelBorder field, so changes made through getBevelBorder or setBevelType
    // reach this text area.
    jTextArea.setBorder(bevelBorder);
    this.getViewport().add(jTextArea);
    // Matches the pane's default size of 168 by 24.
    jTextArea.setBounds(0, 0, 168, 24);
    bevelBorder.setBevelType(1);
  }

  // Appends the text to the end of the edit control.
  public void append(String str) {
    jTextArea.append(str);
  }

  public void insert(String str, int pos) {
    jTextArea.insert(str, pos);
  }

  // Returns the contents of the edit control.
  public String getText() {
    return jTextArea.getText();
  }

  // Sets the new contents of the edit control.
  public void setText(String t) {
    jTextArea.setText(t);
  }

  // Returns the selection start
  public int getSelectionStart() {
    return jTextArea.getSelectionStart();
  }

  public int getSelectionEnd() {
    return jTextArea.getSelectionEnd();
  }

  public void replaceRange(String str, int start, int end) {
    jTextArea.replaceRange(str, start, end);
  }

  // Set the cursor on the location.
  public void setCaretPosition(int position) {
    jTextArea.setCaretPosition(position);
  }

  public void setBevelType(int newBevelType) {
    bevelBorder.setBevelType(newBevelType);
  }

}
