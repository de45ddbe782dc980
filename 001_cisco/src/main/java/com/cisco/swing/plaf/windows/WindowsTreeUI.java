package com.cisco.swing.plaf.windows;

import com.cisco.swing.JTree;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.AbstractLayoutCache;
import javax.swing.tree.TreePath;

/**
 * The tree UI that com.cisco.swing.JTree installs. showsAllHandles gives the root and top-level
 * rows their handles as showsRootHandles does; verticalHandleAlignment TOP puts a handle at the top
 * of a taller row instead of its middle; defaultRowHeight is the least height of a row when the
 * renderer decides the heights (tree row height 0).
 */
public class WindowsTreeUI extends BasicTreeUI {

	public static ComponentUI createUI(JComponent c) {return new WindowsTreeUI();}

	private PropertyChangeListener propertyChangeListener = null;

	protected void installListeners() {
		super.installListeners();
		if (propertyChangeListener == null) {
			propertyChangeListener =
			new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent e) {
					String propertyName = e.getPropertyName();
					if (propertyName.equals("verticalHandleAlignment")) {
						tree.repaint();
					} else if (treeState != null && (propertyName.equals("showsAllHandles") || propertyName.equals("defaultRowHeight"))) {
						// Rows move right when the top-level handles come or go, and change height
						// with the default row height.
						updateDepthOffset();
						treeState.invalidateSizes();
						updateSize();
					}
				}
			};
		}
		tree.addPropertyChangeListener(propertyChangeListener);
	}

	protected void uninstallListeners() {
		super.uninstallListeners();
		tree.removePropertyChangeListener(propertyChangeListener);
	}

	/**
	 * The depth offset and the painting of handles both ask this.
	 */
	protected boolean getShowsRootHandles() {
		return super.getShowsRootHandles() || ((tree instanceof JTree) && ((JTree) tree).getShowsAllHandles());
	}

	protected AbstractLayoutCache.NodeDimensions createNodeDimensions() {
		return new NodeDimensionsHandler() {
			public Rectangle getNodeDimensions(Object value, int row, int depth, boolean expanded, Rectangle size) {
				Rectangle r = super.getNodeDimensions(value, row, depth, expanded, size);
				if (r != null && tree instanceof JTree) {
					r.height = Math.max(r.height, ((JTree) tree).getDefaultRowHeight());
				}
				return r;
			}
		};
	}

	protected void paintExpandControl(Graphics g, Rectangle clipBounds, Insets insets, Rectangle bounds, TreePath path, int row, boolean isExpanded, boolean hasBeenExpanded, boolean isLeaf) {
		// The handle is drawn centred on the given bounds, so for TOP they are cut to the icon's
		// height.
		Icon icon = isExpanded ? getExpandedIcon() : getCollapsedIcon();
		if (icon != null && (tree instanceof JTree) && ((JTree) tree).getVerticalHandleAlignment() == SwingConstants.TOP) {
			bounds = new Rectangle(bounds.x, bounds.y, bounds.width, icon.getIconHeight());
		}
		super.paintExpandControl(g, clipBounds, insets, bounds, path, row, isExpanded, hasBeenExpanded, isLeaf);
	}
}
