package com.cisco.calculator;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** Calculator class is the main MIDlet class. */

public class Calculator extends MIDlet {
	// Keep track of the equation string in case of SUSPEND event
	private String equation = null;
	// Calculater GUI for Calculator
	private CalcCanvas calcGUI;

	/** Entry point for application. */
	public void startApp() {
		// A new canvas is built only when pauseApp saved no equation, so a resumed MIDlet keeps
		// its existing canvas.
		if (equation == null) {
			calcGUI = new CalcCanvas(Display.getDisplay(this), this);
		}
		Display.getDisplay(this).setCurrent(calcGUI);
	}

	// Exits this MIDlet
	public void exitMidlet() {
		destroyApp(true);
		notifyDestroyed();
	}

	/** Entry when MIDlet is put into Paused state. */
	public void pauseApp() {
		// startApp checks this value on resume to decide whether to rebuild the canvas.
		equation = calcGUI.getEquation(); // Stores old state in case MIDlet
											// resumes
	}

	public void destroyApp(boolean unconditional) {
	}
}
