package com.cisco.swing;

import com.cisco.swing.plaf.windows.WindowsTreeUI;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingConstants;
import javax.swing.plaf.TreeUI;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

/**
 * Adds the bound properties showsAllHandles, verticalHandleAlignment and defaultRowHeight to the
 * standard tree and forces the Windows tree UI.
 */
public class JTree extends javax.swing.JTree  implements SwingConstants {
    /**
    * Flag for "root" handles vissible
    */
    protected boolean showsAllHandles = false;

	/**
	 * Default value for vertical handle icon alignment
	 */
	private int verticalHandleAlignment = CENTER;

	/**
	 * Default value for default row height
	 */
	private int defaultRowHeight = 0;

	/**
	 * Creates a new <code>JTree</code> instance.
	 *
	 */
	public JTree() {
		super();
	}

	/**
	 * Creates a new <code>JTree</code> instance.
	 * @param value an array of <code>String</code> instances to
	 * initialize the tree
	 */
	public JTree(Object[] value) {
		super(value);
	}

	/**
	 * Creates a new <code>JTree</code> instance.
	 *
	 * @param value a <code>Vector</code> containing <code>String</code>
	 * objects to initialize the tree
	 */
	public JTree(Vector value) {
		super(value);
	}

	/**
	 * Creates a new <code>JTree</code> instance.
	 *
	 * @param value a <code>Hashtable</code> whose string keys will be
	 * used to initialize the tree's values
	 */
	public JTree(Hashtable value) {
		super(value);
	}

	/**
	 * Creates a new <code>JTree</code> instance.
	 *
	 * @param root a root <code>TreeNode</code>
	 */
	public JTree(TreeNode root) {
		super(root);
	}

	/**
	 * Creates a new <code>JTree</code> instance.
	 *
	 * @param root a root <code>TreeNode</code>
	 * @param asksAllowsChildren if false, any node can be a leaf
	 */
	public JTree(TreeNode root, boolean asksAllowsChildren) {
		super(root, asksAllowsChildren);
	}

	/**
	 * Creates a new <code>JTree</code> instance.
	 *
	 * @param newModel a <code>TreeModel</code>
	 */
	public JTree(TreeModel newModel) {
		super(newModel);
	}

	/**
	 * Check that direction for vertical icon alignment is valid.
	 *
	 * @param key a <code>int</code> value, the center or top
	 * @param message a <code>String</code> value is returned in the
	 * IllegalArgumentException.
	 * @exception java.lang.IllegalArgumentException
	 */
	protected int checkVerticalKey(int key, String message) {
		// Only TOP and CENTER are accepted; message is passed as the exception text, so callers
		// give the property name.
		if (key == TOP || key == CENTER) {
			return key;
		} else {
			throw new IllegalArgumentException(message);
		}
	}

    /**
    * Set whether or not the "handles" for "root" are visible. This is method of
	* this class and not the java standard class, the property
	* change is fired to those who register interest.
    *
    * @param newValue true if the "handles" are to be vissible; false otherwise
    * @see #getShowsAllHandles
    */
    public void setShowsAllHandles(boolean newValue)  {
		// An unchanged value returns early, so no event is fired and no invalidate happens.
		if (newValue == showsAllHandles){
			return;
		}

		boolean oldValue = showsAllHandles;
		showsAllHandles = newValue;
		firePropertyChange("showsAllHandles",
							oldValue,
							showsAllHandles);

		// The accessible context exists only once it has been requested, so there is nobody to
		// notify before then.
		if (accessibleContext != null) {
			((AccessibleJTree) accessibleContext).fireVisibleDataPropertyChange();
		}

		// Marks the layout stale so the handle change is laid out again.
		invalidate();
	}

    /**
    * Gets whether or not the "handles" for "root" are vissible. This is method of
	* this class and not the java standard class.
    *
    * @see #setShowsAllHandles
    */
    public boolean getShowsAllHandles() {
		return showsAllHandles;
	}

	/**
	 * Get vertical alignment of vertical handle icon.
	 *
	 * @return an int reflecting the vertical alignment
	 * @see #setVerticalHandleAlignment
	 * @see javax.swing.SwingConstants#CENTER
	 * @see javax.swing.SwingConstants#TOP
	 */
	public int getVerticalHandleAlignment() {
		return verticalHandleAlignment;
	}

	/**
	 * Sets vertical alignment of vertical handle icon.
	 *
	 * @see #getVerticalHandleAlignment
	 * @param alignment one of the following constants
	 * defined in SwingConstants: CENTER, TOP
	 * @beaninfo preferred: true
	 * bound: true
	 * enum: Center SwingConstants.CENTER
	 *       Top SwingConstants.TOP
	 * description: button icon alignment
	 * @see javax.swing.SwingConstants#CENTER
	 * @see javax.swing.SwingConstants#TOP
	 */
	public void setVerticalHandleAlignment(int alignment) {
		// An unchanged value returns before validation, so no event and no invalidate.
		if (alignment == verticalHandleAlignment) {
			return;
		}
		int oldValue = verticalHandleAlignment;
		// If validation throws, the field keeps its old value and no event is fired.
		verticalHandleAlignment = checkVerticalKey(alignment, "verticalHandleAlignment");

		firePropertyChange("verticalHandleAlignment",
							oldValue,
							verticalHandleAlignment);
		if (accessibleContext != null) {
			((AccessibleJTree) accessibleContext).fireVisibleDataPropertyChange();
		}

		invalidate();
	}

	/**
	 * Any int is accepted, including zero or negative; firing with equal old and new values sends
	 * no event.
	 */
	public void setDefaultRowHeight(int rowHeight) {
		int oldValue = defaultRowHeight;
		this.defaultRowHeight = rowHeight;

		firePropertyChange("defaultRowHeight",
							oldValue,
							defaultRowHeight);

		invalidate();
	}

	public int getDefaultRowHeight() {
		return defaultRowHeight;
	}

    /**
    * Sets the L&F object that renders this component.
    *
    * @param ui  the <code>TreeUI</code> L&F object
    * @see UIDefaults#getUI
    * @beaninfo
    *        bound: true
    *       hidden: true
    *    attribute: visualUpdate true
    *  description: The UI object that implements the tree component
    */
    public void setUI(TreeUI ui) {

        // A null ui reaches super unchanged, so the UI can still be removed.
        if (ui != null) {
			// any non-null UI is replaced by the Windows tree UI
			ui = (TreeUI) WindowsTreeUI.createUI(this);
		}

		super.setUI(ui);
    }
}
