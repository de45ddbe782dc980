/*
 * Paints a TopLineBorder of thickness 2 onto a white 30 by 10 image, then maps a window of pixels
 * to # for black and . for anything else, one slash-ended string per scan line, to show where each
 * line of the border starts and ends.
 */
package com.cisco.swing.border;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;

import org.junit.Test;

public class TopLineBorderTest {

    @Test
    public void linesStartAndEndInsideTheGivenArea() {
        BufferedImage img = new BufferedImage(30, 10, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 30, 10);
        // The area passed is x 10, y 2, width 10, height 5.
        new TopLineBorder(Color.black, 2).paintBorder(new JLabel(), g, 10, 2, 10, 5);
        g.dispose();
        StringBuffer rows = new StringBuffer();
        for (int y = 1; y < 5; y++) {
            // The window runs from x 8 to 21 and y 1 to 4, a margin of two columns and one row
            // around the painted lines.
            for (int x = 8; x < 22; x++) {
                // Masking off the alpha byte lets pure black compare equal to 0.
                rows.append((img.getRGB(x, y) & 0xffffff) == 0 ? '#' : '.');
            }
            rows.append('/');
        }
        // x 10..19 on the first row, 11..17 on the second
        assertEquals("............../"
                   + "..##########../"
                   + "...#######..../"
                   + "............../", rows.toString());
    }
}
