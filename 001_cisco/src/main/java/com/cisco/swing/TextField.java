/*
 * A text field drawn with its own bevel border, which is kept in a field so callers can read it or
 * change its bevel type.
 */
package com.cisco.swing;

import java.io.Serializable;

import javax.swing.JTextField;

public class TextField extends JTextField implements Serializable {

  BevelBorder bevelBorder = new BevelBorder();

  public BevelBorder getBevelBorder() {
    return bevelBorder;
  }

  // Default constructor
  public TextField() {

    // Set default size
    this.setSize(168, 24);
    this.setBorder(bevelBorder);
    this.setBounds(0, 0, 168, 24);

  }

  /**
   * This changes the border instance that the constructor installed on the field, so the field's
   * own border is the one changed.
   */
  public void setBevelType(int newBevelType) {
    bevelBorder.setBevelType(newBevelType);
  }

}
