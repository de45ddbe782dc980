/*
 * An OutputStream that shows everything written to it in an AWT window with a text area and Clear,
 * Pause and Close buttons. Written characters collect in a buffer and are appended to the text
 * area on a newline, a carriage return, or once the buffer passes 80 characters. While paused,
 * output stays in the buffer until resume flushes it. Pausing comes from the button or from
 * iconifying the window. Closing the window or pressing Close disposes the frame and drops its
 * references, so later writes are ignored, and wakes any thread blocked in waitForClose. All
 * public operations synchronize on the stream instance.
 */
package com.cisco.io;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.OutputStream;

public class ConsoleOutputStream extends OutputStream {

    /**
     * Holds characters written since the last flush. Because write only flushes when not paused,
     * the buffer keeps growing for as long as the stream is paused.
     */
    private final StringBuffer buf = new StringBuffer();
    private TextArea area;
    private Frame frame;
    private Button pause;
    /**
     * Mirrors the pause button's label: true shows "Resume", false shows "Pause".
     */
    private boolean paused = false;

    public ConsoleOutputStream() {
        // The default window is 640 by 480 pixels, and the null title chain later selects "Console
        // Output".
        this(640, 480);
    }

    public ConsoleOutputStream(String title) {
        this(640, 480, title);
    }
    
    public ConsoleOutputStream(int width, int height) {
        this(new Dimension(width, height));
    }

    public ConsoleOutputStream(int width, int height, String title) {
        this(new Dimension(width, height), title);
    }

    public ConsoleOutputStream(Dimension d) {
        this(d, (String) null);
    }

    public ConsoleOutputStream(Dimension d, String title) {
        // A null title from any shorter constructor falls back to the default caption here.
        if (title == null) {
            title = "Console Output";
        }

        frame = new Frame(title);
        // Iconifying pauses output and deiconifying resumes it. Resuming flushes whatever was
        // buffered while the window was minimized.
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent e) { dispose(); }

            @Override
            public void windowDeiconified(final WindowEvent e) {
                resume();
                frame.repaint();
            }

            @Override
            public void windowIconified(final WindowEvent e) { pause(); }
        });

        frame.setFont(new Font("Courier", Font.PLAIN, 12));
        // The 24 by 80 text area only sets the preferred size used by pack. setSize(d) below
        // overrides it.
        frame.add("Center", (area = new TextArea(24, 80)));

        Panel panel = new Panel();
        panel.setLayout(new FlowLayout(FlowLayout.CENTER));

        final Button clear;
        panel.add((clear = new Button("Clear")));

        panel.add(new Label("    "));

        // The button is kept in a field so pause() and resume() can relabel it.
        panel.add((pause = new Button("Resume")));

        panel.add(new Label("    "));

        final Button close;
        panel.add((close = new Button("Close")));

        panel.setBackground(new Color(SystemColor.control.getRGB()));
        frame.add(panel, "South");

        clear.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) { clear(); }
        });
        close.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) { dispose(); }
        });
        pause.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                // The one button toggles between the two states, based on the current paused flag.
                if (paused) {
                    resume();
                } else {
                    pause();
                }
            }
        });

        // The stream starts unpaused, so the label is set to the action that is available,
        // "Pause", before the frame is packed.
        pause.setLabel("Pause");
        frame.pack();
        // The size is set after pack so the requested dimension wins over the layout's preferred
        // size.
        frame.setSize(d);
        frame.setVisible(true);
        area.setVisible(true);
    }

    /**
     * Repeat calls are harmless. Nulling area turns write, flush and clear into no-ops. notifyAll
     * runs even when already disposed, so any waiter is released either way.
     */
    public final synchronized void dispose() {
        if (frame != null) {
            frame.dispose();
            frame = null;
            area = null;
            pause = null;
        }
        notifyAll();
    }

    /**
     * Returns at once if the window is already gone. Otherwise it blocks until dispose calls
     * notifyAll.
     */
    public final synchronized void waitForClose() throws InterruptedException {
        if (frame != null) {
            wait();
        }
    }

    /**
     * Same as waitForClose, but also returns once the timeout in milliseconds passes while the
     * window is still open.
     */
    public final synchronized void waitForClose(long timeout) throws InterruptedException {
        if (frame != null) {
            wait(timeout);
        }
    }

    public final synchronized void clear() {
        if (area != null) {
            // Discards any still-unflushed text as well as what is already displayed.
            buf.setLength(0);
            area.setText("");
        }
    }

    public final synchronized void pause() {
        if (!paused) {
            paused = true;
            if (pause != null) {
                pause.setLabel("Resume");
            }
        }
    }

    public final synchronized void resume() {
        if (paused) {
            paused = false;
            if (pause != null) {
                pause.setLabel("Pause");
            }
            // Appends everything accumulated during the pause in one call.
            flush();
        }
    }

    /**
     * Each int is cast to a char, so writing 65 appends 'A'. Example: writing 81 characters with
     * no line break flushes on the 81st, when the length 81 exceeds 80. After dispose, writes are
     * silently dropped.
     */
    public final synchronized void write(int b) throws java.io.IOException {
        if (area != null) {
            Character c = new Character((char) b);
            buf.append(c);
            if (!paused) {
                if ((b == '\n') || (b == '\r') || (buf.length() > 80)) {
                    flush();
                }
            }
        }
    }

    public final synchronized void flush() {
        // A no-op while paused or after dispose. In either case the text stays in buf.
        if (!paused && (area != null)) {
            area.append(buf.toString());
            buf.setLength(0);
        }
    }
}

/*
 * Local Variables:
 * java-continued-method-indentation: 4
 * java-continued-statement-indentation: 4
 * java-indent-level: 4
 * java-auto-newline: nil
 * java-auto-hungry-initial: nil
 * java-auto-hungry-toggle: nil
 * c-argdecl-indent: 4
 * c-brace-offset: 0
 * c-continued-statement-offset: 4
 * c-indent-level: 4
 * End:
 */
