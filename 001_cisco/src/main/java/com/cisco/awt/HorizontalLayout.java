/*
 * Lays out one component, the last one added, across the full inner width of its container at its
 * preferred height, cut down to fit the container's height. The preferred and minimum sizes are
 * that component's own sizes plus the container insets. Components added earlier are no longer
 * tracked and are not positioned. Each method holds the AWT tree lock.
 */
package com.cisco.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class HorizontalLayout
    implements LayoutManager
{
    /**
     * Only component managed; each add replaces it, and removing any other component leaves it in
     * place.
     */
    private Component main = null;

    public HorizontalLayout() {}

    /**
     * The constraint name is ignored.
     */
    public void addLayoutComponent(String name, Component comp) {
        synchronized ( comp.getTreeLock() ) {
            main = comp;
        }
    }

    public void removeLayoutComponent(Component comp) {
        synchronized ( comp.getTreeLock() ) {
            if ( comp == main ) {
                main = null;
            }
        }
    }

    /**
     * With no component the result is just the insets.
     */
    public Dimension preferredLayoutSize(Container target) {
        synchronized ( target.getTreeLock() ) {
            Dimension dim = new Dimension(0, 0);
            if ( main != null ) {
                Dimension d = main.getPreferredSize();
                dim.width  = d.width;
                dim.height = d.height;
            }
            Insets insets = target.getInsets();
            dim.width  += insets.left + insets.right;
            dim.height += insets.top  + insets.bottom;
            return dim;
        }
    }

    public Dimension minimumLayoutSize(Container target) {
        synchronized ( target.getTreeLock() ) {
            Dimension dim = new Dimension(0, 0);
            if ( main != null ) {
                Dimension d = main.getMinimumSize();
                dim.width  = d.width;
                dim.height = d.height;
            }
            Insets insets = target.getInsets();
            dim.width  += insets.left + insets.right;
            dim.height += insets.top  + insets.bottom;
            return dim;
        }
    }

    public void layoutContainer(Container target) {
        synchronized ( target.getTreeLock() ) {
            if ( main != null ) {
                Dimension d = main.getPreferredSize();
                Insets    insets = target.getInsets();
                // Preferred height 20 with insets top 2 and bottom 3 gives h 25, so the component
                // gets y 2 and height 20; in a container 15 high it gets height 10.
                int h = d.height + insets.bottom + insets.top;
                if ( h > target.getHeight() ) {
                    h = target.getHeight();
                }
                int top    = insets.top;
                int bottom = h - insets.bottom;
                int left   = insets.left;
                // Fills the width inside the insets: container width 200 with left 4 and right 6
                // gives x 4 and width 190.
                int right  = target.getWidth() - insets.right;
                main.setBounds( left, top, right - left, bottom - top );
            }
        }
    }

}
