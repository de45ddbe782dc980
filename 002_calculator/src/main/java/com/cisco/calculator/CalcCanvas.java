package com.cisco.calculator;

import com.cisco.midp.ui.LcduiUtility;
import com.cisco.util.Debugger;
import com.cisco.util.ImageLoader;

import java.io.IOException;
import java.util.EmptyStackException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * CalcCanvas.java
 *
 * This class is an onscreen representation of a calculator.
 * It is used by Calculator.java.
 */
public class CalcCanvas extends Canvas implements CommandListener{
	private int backgroundColor;
	private int textColor;
	private int scrW, scrH;
	private final int barH=55, eqH=37, keyW=77, keyH=66,
		keySpace=4, borderW=9;
	private final int col=6,row=4;
	private int posX, posY;
	private String[][] keys;
	private char[][] keysImg;
	private Command exit, delete, clear, equals;
	Calculator calc;
	private StringBuffer eqString;
	private String prevEquation;
	private boolean released, traversal;
	private Image barImg, smallImg, medImg, largeImg, smallHigh,
	  medHigh, largeHigh, smallPressed, medPressed,
	  largePressed, backImg, backImgDis;
	private final String BAR_IMG = "answerbar",
	  KEY_77 = "Calkey_77",
	  KEY_158 = "Calkey_158",
	  KEY_239 = "Calkey_239",
	  KEY_77_HIGH = "Calkey_highlight_77",
	  KEY_158_HIGH = "Calkey_highlight_158",
	  KEY_239_HIGH = "Calkey_highlight_239",
	  KEY_77_PRESS = "Calkey_pressed_77",
	  KEY_158_PRESS = "Calkey_pressed_158",
	  KEY_239_PRESS = "Calkey_pressed_239",
	  BACKSPACE = "softk_delete",
	  BACKSPACE_DIS = "softk_delete_disabled";
	private String platform;
	private final int MAX_CHAR = 35;
	private boolean imagesLoaded; // set to false if any images not loaded
	private boolean equated;
	
	/**
	 * Contructor for CalcCanvas class. Sets up graphics images,
	 * commands, background, text color, etc.
	 * @param display Display used to render calculator.
	 * @param calc Parent MIDlet associated with this canvas.
	 */
	public CalcCanvas(Display display, Calculator calc) { 
		super();
		imagesLoaded = true;
		equated = false;
		platform = System.getProperty("microedition.platform");
		eqString = new StringBuffer("");
		prevEquation = "";
		keys = new String[][] {
				{"7", "8", "9", "\u221A", "(", ")"}, 
				{"4", "5", "6", "^", "\u00F7", "x"},
				{"1", "2", "3", "(-)", "-", ""},    
				{"0", "", "", ".", "+", ""}
				};
		// Key widths for the cells of keys. 's' is one cell (77 px), 'm' spans two (158 = 77 + 81)
		// and 'x' spans three (239 = 77 + 2 * 81). ' ' marks a cell covered by the wider key to
		// its left, and its label in keys must be "".
		keysImg = new char[][] {
				{'s','s','s','s','s','s'}, 
				{'s','s','s','s','s','s'},
				{'s','s','s','s','m',' '},    
				{'x',' ',' ','s','m',' '}
				};
		released = true;
		traversal = false;
		barImg = null;
		smallImg = null;
		medImg = null;
		largeImg = null;
		smallHigh = null;
		medHigh = null;
		largeHigh = null;
		smallPressed = null;
		medPressed = null;
		largePressed =  null;
		backImg = null;
		backImgDis = null;
		
		this.calc = calc;
		setTitle("Quick Calculator");
		
		Debugger.getInstance().setDebugLevel(4);
		Debugger.print(4, "Platform: " + platform);

		// Change soft button label if you change number of soft keys on keypad
		exit = new Command("Exit", Command.EXIT, 1);
		// The label is empty because commandAction passes the label to handleOps, where "" is the
		// backspace case.
		delete = new Command("", Command.STOP, 1);
		try {
			backImg = ImageLoader.getInstance().getImage(BACKSPACE);
			backImgDis = ImageLoader.getInstance().getImage(BACKSPACE_DIS);
		} catch (IOException e) {
			appendEquation("ERROR: " + e.getMessage());
			Debugger.print(4, "Could not load image: ", e);
			imagesLoaded = false;
		}
		clear = new Command("Clear", Command.STOP, 1);
		// The label "=" routes this command to the evaluate case in handleOps.
		equals = new Command("=", Command.STOP, 1);

		backgroundColor = display.getColor(Display.COLOR_BACKGROUND);
		textColor = display.getColor(Display.COLOR_FOREGROUND);

		scrW = getWidth();
		scrH = getHeight();

		//Load images for buttons and answer bar, and add commands
		try {
			setCommandListener(this);
			addCommand(exit);
			addCommand(delete);
			addCommand(clear);
			addCommand(equals);

			// Check to make sure model is supported
			if (platform.startsWith("CP-99") ||
					platform.startsWith("CP-8961")) {
				smallImg = ImageLoader.getInstance().getImage(KEY_77);
				medImg = ImageLoader.getInstance().getImage(KEY_158);
				largeImg = ImageLoader.getInstance().getImage(KEY_239);
				smallHigh = ImageLoader.getInstance().getImage(KEY_77_HIGH);
				smallPressed = ImageLoader.getInstance().getImage(KEY_77_PRESS);
				medHigh = ImageLoader.getInstance().getImage(KEY_158_HIGH);
				medPressed = ImageLoader.getInstance().getImage(KEY_158_PRESS);
				largeHigh = ImageLoader.getInstance().getImage(KEY_239_HIGH);
				largePressed = ImageLoader.getInstance().getImage(KEY_239_PRESS);
				barImg = ImageLoader.getInstance().getImage(BAR_IMG);

				// disable buttons on startup
				LcduiUtility.setProperty(delete, "Icon", backImgDis);
				LcduiUtility.setProperty(delete, "Enable", Boolean.FALSE);
				LcduiUtility.setProperty(clear, "Enable", Boolean.FALSE);
				LcduiUtility.setProperty(equals, "Enable", Boolean.FALSE);
			} else {
				appendEquation("Phone Model Not Supported.\nPlease Upgrade.");
				Debugger.print(4, 
						"Phone model not supported: " + platform);
				imagesLoaded = false;
			}
		} catch (IOException e) {
			appendEquation("ERROR: " + e.getMessage());
			Debugger.print(4, "Could not load image: ", e);
			imagesLoaded = false;
		}
	}

