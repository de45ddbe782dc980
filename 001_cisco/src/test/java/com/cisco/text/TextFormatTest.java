/*
 * Checks the text formatters by exact output. ThrowableFormat turns exceptions and their causes
 * into plain and HTML stack traces. LocaleFormat builds display strings and reads and writes HTTP
 * language lists. NumberFormat converts between numbers, bytes and prefixed text forms such as
 * dword: and hex(7):. ClassFormat reads JVM type descriptors. The expected strings are fixed, so
 * any change in markup, line endings or separators fails these tests.
 */
package com.cisco.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Locale;

import org.junit.Test;

public class TextFormatTest {

    @Test
    public void throwableFormatShowsNestedExceptionsAsHtml() {
        // The nested IOException is the cause of the outer exception.
        Throwable nested = new com.cisco.lang.IllegalArgumentException("bad value", new java.io.IOException("disk full"));
        // getStackTrace marks where the nested exception's trace begins with the text "nested
        // stack trace is:".
        assertTrue(ThrowableFormat.getStackTrace(nested).indexOf("nested stack trace is:") != -1);
        // The outer class name is set at size +2 and its message at +1; the nested class name is
        // at +1 and its message has no size.
        assertEquals("<dl><b><i><lh><font size=\"+2\">com.cisco.lang.IllegalArgumentException: </font>"
                + "<font size=\"+1\">bad value</font><br>\r\n"
                + "<font size=\"+1\">java.io.IOException: </font><font>disk full</font>\r\n"
                + "</lh></i></b>\r\n</dl>", ThrowableFormat.getHtmlString(nested));
        // Message text is HTML-escaped, so < and & come out as &lt; and &amp;.
        assertTrue(ThrowableFormat.getHtmlString(new IllegalStateException("a < b & c")).indexOf("<font size=\"+1\">a &lt; b &amp; c</font>") != -1);

        // a "Caused by:" line is read again from just after its prefix
        String html = ThrowableFormat.getHtmlStackTrace(new RuntimeException("outer", new IllegalStateException("cause msg")));
        // The first trace line becomes the list header.
        assertTrue(html.startsWith("<dl><b><i><lh><font size=\"+2\">java.lang.RuntimeException: </font><font size=\"+1\">outer</font>\r\n"));
        // Each stack frame goes into its own dd entry.
        assertTrue(html.indexOf("<dd>at com.cisco.text.TextFormatTest.") != -1);
        // Each cause closes the current dl and opens a new one, with its header at the smaller +1
        // size.
        assertTrue(html.indexOf("</dl><dl>\r\n<b><i><lh><font size=\"+1\">java.lang.IllegalStateException: </font><font>cause msg</font>\r\n") != -1);
        // a "Caused by:" line ending in white space is read again from its class name
        html = ThrowableFormat.getHtmlStackTrace(new RuntimeException("outer",
                new com.cisco.servlet.ServletException("servlet", new java.io.IOException("disk"))));
        // The first argument makes a failure print the whole HTML.
        assertTrue(html, html.indexOf("<lh><font size=\"+1\">com.cisco.servlet.ServletException: </font>") != -1);
    }

    @Test
    public void localeFormatUsesTheLocaleElementsBundles() {
        // A display string is the language and country names, in the language of the second
        // locale, followed by the locale code in brackets.
        assertEquals("italiano (Italia) [it_IT]", LocaleFormat.getDisplayString(new Locale("it", "IT"), new Locale("it")));
        assertEquals("Nederlands (België) [nl_BE]", LocaleFormat.getDisplayString("nl_BE", new Locale("nl")));
        // An empty locale shows as Default [default].
        assertEquals("Default [default]", LocaleFormat.getDisplayString(new Locale(""), new Locale("da")));
        // Quality values after ; are dropped, tags keep their order, and en-us becomes Locale.US.
        assertArrayEquals(new Locale[] { Locale.US, Locale.FRENCH }, LocaleFormat.parseHttpLocales("en-us;q=0.8, fr"));
        // Tags are written as language-COUNTRY with a hyphen, and the repeated US is left out.
        assertEquals("en-US,fr", LocaleFormat.formatHttpLocales(new Locale[] { Locale.US, Locale.FRENCH, Locale.US }));
        // A leading underscore leaves the language empty, and country and variant still parse.
        assertEquals(new Locale("", "US", "WIN"), LocaleFormat.parseLocale("_US_WIN"));
        // With no language part, only the country name and _IT appear.
        assertEquals("Italia [_IT]", LocaleFormat.getCountryDisplayString("IT", new Locale("it")));
    }

    @Test
    public void numberAndClassFormats() throws Exception {
        // expand writes scientific notation as a plain decimal by shifting the point by the
        // exponent: -1.5 with exponent -3 gives -0.0015.
        assertEquals("-0.0015", NumberFormat.expand("-1.5E-3"));
        assertEquals("125", NumberFormat.expand("1.25e2"));
        // Leading and trailing zeros are stripped, so 00.500 becomes 0.5.
        assertEquals("0.5", NumberFormat.expand("00.500"));
        // toDWordString writes eight lowercase hex digits after dword:.
        assertEquals("dword:000000ff", NumberFormat.toDWordString(255));
        // parseDWord accepts a leading minus sign, and the text toDWordString makes for -2 parses
        // back to -2.
        assertEquals(-2, NumberFormat.parseDWord("dword:-2"));
        assertEquals(-2, NumberFormat.parseDWord(NumberFormat.toDWordString(-2)));
        assertEquals("hex(7):61,00,62,00,00", NumberFormat.toMultiString(new String[] { "a", "b" }));
        // parseMultiString turns the hex(7): text back into the two strings.
        assertArrayEquals(new String[] { "a", "b" }, NumberFormat.parseMultiString("hex(7):61,00,62,00,00"));
        assertArrayEquals(new byte[] { 15, -128 }, NumberFormat.parseBinary(NumberFormat.toBinaryString(new byte[] { 15, -128 })));
        // toString pads with leading zeros up to the given width.
        assertEquals("00042", NumberFormat.toString(42, 5));
        try {
            // A trailing non-digit makes expand throw NumberFormatException.
            NumberFormat.expand("1x");
            fail();
        } catch (NumberFormatException expected) {
        }

        assertArrayEquals(new Class[] { int.class, long[].class, String.class, java.util.Map[][].class, boolean.class },
                ClassFormat.forNames("I[JLjava.lang.String;[[Ljava.util.Map;Z"));
        try {
            // A letter that is no known descriptor gives ClassNotFoundException.
            ClassFormat.forName("Q");
            fail();
        } catch (ClassNotFoundException expected) {
        }
    }
}
