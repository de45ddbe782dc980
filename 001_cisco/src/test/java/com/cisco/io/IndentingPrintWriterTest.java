/*
 * Checks that IndentingPrintWriter prefixes each non-empty line with the current indent. hang adds
 * a one-time lead whose width then indents the following line, so "- item" is followed by "
 * next". Surplus decreaseIndent calls leave the indent at 0.
 */
package com.cisco.io;

import static org.junit.Assert.assertEquals;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

public class IndentingPrintWriterTest {

    @Test
    public void indentsEachNonEmptyLine() {
        StringWriter text = new StringWriter();
        IndentingPrintWriter out = new IndentingPrintWriter(new PrintWriter(text), "  ");
        out.println("a");
        out.increaseIndent();
        out.print("b\nc");
        out.println(1);
        out.println();
        out.hang("- ");
        out.println("item");
        out.println("next");
        out.decreaseIndent();
        out.decreaseIndent();
        out.decreaseIndent();
        out.println('z');
        out.flush();
        // The expected text is written with '\n' and converted, since println ends lines with the
        // platform separator.
        String nl = System.getProperty("line.separator");
        assertEquals(("a\n  b\n  c1\n\n  - item\n    next\nz\n").replace("\n", nl), text.toString());
        assertEquals(0, out.getIndent());
    }
}
