package com.cisco.swing;

import java.awt.Adjustable;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/*
 * A simple "spinner" made from a text field and a vertical scrollbar.
 * It will generate intermediate changes when the elevator is dragged.
 */
public class Spinner extends JPanel implements Adjustable {

    /** define text field.*/
    private final JTextField    textf = new JTextField();
    /** define scroll bar.*/
    private final JScrollBar    bar = new JScrollBar();
    /** define value.*/
    private       int           val;

    /**
     * Creates a Spinner with value equal to zero.
     */
    public Spinner() {
        this(0);
    }

    /**
     * Creates a Spinner with the given initial value.
     * @param d the spinner's initial value
     */
    public Spinner(int d) {
        val = d;
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        setForeground(Color.black);
        setFont(new Font("Dialog", Font.PLAIN, 12));
        textf.setText(String.valueOf(d));
        textf.setColumns(3);
        textf.setEditable(true);
        textf.setFont(new Font("Dialog", Font.PLAIN, 12));
        // Typed text goes through the bar, so the bar clamps it to its range and the bar listener
        // updates val; text that is not an integer reverts to the last val.
        textf.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                try {
                    bar.setValue(Integer.parseInt(textf.getText()));
                    textf.setText(String.valueOf(val));
                }
                catch (NumberFormatException ex) {
                    textf.setText(String.valueOf(val));
                }
            }
        });
        add(textf);
        bar.setOrientation(Adjustable.VERTICAL);
        // Increments are negated because the top arrow of a vertical bar subtracts the increment;
        // with -1 it adds one.
        bar.setBlockIncrement(-1);
        bar.setMinimum(0);
        bar.setMaximum(999);
        bar.setPreferredSize(new Dimension(18, 10));
        bar.setUnitIncrement(-1);
        // A visible amount of 0 makes the whole 0..999 range reachable, since the highest value is
        // the maximum minus the visible amount.
        bar.setVisibleAmount(0);
        bar.setValue(d);
        bar.addAdjustmentListener(new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent e) {
                // Only a real change updates the text and notifies, so repeated events for the
                // same value are dropped.
                if (val != e.getValue()) {
                    val = e.getValue();
                    textf.setText(String.valueOf(val));
                    // Every change, including arrow clicks and typed values, is reported as TRACK.
                    fireAdjustmentValueChanged(
                        AdjustmentEvent.ADJUSTMENT_FIRST,
                        AdjustmentEvent.TRACK,
                        e.getValue());
                }
            }
        });
        add(bar);
    }

    /**
     * Returns true if the spinner is enabled.
     *
     * @return true if the spinner is enabled.
     */
    public boolean isEnabled() {
        // Enabled state is read from and written to the bar and text field, not the panel itself.
        return bar.isEnabled();
    }

    /**
     * Enables the spinner.
     *
     * @param x if true enables the spinner
     */
    public void setEnabled(boolean x) {
        textf.setEnabled(x);
        bar.setEnabled(x);
    }

    /**
     * Returns the spinner's orientation.
     *
     * @return the spinner's orientation
     */
    public int getOrientation() {
        return bar.getOrientation();
    }

    /**
     * Sets the minimum value.
     *
     * @param min the minimum value
     */
    public void setMinimum(int min) {
        bar.setMinimum(min);
    }

    /**
     * Returns the minimum value.
     *
     * @return the minimum value
     */
    public int getMinimum() {
        return bar.getMinimum();
    }

    /**
     * Sets the maximum value.
     *
     * @param max the maximum value
     */
    public void setMaximum(int max) {
        bar.setMaximum(max);
    }

    /**
     * Returns the maximum value.
     *
     * @return the maximum value
     */
    public int getMaximum() {
        return bar.getMaximum();
    }

    /**
     * Sets the unit increment.
     *
     * @param u the unit increment
     */
    public void setUnitIncrement(int u) {
        // Callers pass positive increments; they are stored negated and the getter negates back,
        // e.g. 5 is stored as -5.
        bar.setUnitIncrement(-u);
    }

    /**
     * Returns the unit increment.
     *
     * @return the unit increment
     */
    public int getUnitIncrement() {
        return -bar.getUnitIncrement();
    }

    /**
     * Sets the block increment.
     *
     * @param b the block increment
     */
    public void setBlockIncrement(int b) {
        bar.setBlockIncrement(-b);
    }

    /**
     * Returns the block increment.
     *
     * @return the block increment
     */
    public int getBlockIncrement() {
        return -bar.getBlockIncrement();
    }

    /**
     * Sets the visible amount.
     *
     * @param v the visible amount
     */
    public void setVisibleAmount(int v) {
        bar.setVisibleAmount(v);
    }

    /**
     * Returns the visible amount.
     *
     * @return the visible amount
     */
    public int getVisibleAmount() {
        return bar.getVisibleAmount();
    }

    /**
     * Returns the spinner's value.
     *
     * @return the spinner's value
     */
    public int getValue() {
        return val;
    }

    /**
     * Sets the spinner's value.
     *
     * @param value the spinner's value
     */
    public void setValue(int value) {
        // Goes through the bar, so the value is clamped and val and the text are updated by the
        // bar listener; an equal value does nothing.
        if (value != val) {
            bar.setValue(value);
        }
    }

    /**
     * Adds an AdjustmentEvent listener.
     *
     * @param l an AdjustmentEvent listener
     */
    public void addAdjustmentListener(AdjustmentListener l) {
        // These listeners are kept on the panel, apart from the bar's own listeners.
        listenerList.add(AdjustmentListener.class, l);
    }

    /**
     * Removes an AdjustmentEvent listener.
     *
     * @param l an AdjustmentEvent listener
     */
    public void removeAdjustmentListener(AdjustmentListener l) {
        listenerList.remove(AdjustmentListener.class, l);
    }

    /*
     * Differs from the standard component version in that the event
     * is invoked later.  This allows the listener code to access
     * the event-changed value of the component.
     */
    protected void fireAdjustmentValueChanged(final int id,
                                              final int type,
                                              final int value) {
        // Deferred to the event queue so listeners see val and the text already updated.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Object[] listeners = listenerList.getListenerList();
                AdjustmentEvent e = null;
                // listenerList holds class and listener pairs; walking backwards calls the newest
                // listener first, and the event is built only if an AdjustmentListener exists.
                for (int i = listeners.length - 2; i >= 0; i -= 2) {
                    if (listeners[i] == AdjustmentListener.class) {
                        if (e == null) {
                            e = new AdjustmentEvent(Spinner.this,
                                                    id, type, value);
                        }
                        ((AdjustmentListener)listeners[i+1])
                            .adjustmentValueChanged(e);
                    }
                }
            }
        });
    }

    /*
     * Code to test the sleazy spinner.
     */
    public static void main(String[] args) {
        final JFrame frame = new JFrame();
        final Spinner mysp = new Spinner(1);
        JPanel myPanel = new JPanel();

        mysp.addAdjustmentListener(new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent e) {
                System.out.println("val = " + e.getValue());
                // Calling setValue inside a listener queues another event, here with 333.
                if (e.getValue() == 555) {
                    mysp.setValue(333);
                    JOptionPane.showMessageDialog(mysp,
                              "Invalid value", "Invalid Value",
                              JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        myPanel.add(mysp);
        frame.getContentPane().add(myPanel);
        frame.pack();
        frame.setVisible(true);
    }
}
