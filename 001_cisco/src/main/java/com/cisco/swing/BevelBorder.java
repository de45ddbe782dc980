package com.cisco.swing;

import java.awt.Color;
import java.io.Serializable;

/**
 * A bevel border which supports multiple bevel types and custom
 * highlight and shadow colors.
 *
 */

public class BevelBorder
    extends javax.swing.border.BevelBorder
    implements Serializable
{

    /**
     * Creates a bevel border with lowered bevel type
     * and which follows the current look and feel's handling of
     * highlight and shadow colors.
     *
     */
    public BevelBorder() {
    // Lowered, with all four colors null. Null colors are derived from the painted component's
    // background each time.
    super(javax.swing.border.BevelBorder.LOWERED);
    }


    /**
     * Set the type of this bevel border, either lowered or raised.
     *
     * @param newBevelType
     *    the new bevel type for this bevel border
     */
    public void setBevelType(int newBevelType) {
    // Only LOWERED and RAISED are accepted. Any other value throws before the field changes.
    switch (newBevelType)
    {
    case javax.swing.border.BevelBorder.LOWERED:
    case javax.swing.border.BevelBorder.RAISED:
        break;
    default:
        throw new IllegalArgumentException("bevelType");
    }
    // No repaint happens here, and a shared border instance changes for every component using it.
    bevelType = newBevelType;
    }


    /**
     * Returns the outer highlight color of this bevel border.
     *
     * @return
     *    the outer highlight color of this bevel border
     */
    public Color getHighlightOuterColor() {
    return highlightOuter;
    }


    /**
     * Set the highlight color for the outer bevel edge.
     *
     * @param newHighlightOuterColor
     *    the new outer highlight color for this bevel border
     */
    public void setHighlightOuterColor(Color newHighlightOuterColor) {
    // Null returns this edge to the color derived from the component. This applies to each color
    // setter below.
    highlightOuter = newHighlightOuterColor;
    }


    /**
     * Returns the inner highlight color of this bevel border.
     *
     * @return
     *    the inner highlight color of this bevel border
     */
    public Color getHighlightInnerColor() {
    return highlightInner;
    }


    /**
     * Set the highlight color for the inner bevel edge.
     *
     * @param newHighlightInnerColor
     *    the new inner highlight color for this bevel border
     */
    public void setHighlightInnerColor(Color newHighlightInnerColor) {
    highlightInner = newHighlightInnerColor;
    }


    /**
     * Returns the inner shadow color of this bevel border.
     *
     * @return
     *    the inner shadow color of this bevel border
     */
    public Color getShadowInnerColor() {
    return shadowInner;
    }


    /**
     * Set the shadow color for the inner bevel edge.
     *
     * @param newShadowInnerColor
     *    the new inner shadow color for this bevel border
     */
    public void setShadowInnerColor(Color newShadowInnerColor) {
    shadowInner = newShadowInnerColor;
    }


    /**
     * Returns the outer shadow color of this bevel border.
     *
     * @return
     *    the outer shadow color of this bevel border
     */
    public Color getShadowOuterColor() {
    return shadowOuter;
    }


    /**
     * Set the shadow color for the outer bevel edge.
     *
     * @param newShadowOuterColor
     *    the new outer shadow color for this bevel border
     */
    public void setShadowOuterColor(Color newShadowOuterColor) {
    shadowOuter = newShadowOuterColor;
    }
	
}
