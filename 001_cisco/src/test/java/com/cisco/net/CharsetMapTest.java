/*
 * Checks CharsetMap, which picks a charset from a locale or language tag. The choice can be
 * limited to a comma-separated list of accepted names, matched without regard to case, and null
 * means no candidate was accepted.
 */
package com.cisco.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Locale;

import org.junit.Test;

public class CharsetMapTest {

    @Test
    public void charsetIsChosenFromTheLocaleAndTheAcceptedList() {
        assertEquals("KOI8-R", CharsetMap.selectCharset(new Locale("ru"), "ISO-8859-1, koi8-r"));
        assertEquals("ISO-2022-JP-2", CharsetMap.selectCharset("ja", null));
        // An unknown language falls back to UTF-8 when the list accepts it.
        assertEquals("UTF-8", CharsetMap.selectCharset("xx", "utf-8"));
        assertNull(CharsetMap.selectCharset("ru", "ISO-8859-1"));
        assertEquals("ISO-8859-1", CharsetMap.guessCharsetFromLocale("de_AT"));
        // The locale yields an ordered array of candidates, and Big5 is the third one for Taiwan.
        assertEquals("Big5", CharsetMap.guessCharsetsFromLocale(Locale.TAIWAN)[2]);
        assertEquals("UTF-8", new CharsetMap().getCharsetFor("xx"));
        // The no-argument map answers UTF-8 for an unknown language, while one built with null
        // answers nothing.
        assertNull(new CharsetMap(null).getCharsetFor("xx"));
    }
}
