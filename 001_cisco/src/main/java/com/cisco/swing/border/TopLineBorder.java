/*
 * Paints a border that draws only horizontal lines along the top edge in its colour, one row per
 * unit of thickness, while keeping LineBorder's insets. Two shared 1-pixel instances, one black
 * and one gray, are created on first request and reused afterwards.
 */
package com.cisco.swing.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.Border;
import javax.swing.border.LineBorder;

public class TopLineBorder extends LineBorder {

	private static final long serialVersionUID = 839347748398L;

	private static Border blackLine = null;
	private static Border grayLine = null;

	public static Border createBlackTopLineBorder() {
		if (blackLine == null) blackLine = new TopLineBorder(Color.black, 1); 
		return blackLine;
	}

	public static Border createGrayTopLineBorder() {
		if (grayLine == null) grayLine = new TopLineBorder(Color.gray, 1); 
		return grayLine;
	}

	private TopLineBorder() {
		this(Color.BLACK);
	}

	public TopLineBorder(Color color) {
		this(color, 1);
	}

	public TopLineBorder(Color color, int thickness){
		super(color, thickness);
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Color oldColor = g.getColor();
		g.setColor(lineColor);
		for(int i = 0; i < thickness; i++) {
			// Row i runs from x+i to x+width-2i-1, so with width 10 and thickness 2, row 0 spans
			// 0..9 and row 1 spans 1..7.
			g.drawLine(x + i, y + i, x + width - i - i - 1, y + i);
		}
		g.setColor(oldColor);
	}

	public boolean getRoundedCorners() {return false;}
	public boolean isBorderOpaque() {return true;}
}
