/*
 * Checks that the TextField and TextArea wrappers install their own bevel border, that the bevel
 * type accepts only the Swing BevelBorder constants, and that the area's editing calls reach the
 * wrapped JTextArea.
 */
package com.cisco.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;

public class BevelBorderTest {

    @Test
    public void textFieldAndAreaUseTheirBevel() {
        TextField f = new TextField();
        assertSame(f.getBevelBorder(), f.getBorder());
        assertEquals(javax.swing.border.BevelBorder.LOWERED, f.getBevelBorder().getBevelType());
        f.setBevelType(javax.swing.border.BevelBorder.RAISED);
        assertEquals(javax.swing.border.BevelBorder.RAISED, f.getBevelBorder().getBevelType());
        // Type 5 is neither RAISED nor LOWERED, so it is rejected and the earlier type stays.
        try {
            f.setBevelType(5);
            fail();
        } catch (IllegalArgumentException e) {
        }
        assertEquals(javax.swing.border.BevelBorder.RAISED, f.getBevelBorder().getBevelType());

        TextArea a = new TextArea();
        assertSame(a.getBevelBorder(), a.jTextArea.getBorder());
        a.setText("one two");
        a.append("!");
        a.insert(">", 0);
        // After the insert the text is ">one two!". Replacing characters 5 to 8, the "two", with
        // "2" gives ">one 2!".
        a.replaceRange("2", 5, 8);
        assertEquals(">one 2!", a.getText());
    }
}