	/**
	 * Constructor for CalcCanvas holding the given equation.
	 * Does not create commands/initialize buttons.
	 */
	public CalcCanvas(String equation, Display display, Calculator calc) {
		super();
		imagesLoaded = true;
		equated = false;
		platform = System.getProperty("microedition.platform");
		keys = new String[][] {
				{"7", "8", "9", "\u221A", "(", ")"}, 
				{"4", "5", "6", "^", "\u00F7", "x"},
				{"1", "2", "3", "(-)", "-", ""},    
				{"0", "", "", ".", "+", ""}
				};
		keysImg = new char[][] {
				{'s','s','s','s','s','s'}, 
				{'s','s','s','s','s','s'},
				{'s','s','s','s','m',' '},    
				{'x',' ',' ','s','m',' '}
				};
		released = true;
		traversal = false;
		barImg = null;
		smallImg = null;
		medImg = null;
		largeImg = null;
		smallHigh = null;
		medHigh = null;
		largeHigh = null;
		smallPressed = null;
		medPressed = null;
		largePressed =  null;
		backImg = null;
		backImgDis = null;
		if (equation != null) {
			eqString = new StringBuffer(equation);
		} else {
			eqString = new StringBuffer("");
		}
	}
	
	/**
	 * Renders the CalcCanvas on the screen. If a button is "active", then it
	 * is highlighted with a different color.
	 */
	public void paint(Graphics g) {
		Image image = null;

		if (!imagesLoaded) { // Images did not load
			g.setColor(255,255,255);
			g.fillRect(0,0,getWidth(),getHeight());
			g.setColor(textColor);
			g.drawString(eqString.toString(), scrW / 2, eqH, 
					Graphics.BOTTOM | Graphics.HCENTER);
		} else {
			g.setColor(backgroundColor);
			g.fillRect(0,0,getWidth(),getHeight());

			if (platform.startsWith("CP-99") || 
					platform.startsWith("CP-8961") || platform.startsWith("Sun")) {
				
				//justify background border
				g.setColor(255,255,255);
				g.fillRect(0,0,getWidth(),getHeight());
				
				//show border on right, left, and bottom sides
				g.drawImage(barImg, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.setColor(136,136,136);
				// Two-pixel grey border on the left, bottom and right, starting 4 px above the
				// bottom of the answer bar.
				g.drawLine(0, barH-4, 0, scrH);
				g.drawLine(1, barH-4, 1, scrH);
				g.drawLine(0, scrH-1, scrW, scrH-1);
				g.drawLine(0, scrH-2, scrW, scrH-2);
				g.drawLine(scrW-1, scrH, scrW-1, barH-4);
				g.drawLine(scrW-2, scrH, scrW-2, barH-4);
			}
			g.setColor(textColor);
			Font largeFont = Font.getFont(Font.FACE_SYSTEM,
					Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

			int xVal = borderW;
			int yVal = barH;
			//Cycles through the grid of buttons and draw them
			for (int i=0; i<row; i++) {
				for (int j=0; j<col; j++) {	
					if (!keys[i][j].equals("")) {
						if ((i==posY) && (j==posX) && !released) {
							//Incidates press
							if (!traversal) {
								switch (keysImg[i][j]) {
								case 's':
									image = smallPressed;
								break;
								case 'm':
									image = medPressed;
								break;
								case 'x':
									image = largePressed;
								break;
								}
								g.setColor(84,145,181);
							} else { //Indicates traversal
								switch(keysImg[i][j]) {
								case 's':
									image = smallHigh;
								break;
								case 'm':
									image = medHigh;
								break;
								case 'x':
									image = largeHigh;
								break;
								}
								g.setColor(textColor);
							} 
							if (image != null) {
								g.drawImage(image, xVal, yVal, Graphics.TOP 
										| Graphics.LEFT);
							} else {
								Debugger.print(4, 
										"Button Image is null");
							}
							if (image == largePressed || image == largeHigh) {
								// Label x is 77 + 38 = 115 px in, roughly the middle of the 239 px
								// image.
								g.drawString(keys[i][j], xVal + 
										(keyW + keyW/2), yVal + keyH/3, 
										Graphics.TOP | Graphics.HCENTER);
								// A three-cell key adds 162 here plus 81 below, stepping past the
								// two covered cells. The loop never advances xVal for those ""
								// cells itself.
								xVal += (81 + 81);
							} else if (image == medPressed || image == medHigh) {
								g.drawString(keys[i][j], xVal + 
										keyW, yVal + keyH/3, 
										Graphics.TOP | Graphics.HCENTER);
								xVal += 81;
							} else {//just a regular image
								g.drawString(keys[i][j], xVal + 
										keyW/2, yVal + keyH/3, 
										Graphics.TOP | Graphics.HCENTER);
							}
							g.setColor(textColor);
						} else { 
							g.setColor(textColor);
							switch (keysImg[i][j]) {
							case 's':
								image = smallImg;
							break;
							case 'm':
								image = medImg;
							break;
							case 'x':
								image = largeImg;
							break;
							}	
							if (image != null) {
								g.drawImage(image, xVal, yVal, Graphics.TOP 
										| Graphics.LEFT);
							} else {
								Debugger.print(4, 
										"Button Image is null");
							}	
							if (image == largeImg) {
								g.drawString(keys[i][j], xVal + 
										(keyW + keyW/2), yVal + keyH/3, 
										Graphics.TOP | Graphics.HCENTER);
								xVal += 81 + 81;
							} else if (image == medImg) {
								g.drawString(keys[i][j], xVal + 
										keyW, yVal + keyH/3, 
										Graphics.TOP | Graphics.HCENTER);
								xVal += 81;
							} else {
								g.drawString(keys[i][j], xVal + keyW/2, 
										yVal + keyH/3, Graphics.TOP | Graphics.HCENTER);
							}
						}
						xVal += (keyW + keySpace);
					}
				} //for j loop
				yVal += (keyH + keySpace);
				xVal = borderW;
			} //for i loop

			//Show equation in answer bar
			if (eqString.toString() != null) {
				g.setColor(textColor);
				g.setFont(largeFont);
				// Shows only the last 35 characters, right-aligned, so the newest input stays
				// visible. Error messages are never truncated and are drawn centred.
				if (eqString.length() > MAX_CHAR 
						&& !eqString.toString().startsWith("ERROR:")) { // Too long for bar
					g.drawString(eqString.toString().substring(eqString.length() - MAX_CHAR, 
							eqString.length()), scrW - 20, eqH, Graphics.BOTTOM
							| Graphics.RIGHT);
				} else if (!eqString.toString().startsWith("ERROR")){ // fits in bar and not error
					g.drawString(eqString.toString(), 20, eqH, Graphics.BOTTOM | Graphics.LEFT);
				} else { // Error -- center
					g.drawString(eqString.toString(), scrW / 2, eqH, 
							Graphics.BOTTOM | Graphics.HCENTER);					
				}
			} 
		} // all images loaded
	}

	/**
	 * Checks to see what key has been pressed. Can be direction buttons
	 * (to navigate the buttons on the calculator), or digit buttons
	 * (to put into the answer bar).
	 * @param keyCode Code of key which has been pressed.
	 */
	protected void keyPressed(int keyCode) {
		Debugger.print(4, "Key Pressed: " + keyCode);
		
		// While an error is showing, any key only restores the equation saved by the last "=" or
		// square root. The key itself is otherwise ignored.
		if (eqString.toString().startsWith("ERROR:")) {
			eqString.delete(0, eqString.length());
			eqString.append(prevEquation);
			repaint(0,0,scrW,barH);
		} else {
			// Runs for every key code. Navigation codes map to no digit and are not star or pound,
			// so they change nothing here.
			handleActions(keyCode);
			
			// device key codes of the navigation keys
			switch (keyCode) {
			// Device key codes -1 to -5 are up, down, left, right and select. Rows wrap 0..3 and
			// columns wrap 0..5.
			case -1: // up
				released = false;
				if (posY <= 0) {
					posY = 3;
				} else {
					posY--;
				}
				// Moving onto a covered cell shifts left onto the key that spans it.
				traverseEmpties();
				traversal = true;
			break;

			case -2: // down
				released = false;
				if (posY >= 3) {
					posY = 0;
				} else {
					posY++;
				}
				traverseEmpties();
				traversal = true;
			break;

			case -3: // left
				released = false;
				if (posX > 0) {
					posX--;
				} else {
					posX = 5;
				}
				traverseEmpties();
				traversal = true;
			break;

			case -4: // right
				released = false;
				if (posX >= 5) { 
					posX = 0;
				} else {
					posX++;
				}
				// Moving right onto a covered cell jumps past the wide key instead, so the cursor
				// does not fall back onto the key it just left.
				traverseEmptyRight();
				traversal = true;
			break;

			case -5: // select
				released = false;
				// Select draws the key as highlighted, not pressed. keyReleased does nothing, so
				// the highlight stays until a pointer release.
				traversal = true;
				handleOps(keys[posY][posX]);
			break;
			}
			repaint();
		}
	}

	protected void keyReleased(int keyCode) {

	}

	protected void keyRepeated(int keyCode) {

	}	

	protected void pointerDragged(int x, int y) {
	}


	/**
     * Presses the button under the pointer.
     */
    protected void pointerPressed(int x, int y) {
	  if (eqString.toString().startsWith("ERROR:")) {
	      eqString.delete(0, eqString.length());
	      eqString.append(prevEquation);
  		  repaint(0,0,scrW,barH);
	  } else {
	        // Grid bounds: x must be inside (9, 495) and y inside (55, 335). For example, x = 100
	        // gives column (100 - 9) / 81 = 1.
	        if (x < col*(keyW+keySpace)+borderW
	   			&& y < row*(keyH+keySpace)+barH
	   			&& y > barH
	   			&& x > borderW
	   			) {
	          	released = false;
	          	traversal = false;
	          	posX = (x - borderW)/(keyW+keySpace);
	          	posY = (y - barH)/(keyH+keySpace);
	          	// A tap on a covered cell, such as the right part of "0", is mapped to the key
	          	// that spans it.
	          	traverseEmpties();
	          	handleOps(keys[posY][posX]); 
	          	repaint();
	      	  }
	}
  }
    

    /**
     * Releases the pressed button and repaints.
     */
    protected void pointerReleased(int x, int y) {
    	released = true;
    	traversal = false;
    	repaint();
    }
 	
	
	/**
	 * Responds to commands given to the CalcCanvas.
	 */
	public void commandAction(Command c, Displayable d) {
		if (c == exit) {
			// Releases the buffer and the loaded images before the MIDlet exits.
			eqString.delete(0, eqString.length());
			eqString = null;
			ImageLoader.destroyImages();
			calc.exitMidlet();
		} else if (eqString.toString().startsWith("ERROR:")) {
			eqString.delete(0, eqString.length());
			eqString.append(prevEquation);
	  		repaint(0,0,scrW,barH);
		} else {
			if(c == clear) {
				equated = false;
				eqString.delete(0, eqString.length());
				disableButtons();
				repaint(0,0,scrW,barH);
			} else {
				handleOps(c.getLabel());
				repaint(0,0,scrW,barH);
			}
		}
	}
	
	/**
	 * Responds to numpad key presses, and handles keys accordingly.
	 * If it's a digit, then it is put into answer bar, and an arithmetic
	 * operator may be modified to prevent syntax error.
	 * @param keyCode Code associated with a key press.
	 */
	private void handleActions(int keyCode) {
		char key = ' ';
		switch (keyCode) {
		case KEY_NUM0:
			key = '0';
			break;
		case KEY_NUM1:
			key = '1';
			break;
		case KEY_NUM2:
			key = '2';
			break;
		case KEY_NUM3:
			key = '3';
			break;
		case KEY_NUM4:
			key = '4';
			break;
		case KEY_NUM5:
			key = '5';
			break;
		case KEY_NUM6:
			key = '6';
			break;
		case KEY_NUM7:
			key = '7';
			break;
		case KEY_NUM8:
			key = '8';
			break;
		case KEY_NUM9:
			key = '9';
			break;
		case KEY_STAR:
			// Star cycles the trailing operator x → +. It is ignored on an empty equation or right
			// after "(".
			if (eqString.length() > 0
					&& eqString.charAt(eqString.length() - 1) != '(') {
				equated = false;
				// Change tail end arithmetic operator if there is one.
				if (eqString.charAt(eqString.length() - 1) == 'x') {
					eqString.deleteCharAt(eqString.length() - 1);
					appendEquation("+");
				} else {
					appendEquation("x");
				}

				// Change second-to-last arithmetic operator if there is one.
				if (eqString.length() > 1) {
					if (CheckInfix.isOperator(eqString.charAt(eqString.length() - 2)))
						eqString.deleteCharAt(eqString.length() - 2);
				}
			}
			break;
		// Pound cycles ÷ → - under the same rules as star.
		case KEY_POUND:
			if (eqString.length() > 0
					&& eqString.charAt(eqString.length() - 1) != '(') {
				equated = false;
				// Change tail end arithmetic operator if there is one.
				if (eqString.charAt(eqString.length() - 1) == '\u00F7') {
					eqString.deleteCharAt(eqString.length() - 1);
					appendEquation("-");
				} else {
					appendEquation("\u00F7");
				}

				// Change second-to-last arithmetic operator if there is one.
				if (eqString.length() > 1) {
					if (CheckInfix.isOperator(eqString.charAt(eqString.length() - 2)))
						eqString.deleteCharAt(eqString.length() - 2);
				}
			}
			break;
		}
		if (CheckInfix.isNumeric(key)) {
			// After a result has been shown, a digit starts a new equation, while an operator
			// continues from the result.
			if (equated) { // wipe out old equaiton if current input is a digit
				eqString.delete(0, eqString.length());
				equated = false;
			}
			// A '.' three characters back with no operator after it means the number already has
			// two decimals. For example, "3.14" ignores a further digit.
			if (eqString.length() > 2) { // fix malformed decimals
				if (eqString.charAt(eqString.length() - 3) == '.'
						&& !CheckInfix.isOperator(eqString.charAt(eqString.length() - 1))
						&& !CheckInfix.isOperator(eqString.charAt(eqString.length() - 2))) {
					// no appending
				} else {
					appendEquation(key);
				}
			} else {
				appendEquation(key);
			}
		}
	}
	
	/**
	 * Responds to non-numpad key presses. If it is a function (e.g. square
	 * root), then it applies that function to the current equation.
	 * If it is an arithmetic operator, then it is put into the answer bar.
	 * @param key Code associated with a non-numpad key press.
	 */
	private void handleOps(String key) {
		try {
			if (key.equals("Clear")) {
				equated = false;
				eqString.delete(0, eqString.length());
				disableButtons();
			} else if (key.equals("")) { // backspace
				equated = false;
				if (eqString.length() > 0) {
					eqString.deleteCharAt(eqString.length() - 1);
				} 
				if (eqString.length() == 0) {	// disable buttons
					disableButtons();
				}
			} else if (key.equals("(-)")) {
				if (equated) { // wipe out previous equation
					eqString.delete(0, eqString.length());
					equated = false;
				}
				if (eqString.length() > 0) {
					if (eqString.charAt(eqString.length() - 1) != '–') {
						appendEquation ("–");
					}
				} else {
					appendEquation ("–");
				}
			} else if (key.equals(".")) {
				// A '.' is refused when any of the last three characters is already a '.', unless
				// the last character is an operator.
				if (eqString.length() >= 3) {
					if (CheckInfix.isOperator(eqString.charAt(eqString.length() - 1))) {
						appendEquation (".");
					} else if (eqString.charAt(eqString.length() - 3) != '.' 
							&& eqString.charAt(eqString.length() - 2) != '.'
							&& eqString.charAt(eqString.length() - 1) != '.') {
						appendEquation (".");
					}
				} else if (eqString.length() >= 2) {
					if (eqString.charAt(eqString.length() - 2) != '.' 
							&& eqString.charAt(eqString.length() - 1) != '.') {
						appendEquation (".");
					}
				} else if (eqString.length() >= 1) {
					if (eqString.charAt(eqString.length() - 1) != '.' ) {
						appendEquation (".");
					}
				} else {
					appendEquation (".");
				}
			} else if (key.equals("=")) {
				prevEquation = eqString.toString();
				if (eqString.length() != 0 ) {
					// CheckInfix.check returns "0" for an equation it accepts. Any other string is
					// shown in place of a result.
					String answer = CheckInfix.check(eqString.toString());
					if (answer.equals("0")) {
						answer = round(new Double(EvalPostfix.getResult(
								InfixToPostfix.toPostfix(eqString.toString()))));
						equated = true;
					}
					eqString.delete(0, eqString.length());
					appendEquation(answer);
				}
			} else if (key.equals("\u221A")) { // square root 
				prevEquation = eqString.toString();
				if (eqString.length() != 0 ) {
					String answer = CheckInfix.check(eqString.toString());
					if (answer.equals("0")) {
						double ans = EvalPostfix.getResult(
								InfixToPostfix.toPostfix(eqString.toString()));
						if (ans < 0) {
							answer = "ERROR: Can't calculate square root"; // -ve
						} else { // +ve
							answer = round(Math.sqrt(ans));
							equated = true;
						}
					}
					eqString.delete(0, eqString.length());
					appendEquation(answer);
				}
			} else if (key.equals("(")) { // opening parenth
				if (eqString.length() > 0 
						&& (eqString.charAt(eqString.length() - 1) == ')' 
							|| CheckInfix.isNumeric(eqString.charAt(eqString.length() - 1)))) { 
					equated = false;
					// Implicit multiplication: "2" followed by "(" becomes "2x(".
					appendEquation("x"); //preceding right parenth or number only
				}
				appendEquation(key);
			} else if (key.equals(")")) { // closing parenth
				// ")" is only added after a non-operator.
				if (eqString.length() > 0 
						&& !CheckInfix.isOperator(
								eqString.charAt(eqString.length() - 1))) {
					appendEquation(key);
				}
			} else if (CheckInfix.isNumeric(key.charAt(0))) {
				if (equated) { // wipe out old equaiton
					eqString.delete(0, eqString.length());
					equated = false;
				}
				if (eqString.length() > 2) { // fix malformed decimals
					if (eqString.charAt(eqString.length() - 3) == '.'
							&& !CheckInfix.isOperator(eqString.charAt(eqString.length() - 1))
							&& !CheckInfix.isOperator(eqString.charAt(eqString.length() - 2))) {
						// no appending
					} else {
						appendEquation(key);
					}
				} else {
					appendEquation(key);
				}
			} else { // arithmetic operator (excluding negative)
				// Binary operators are dropped on an empty equation, after another operator, or
				// right after "(".
				if (eqString.length() != 0
						&& !CheckInfix.isOperator(eqString.charAt(eqString.length() - 1))
						&& eqString.charAt(eqString.length() - 1) != '(') {
					equated = false;
					appendEquation(key);
				}
			}
		} catch (NumberFormatException e) {
			eqString.delete(0, eqString.length());
			// The exception text picks the message. Any other NumberFormatException is reported as
			// misuse of the negative sign.
			if (e.toString().equals("java.lang.NumberFormatException: multiple points")) {
				appendEquation("ERROR: Too many decimals");
			} else {
				appendEquation("ERROR: Illegal use of negative");
			}
		} catch (EmptyStackException e) {
			eqString.delete(0, eqString.length());
			appendEquation("ERROR: Syntax Error");
		} catch (IllegalArgumentException e) {
			eqString.delete(0, eqString.length());
			appendEquation("ERROR: " + e.getMessage());
		}
	}


	/**
	 * Avoids traversing the empty buttons. If it is an areas that has an invisible			
	 * button, then it goes two spaces to reach the next visible button. 
	 */
	private void traverseEmpties() {
		// Maps covered cells (3,1), (3,2), (2,5) and (3,5) to the wide key at column 0 or 4 that
		// spans them.
		if ((posX == 5) && (posY == 3)) {
			posX = posX - 1;
		} else if ((posX == 5) && (posY == 2)) {	
			posX = posX - 1;
		} else if (posY == 3 && posX == 1) {
			posX = posX - 1;
		} else if (posY == 3 && posX == 2) {
			posX = posX - 2;
		}
	} //traverseEmpties()
		
	/**
	 * Avoids traversing the empty parts of the now combined columns. 
	 * Does so by going 3 spaces when going from when traversing right
	 * and the next space is blank across 3 spaces. 
	 */
	private void traverseEmptyRight() {
		// Covered cells at column 5 wrap to column 0. Those under "0" jump to ".", at column 3.
		if ((posX == 5) && (posY == 3)) {
			posX = 0;
		} else if ((posX == 5) && (posY == 2)) {
			posX = 0;
		} else if (posY == 3 && posX == 1) {
			posX = 3;
		} else if (posY == 3 && posX == 2) {
			posX = 3;
		}
	}

	public String getEquation() {

		return eqString.toString();
	}
	
	/**
	 * Appends equation string with String type.
	 * @param item String to be appended to the equation.
	 */
	private void appendEquation(String item) {

		eqString.append(item);
		// Buttons are enabled only when the equation goes from empty to exactly one character.
		if (eqString.length() == 1) {
			enableButtons();
		}
	}
	
	/**
	 * Appends equation string with char type.
	 * @param item Char to be appended to the equation.
	 */
	private void appendEquation(char item) {
		
		eqString.append(item);
		if (eqString.length() == 1) {
			enableButtons();
		}
	}
	
	/**
	 * Disable buttons if there are no digits in the equation.
	 */
	private void disableButtons() {
		// disable all buttons except exit
		LcduiUtility.setProperty(delete, "Icon", backImgDis);
		LcduiUtility.setProperty(delete, "Enable", Boolean.FALSE);
		LcduiUtility.setProperty(clear, "Enable", Boolean.FALSE);
		LcduiUtility.setProperty(equals, "Enable", Boolean.FALSE);
	}

	/**
	 * Enable buttons if there is at least one digit in the equation.
	 */
	private void enableButtons() {
		// enable all buttons
		LcduiUtility.setProperty(delete, "Icon", backImg);
		LcduiUtility.setProperty(delete, "Enable", Boolean.TRUE);
		LcduiUtility.setProperty(clear, "Enable", Boolean.TRUE);
		LcduiUtility.setProperty(equals, "Enable", Boolean.TRUE);
	}

	/**
	 * Return x rounded to the nearest hundredth.
	 * @param x Number to be rounded.
	 * @return String representation of number rounded to nearest hundredth.
	 */
	private static String round(double x) {

		double number = x;
		// Double.toString uses plain notation only for magnitudes from 10^-3 up to but not
		// including 10^7. Here x * 100 stays below 10^9, so it fits in an int.
		if (Double.toString(x).indexOf("E") == -1) { // only round numbers not in exponent notation
			// For example, (456.789456 + 0.005) * 100 = 45679.4456, which truncates to 45679,
			// giving 456.79.
			if (x >= 0) { // (456.789456 + 0.005) * 100
				number = ((int)((x + 0.005) * 100))/ (double) 100;
			} else {
				// The int cast truncates toward zero, so negatives subtract 0.005. For example,
				// -1.234 becomes -123.9, then -123, giving -1.23.
				number = ((int)((x - 0.005) * 100))/ (double) 100;
			}
		} 
		// numbers in exponent notation are returned unrounded
		
		String temp;
		if (x < 0) {
			// Negative results are written with the en dash, matching the negation key, so a
			// result can be reused in the next equation.
			temp = '\u2013' + Double.toString(Math.abs(number));
		} else {
			temp = Double.toString(number);
		}
		return temp;
	} 
} //CalcCanvas
