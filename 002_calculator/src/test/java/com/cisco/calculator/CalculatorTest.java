package com.cisco.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.SoftButton;

/**
 * Runs the calculator MIDlet in MicroEmulator (headless, on the phone's device file) and drives it
 * with the phone's keys, soft keys and pointer, reading the equation and answer the canvas holds.
 */
public class CalculatorTest {
	private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5;
	private static final String MINUS = "\u2013"; // the calculator's negative sign
	private static final int HIGHLIGHT = 0xFFD682, KEY = 0xE0E0E0; // colours of the key images

	private CalcCanvas canvas;

	@Before
	public void startMIDlet() throws Exception {
		Displayable old = current();
		Headless.main(new String[] {"--device", "com/cisco/midp/device/device.xml",
				"--appclassloader", "system",
				"--propertiesjad", getClass().getResource("/Calculator.jad").getPath(),
				"com.cisco.calculator.Calculator"});
		long end = System.currentTimeMillis() + 10000;
		while (!(current() instanceof CalcCanvas) || current() == old) {
			assertTrue("calculator did not start", System.currentTimeMillis() < end);
			Thread.sleep(5);
		}
		canvas = (CalcCanvas) current();
		sync();
	}

	private static DisplayAccess display() {
		MIDletAccess ma = MIDletBridge.getMIDletAccess();
		return ma == null ? null : ma.getDisplayAccess();
	}

	private static Displayable current() {
		return display() == null ? null : display().getCurrent();
	}

	/** Waits until MicroEmulator has handled the events sent so far. */
	private static void sync() throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		display().getDisplay().callSerially(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}

	private void keys(int... codes) throws InterruptedException {
		for (int code : codes) {
			display().keyPressed(code);
			display().keyReleased(code);
		}
		sync();
	}

	/** Taps the key in the given row and column of the key grid. */
	private void tap(int row, int col) throws InterruptedException {
		tapAt(9 + col * 81 + 20, 55 + row * 70 + 20);
	}

	private void tapAt(int x, int y) throws InterruptedException {
		display().pointerPressed(x, y);
		display().pointerReleased(x, y);
		sync();
	}

	/** Presses the phone's soft key showing the given label. */
	private void softKey(String label) throws InterruptedException {
		for (Enumeration e = DeviceFactory.getDevice().getSoftButtons().elements(); e.hasMoreElements();) {
			Command c = ((SoftButton) e.nextElement()).getCommand();
			if (c != null && c.getLabel().equals(label)) {
				display().commandAction(c, canvas);
				sync();
				return;
			}
		}
		throw new AssertionError("no soft key " + label);
	}

