/*
 * Checks this package's Properties class. load keeps comment lines, key order and a version read
 * from a "#&" line. store writes these back after a "#@" header line, and the result reloads into
 * equal Properties. export renders values, integers and nested Properties as registry text under a
 * root key path.
 */
package com.cisco.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringWriter;

import org.junit.Test;

public class PropertiesTest {

    /**
     * "#&" carries the version 5, "#" and "!" start comments, and c's value continues after a
     * backslash line end with the continuation's leading spaces dropped, giving "xy".
     */
    static final String FILE = "# first\nb=2\n#& 5\n! second\na=1\nc = x\\\n  y\n";

    static Properties load(String text) throws Exception {
        Properties props = new Properties();
        // The text is turned into ISO 8859-1 bytes, the same encoding used to read store's output
        // back.
        props.load(new ByteArrayInputStream(text.getBytes("8859_1")));
        return props;
    }

    @Test
    public void storeKeepsCommentsOrderAndVersion() throws Exception {
        Properties props = load(FILE);
        assertEquals(5, props.getVersion());
        assertEquals("xy", props.getProperty("c"));
        props.setProperty("d", "new value");

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        props.store(out, "header");
        // Expected layout: the header line, a second line that is not checked, the version line,
        // then the original comments and entries in file order with c joined to xy, and the new
        // key d last.
        String[] lines = out.toString("8859_1").split("\r?\n");
        assertEquals("#@ header", lines[0]);
        assertEquals("#& 5", lines[2]);
        assertEquals("# first", lines[3]);
        assertEquals("b=2", lines[4]);
        assertEquals("! second", lines[5]);
        assertEquals("a=1", lines[6]);
        assertEquals("c=xy", lines[7]);
        assertEquals("d=new value", lines[8]);

        Properties again = load(out.toString("8859_1"));
        assertEquals(props, again);
    }

    @Test
    public void exportWritesRegedit4WithSubKeys() throws Exception {
        Properties props = load("path=C:\\\\tmp\nsay=a \"b\"\n");
        // An Integer is exported as an eight-digit hex dword (16 gives 00000010); the nested
        // Properties becomes a subkey whose version appears as VERSION_KEY with dword 2;
        // backslashes and quotes in strings are escaped.
        props.put("count", new Integer(16));
        Properties sub = new Properties();
        sub.setVersion(2);
        sub.setProperty("inner", "v");
        props.put("sub", sub);

        StringWriter out = new StringWriter();
        props.export("HKEY_LOCAL_MACHINE\\Software\\Test", out);
        String reg = out.toString();
        assertTrue(reg, reg.startsWith("REGEDIT4"));
        assertTrue(reg, reg.contains("[HKEY_LOCAL_MACHINE\\Software\\Test]"));
        assertTrue(reg, reg.contains("\"path\"=\"C:\\\\tmp\""));
        assertTrue(reg, reg.contains("\"say\"=\"a \\\"b\\\"\""));
        assertTrue(reg, reg.contains("\"count\"=dword:00000010"));
        assertTrue(reg, reg.contains("[HKEY_LOCAL_MACHINE\\Software\\Test\\sub]"));
        assertTrue(reg, reg.contains("\"" + RegistryProperties.VERSION_KEY + "\"=dword:00000002"));
        try {
            // A path without a registry root such as HKEY_LOCAL_MACHINE is rejected with
            // IllegalArgumentException.
            props.export("Software\\Test", new StringWriter());
            fail("not a registry root");
        } catch (IllegalArgumentException e) {}
    }
}
