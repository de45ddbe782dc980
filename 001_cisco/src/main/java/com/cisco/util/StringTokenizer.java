package com.cisco.util;

import java.util.NoSuchElementException;

/**
 * A string tokenizer, as {@link java.util.StringTokenizer}, that can also step back: after
 * {@link #rewind(int)} the next token is read again from an earlier position.
 */
public class StringTokenizer {
    private final String text;
    private final String delims;
    private int position;

    /**
     * @param text the string to split
     * @param delims the delimiter characters, which are never part of a token
     */
    public StringTokenizer(String text, String delims) {
        this.text = text;
        this.delims = delims;
        this.position = 0;
    }

    private int skipDelimiters(int pos) {
        while (pos < text.length() && delims.indexOf(text.charAt(pos)) >= 0) {
            pos++;
        }
        return pos;
    }

    public boolean hasMoreTokens() {
        return skipDelimiters(position) < text.length();
    }

    public String nextToken() {
        int start = skipDelimiters(position);
        if (start >= text.length()) {
            throw new NoSuchElementException();
        }
        int end = start;
        while (end < text.length() && delims.indexOf(text.charAt(end)) < 0) {
            end++;
        }
        position = end;
        return text.substring(start, end);
    }

    /**
     * Moves the read position back by count characters (no further than the start) from the end
     * of the last token without its trailing white space, as a trimmed token ends, so the next
     * token begins there. After nextToken returned "Caused by: x ", rewind("x".length()) makes
     * the next token "x ".
     */
    public void rewind(int count) {
        while (position > 0 && Character.isWhitespace(text.charAt(position - 1))
               && delims.indexOf(text.charAt(position - 1)) < 0) {
            position--;
        }
        position = Math.max(0, position - count);
    }
}
