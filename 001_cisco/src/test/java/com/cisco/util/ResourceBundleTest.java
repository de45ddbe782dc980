/*
 * Checks this package's ResourceBundle and StreamBundle against bundles built on the fly. Class
 * bundles are the Msgs classes nested here; property and stream files are written to a temp
 * directory reached through dir(). Lookups take either a Locale or a preference string such as
 * "ru,fr", optionally with a charset that a locale's bundle must match to be chosen. The tests
 * cover fallback to parent locales and the base bundle, class and property bundles for the same
 * locale, charset filtering, formatting in the requested locale and the choice of the most
 * specific stream file.
 */
package com.cisco.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Locale;
import java.util.MissingResourceException;

import org.junit.Test;

public class ResourceBundleTest {

    /** Base bundle, found as a class by the name asked for. */
    public static class Msgs extends ListResourceBundle {
        /**
         * The base bundle holds hello, bye and count; Msgs_fr overrides hello only.
         */
        protected Object[][] getContents() {
            return new Object[][] { { "hello", "Hello" }, { "bye", "Bye" }, { "count", "{0} files" } };
        }
    }

    public static class Msgs_fr extends ListResourceBundle {
        protected Object[][] getContents() {
            return new Object[][] { { "hello", "Bonjour" } };
        }
    }

    /**
     * getName gives the nested class's binary name, so file names built from it by turning dots
     * into slashes match what a lookup for BASE searches for.
     */
    private static final String BASE = Msgs.class.getName();

    /** A class loader over a fresh directory holding the given files, seen after the test classes. */
    private static ClassLoader dir(String[] names, String[] contents) throws Exception {
        // The loader's parent is the test class loader, so the classes here are found as usual and
        // the temp files add to them. Parent folders are created so names may contain slashes. The
        // folder is marked for deletion first, so it is deleted after the files inside it.
        File d = Files.createTempDirectory("rb").toFile();
        d.deleteOnExit();
        for (int i = 0; i < names.length; i++) {
            File f = new File(d, names[i]);
            f.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(f);
            out.write(contents[i].getBytes("ISO-8859-1"));
            out.close();
            f.deleteOnExit();
        }
        return new URLClassLoader(new URL[] { d.toURI().toURL() }, ResourceBundleTest.class.getClassLoader());
    }

    @Test
    public void listBundleFallsBackToParentAndBase() throws Exception {
        // There is no fr_CA bundle, so the fr class answers hello and the base answers bye;
        // getLocale(key) reports which of them supplied a key.
        ResourceBundle rb = ResourceBundle.getBundle(BASE, new Locale("fr", "CA"), dir(new String[0], new String[0]));
        assertEquals("Bonjour", rb.getString("hello"));
        assertEquals("Bye", rb.getString("bye"));
        assertEquals(new Locale("fr"), rb.getLocale());
        assertEquals(new Locale("fr"), rb.getLocale("hello"));
        assertEquals(new Locale(""), rb.getLocale("bye"));
        // With the argument 3, the pattern "{0} files" gives "3 files".
        assertEquals("3 files", rb.format("count", new Object[] { Integer.valueOf(3) }));
        // getKeys merges the keys of the whole chain, each one once.
        assertEquals(new java.util.HashSet(java.util.Arrays.asList("hello", "bye", "count")),
                new java.util.HashSet(Collections.list(rb.getKeys())));
        try {
            rb.getString("nothing");
            fail();
        } catch (MissingResourceException expected) {
        }
    }

    @Test
    public void propertyBundleIsPeerOfClassBundleAndWinsItsKeys() throws Exception {
        String path = BASE.replace('.', '/');
        ClassLoader l = dir(new String[] { path + "_fr.properties", path + "_de.properties" },
                new String[] { "hello=Salut\nextra=X\n", "hello=Hallo\n" });
        ResourceBundle fr = ResourceBundle.getBundle(BASE, Locale.FRENCH, l);
        // the property loader is asked last, so its bundle heads the peer chain
        assertEquals("Salut", fr.getString("hello"));
        assertEquals("X", fr.getString("extra"));
        // de-AT falls back to the de property file, which has only hello; bye comes from the base
        // class.
        ResourceBundle de = ResourceBundle.getBundle(BASE, "de-AT,fr", null, l);
        assertEquals("Hallo", de.getString("hello"));
        assertEquals("Bye", de.getString("bye"));
    }

