/*
 * Checks that the JTree subclass keeps a WindowsTreeUI through updateUI. It also checks that the
 * UI follows the tree's showsAllHandles, defaultRowHeight and verticalHandleAlignment properties,
 * each of which fires one property change. handleTop paints the tree into an image and finds the
 * first painted pixel in row 1's handle column, which shows where the handle sits vertically.
 */
package com.cisco.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cisco.swing.plaf.windows.WindowsTreeUI;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

public class JTreeTest {

    /** Top-most painted y in the handle column of row 1, relative to the row. */
    private static int handleTop(JTree t) {
        t.setSize(t.getPreferredSize());
        BufferedImage img = new BufferedImage(t.getWidth(), t.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        t.paint(g);
        g.dispose();
        Rectangle row = t.getRowBounds(1);
        // The column lies one right child indent to the left of where the row starts, and x is one
        // pixel into it.
        int x = row.x - ((Integer) javax.swing.UIManager.get("Tree.rightChildIndent")).intValue() + 1;
        int bg = t.getBackground().getRGB();
        for (int y = row.y; y < row.y + row.height; y++) {
            // The first pixel that is not the background colour marks the top of the handle. The
            // method returns -1 when nothing is painted there.
            if (img.getRGB(x, y) != bg) {
                return y - row.y;
            }
        }
        return -1;
    }

    @Test
    public void windowsTreeUIHonoursTheTreeProperties() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
        DefaultMutableTreeNode folder = new DefaultMutableTreeNode("folder");
        folder.add(new DefaultMutableTreeNode("leaf"));
        root.add(folder);
        JTree t = new JTree(root);
        t.setBackground(Color.white);
        assertTrue(t.getUI() instanceof WindowsTreeUI);
        t.updateUI();
        assertTrue(t.getUI() instanceof WindowsTreeUI);

        final List changes = new ArrayList();
        t.addPropertyChangeListener(e -> changes.add(e.getPropertyName()));
        TreePath rootPath = new TreePath(root);
        int x = t.getPathBounds(rootPath).x;
        // The second identical call fires nothing, so showsAllHandles appears only once in the
        // final list.
        t.setShowsAllHandles(true);
        t.setShowsAllHandles(true);
        // the root row moves right to make room for its handle
        assertTrue(t.getPathBounds(rootPath).x > x);

        // Row 1 is the folder row. At 40 pixels high, a centred handle and a top-aligned one sit
        // at clearly different heights.
        t.setDefaultRowHeight(40);
        assertEquals(40, t.getRowBounds(1).height);

        int centre = handleTop(t);
        t.setVerticalHandleAlignment(SwingConstants.TOP);
        int top = handleTop(t);
        // A top-aligned handle must start inside the row and above a centred one.
        assertTrue(centre + " " + top, top >= 0 && top < centre);
        try {
            // Only centre and top alignment are accepted, and the rejected BOTTOM fires no change
            // event.
            t.setVerticalHandleAlignment(SwingConstants.BOTTOM);
            fail();
        } catch (IllegalArgumentException e) {
        }
        assertEquals("[showsAllHandles, defaultRowHeight, verticalHandleAlignment]", changes.toString());
    }
}