	private int pixel(int x, int y) {
		Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
		canvas.paint(image.getGraphics());
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	@Test
	public void numberKeysEnterAndEqualsEvaluates() throws Exception {
		keys(Canvas.KEY_NUM7, Canvas.KEY_STAR, Canvas.KEY_NUM8);
		assertEquals("7x8", canvas.getEquation());
		softKey("=");
		assertEquals("56.0", canvas.getEquation());
		// An operator goes on from the answer, a digit starts a new equation.
		keys(Canvas.KEY_POUND, Canvas.KEY_NUM2);
		assertEquals("56.0\u00F72", canvas.getEquation());
		softKey("=");
		keys(Canvas.KEY_NUM9);
		assertEquals("9", canvas.getEquation());
	}

	@Test
	public void navigationAndSelectOnTheKeyGrid() throws Exception {
		keys(SELECT, DOWN, LEFT, SELECT); // "7" at the top left, left wraps to "x"
		keys(UP, LEFT, LEFT, LEFT, LEFT, SELECT); // ")" up, then left to "8"
		assertEquals("7x8", canvas.getEquation());
		assertEquals(HIGHLIGHT, pixel(9 + 81 + 5, 55 + 5));
		assertEquals(KEY, pixel(9 + 5, 55 + 5));
		softKey("=");
		assertEquals("56.0", canvas.getEquation());

		// Bottom row: down onto a cell under the wide "0" lands on "0", right skips those cells,
		// right from the last column wraps, left onto a covered cell lands on the key spanning it.
		softKey("Clear");
		keys(DOWN, DOWN, DOWN, SELECT, RIGHT, SELECT); // "0", "."
		keys(RIGHT, RIGHT, SELECT, LEFT, SELECT); // "+" and wrap to "0", back to "+"
		keys(DOWN, SELECT); // down from the bottom row wraps to "("
		assertEquals("0.0+(", canvas.getEquation());
	}

	@Test
	public void pointerTapsEnterAndNegativePowerKeepsSign() throws Exception {
		tap(2, 3); // (-)
		tap(2, 1); // 2
		tap(1, 3); // ^
		tap(2, 2); // 3
		assertEquals(MINUS + "2^3", canvas.getEquation());
		tapAt(100, 30); // above the grid, in the answer bar
		assertEquals(MINUS + "2^3", canvas.getEquation());
		softKey("=");
		assertEquals(MINUS + "8.0", canvas.getEquation());

		softKey("Clear");
		tap(2, 3);
		tap(2, 1);
		tap(1, 3);
		tap(2, 1);
		softKey("=");
		assertEquals("4.0", canvas.getEquation());

		tapAt(9 + 81 + 40, 55 + 3 * 70 + 20); // right part of the wide "0"
		tapAt(9 + 5 * 81 + 40, 55 + 2 * 70 + 20); // right part of the wide "-"
		assertEquals("0-", canvas.getEquation());
	}

	@Test
	public void powerBindsTighterThanTimes() throws Exception {
		keys(Canvas.KEY_NUM2, Canvas.KEY_STAR, Canvas.KEY_NUM3);
		tap(1, 3); // ^
		keys(Canvas.KEY_NUM2);
		softKey("=");
		assertEquals("18.0", canvas.getEquation());
	}

	@Test
	public void squareRootOfTheEquation() throws Exception {
		keys(Canvas.KEY_NUM9, Canvas.KEY_STAR, Canvas.KEY_STAR, Canvas.KEY_NUM7); // "*" twice gives "+"
		assertEquals("9+7", canvas.getEquation());
		tap(0, 3);
		assertEquals("4.0", canvas.getEquation());

		tap(2, 3);
		keys(Canvas.KEY_NUM9);
		tap(0, 3);
		assertEquals("ERROR: Can't calculate square root", canvas.getEquation());
	}

	@Test
	public void deleteAndClear() throws Exception {
		keys(Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM3);
		softKey("");
		assertEquals("12", canvas.getEquation());
		softKey("");
		softKey("");
		softKey("");
		assertEquals("", canvas.getEquation());
		keys(Canvas.KEY_NUM4, Canvas.KEY_NUM5);
		softKey("Clear");
		assertEquals("", canvas.getEquation());
	}

	@Test
	public void clearAfterAnAnswerKeepsTheKeysTyped() throws Exception {
		keys(Canvas.KEY_NUM7);
		softKey("=");
		softKey("Clear");
		tap(0, 4); // (
		keys(Canvas.KEY_NUM7);
		assertEquals("(7", canvas.getEquation());
	}

	@Test
	public void errorShownThenNextKeyRestoresEquation() throws Exception {
		keys(Canvas.KEY_NUM7, Canvas.KEY_STAR);
		softKey("=");
		assertEquals("ERROR: Syntax Error", canvas.getEquation());
		keys(Canvas.KEY_NUM5); // only restores
		assertEquals("7x", canvas.getEquation());

		keys(Canvas.KEY_POUND, Canvas.KEY_NUM0); // "#" on "x" gives "÷"
		softKey("=");
		assertEquals("ERROR: Divide by zero", canvas.getEquation());
		tap(0, 0);
		assertEquals("7\u00F70", canvas.getEquation());

		softKey("Clear");
		tap(0, 4);
		keys(Canvas.KEY_NUM7);
		softKey("=");
		assertEquals("ERROR: Missing paren(s)", canvas.getEquation());
		softKey("Clear"); // only restores
		assertEquals("(7", canvas.getEquation());
	}

	@Test
	public void pauseAndResumeKeepTheCanvas() throws Exception {
		keys(Canvas.KEY_NUM1, Canvas.KEY_NUM2);
		MIDletAccess midlet = MIDletBridge.getMIDletAccess();
		midlet.pauseApp();
		midlet.startApp();
		sync();
		assertSame(canvas, current());
		assertEquals("12", canvas.getEquation());
	}

	@Test
	public void exitEndsTheMIDlet() throws Exception {
		softKey("Exit");
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Calculator);
	}
}