    @Test
    public void charsetBundleSkipsLocalesWithoutAnAcceptedCharset() throws Exception {
        ClassLoader l = dir(new String[] { BASE.replace('.', '/') + "_ru.properties" }, new String[] { "hello=Privet\n" });
        // Russian has no ISO-8859-1, so French is chosen
        ResourceBundle rb = ResourceBundle.getBundle(BASE, "ru,fr", "ISO-8859-1", l);
        assertEquals("ISO-8859-1", rb.getCharset());
        assertEquals("Bonjour", rb.getString("hello"));
        // Under KOI8-R the Russian file is acceptable and is used, and getCharset reports that
        // charset; with Shift_JIS and only ru on offer, the lookup fails and the message names the
        // charset.
        rb = ResourceBundle.getBundle(BASE, "ru,fr", "KOI8-R", l);
        assertEquals("KOI8-R", rb.getCharset());
        assertEquals("Privet", rb.getString("hello"));
        try {
            ResourceBundle.getBundle(BASE, "ru", "Shift_JIS", l);
            fail();
        } catch (MissingResourceException expected) {
            assertTrue(expected.getMessage().indexOf("with Shift_JIS") != -1);
        }
    }

    @Test
    public void charsetBundleFormatsInTheRequestedLocale() throws Exception {
        ClassLoader l = dir(new String[] { "Totals.properties" }, new String[] { "total={0,number,#,##0.00}\n" });
        Object[] args = { Double.valueOf(1234.5) };
        // The Italian locale groups thousands with '.' and writes the decimal with ','. So 1234.5
        // gives "1.234,50" both without a charset and with utf-8.
        assertEquals("1.234,50", ResourceBundle.getBundle("Totals", "it", null, l).format("total", args));
        assertEquals("1.234,50", ResourceBundle.getBundle("Totals", "it", "utf-8", l).format("total", args));
    }

    /**
     * The bundle is read as an InputStream through a 4-byte buffer, so the file arrives in several
     * chunks.
     */
    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4];
        for (int n; (n = in.read(b)) != -1;) out.write(b, 0, n);
        in.close();
        return out.toString("ISO-8859-1");
    }

    @Test
    public void streamBundleFindsTheMostSpecificFile() throws Exception {
        ClassLoader l = dir(new String[] { "doc/page.html", "doc/page_it.html", "doc/page_it_CH.html" },
                new String[] { "base", "italiano", "svizzera" });
        // it_CH has its own file; it_IT has none and falls back to page_it, reporting locale it;
        // "ja,it" with a charset also ends on page_it; a null locale gives the base file.
        StreamBundle s = StreamBundle.getBundle("doc.page", ".html", new Locale("it", "CH"), l);
        assertEquals(new Locale("it", "CH"), s.getLocale());
        assertEquals("svizzera", read(s));
        s = StreamBundle.getBundle("doc.page", ".html", new Locale("it", "IT"), l);
        assertEquals(new Locale("it"), s.getLocale());
        assertEquals("italiano", read(s));
        s = StreamBundle.getBundle("doc.page", ".html", "ja,it", "ISO-8859-1", l);
        assertEquals("ISO-8859-1", s.getCharset());
        assertEquals("italiano", read(s));
        s = StreamBundle.getBundle("doc.page", ".html", (Locale) null, l);
        assertEquals("base", read(s));
        try {
            // A missing stream throws MissingStreamException, whose name is the most specific one
            // tried for the Italian locale.
            StreamBundle.getBundle("doc.none", ".html", Locale.ITALIAN, l);
            fail();
        } catch (MissingStreamException expected) {
            assertEquals("doc.none_it", expected.getName());
        }
    }
}
