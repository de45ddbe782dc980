package com.cisco.awt;

/**
 * A flow layout created with its alignment and gaps.
 */
public class FlowLayout
    extends java.awt.FlowLayout
{
    public FlowLayout(int align, int hgap, int vgap) {
        super(align, hgap, vgap);
    }

}
