/*
 * Checks that ConsoleOutputStream opens an AWT frame with the given title and shows written text
 * in its TextArea a whole line at a time. The test also checks that the area holds lines back
 * while paused and releases them on resume, and that clear empties it. Finally, dispose followed
 * by waitForClose must take the frame down.
 */
package com.cisco.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.TextArea;

import org.junit.Test;

public class ConsoleOutputStreamTest {

    /**
     * Returns the first direct child that is a TextArea, or null; nested containers are not
     * searched.
     */
    static TextArea area(Container c) {
        Component[] all = c.getComponents();
        for (int i = 0; i < all.length; i++)
            if (all[i] instanceof TextArea)
                return (TextArea)all[i];
        return null;
    }

    @Test
    public void windowShowsLinesAndHoldsThemWhilePaused() throws Exception {
        ConsoleOutputStream out = new ConsoleOutputStream("console test");
        Frame frame = null;
        // The frame is found by the title passed to the constructor, and isDisplayable skips any
        // disposed frame that has the same title.
        Frame[] frames = Frame.getFrames();
        for (int i = 0; i < frames.length; i++)
            if ("console test".equals(frames[i].getTitle()) && frames[i].isDisplayable())
                frame = frames[i];
        TextArea area = area(frame);

        out.write("one".getBytes());
        // A partial line is held back: the area stays empty until the newline completes "one".
        assertEquals("", area.getText());
        out.write('\n');
        assertEquals("one\n", area.getText());
        out.pause();
        out.write("two\n".getBytes());
        assertEquals("one\n", area.getText());
        out.resume();
        assertEquals("one\ntwo\n", area.getText());
        out.clear();
        assertEquals("", area.getText());

        out.dispose();
        out.waitForClose();
        assertFalse(frame.isDisplayable());
    }
}
