/*
 * Splits a command's parameter string into tokens, mostly key=value pairs, and hands them out in
 * order through hasMoreTokens and nextToken. Commas separate tokens and empty ones are dropped;
 * once an equals sign is seen, the value runs up to the next comma. A colon starts a
 * length-prefixed value, key:n:text, and a double colon starts a value taking the rest of the
 * string, so either form lets a value contain commas and equals signs.
 */
package com.cisco.cmd;

import java.util.Iterator;
import java.util.LinkedList;

class ParmsTokenizer {
  
  private final Iterator i;
  
  ParmsTokenizer(final String script, final String oline, final int linenum, final String str) throws CommandException {
    if (str == null) throw new NullPointerException("invalid null string");
    final LinkedList list = new LinkedList();
    final char[] chars = str.toCharArray();
    final boolean vstart = false; // in a value
    int start = 0;
    int end;
    for (end=0; end<chars.length; ++end) {
      if (chars[end] == ',') {
        if (start != end) list.add(new String(chars, start, end-start));
        start = end+1;
      }
      else if (chars[end] == '=') {
        // The token, key included, ends at the next comma or the end of the string. For example,
        // "a=1,b=2" yields "a=1" and then "b=2"; a value containing a comma needs one of the colon
        // forms.
        int i = str.indexOf(',', end);
        if (i > -1) {
          list.add(new String(chars, start, i-start));
          end = i;
          start = end+1;
        }
        else {
          end = chars.length;
          list.add(new String(chars, start, end-start));
          start = end;
        }
      }
      else if (chars[end] == ':') {
        String key = new String(chars, start, end-start);
        // check for long string
        ++end;
        // A colon as the last character has no value after it and is rejected.
        if (end >= chars.length) throw new CommandException(script, oline, linenum, "un-terminated separator : for parameter '" + key + '\'');
        // With a double colon, the rest of the string is the value. For example, "t::a,b" yields
        // "t=a,b", and an empty rest yields "t=".
        if (chars[end] == ':') {
          start = end+1;
          end = chars.length;
          if (start < chars.length) list.add(key + '=' + new String(chars, start, end-start));
          else list.add(key + '=');
          start = end;
        }
        else {
          // With a single colon, the digits up to the next colon give the value's length, and the
          // value must be followed by a comma or the end of the string. For example, "s:3:a,b,x=1"
          // yields "s=a,b" and then "x=1".
          start = end;
          int i = str.indexOf(':', start);
          if (i <= -1) throw new CommandException(script, oline, linenum, "un-terminated separator : for parameter '" + key + '\'');
          String nums = new String(chars, start, i-start);
          // A non-numeric length, or a length running past the end of the string, fails with a
          // CommandException naming the key.
          try {
            int num = Integer.parseInt(nums);
            start = i+1;
            end = start + num;
            if (end < chars.length) {
              if (chars[end] != ',') throw new CommandException(script, oline, linenum, "missing parameter separator after parameter '" + key + '\'');
              list.add(key + '=' + new String(chars, start, end-start));
              start = end+1;
            }
            else if (end == chars.length) {
              list.add(key + '=' + new String(chars, start, end-start));
              start = end+1;
            }
            else throw new CommandException(script, oline, linenum, "invalid number of character: " + nums + " for parameter '" + key + '\'');
          }
          catch (NumberFormatException e) { throw new CommandException(script, oline, linenum, "invalid number of character '" + nums + "' for parameter '" + key + '\'', e); }
        }
      }
    }
    // A trailing token with neither = nor : is added here. When start is past the end, the last
    // token has already been taken.
    if (start < chars.length) list.add(new String(chars, start, end-start));
    i = list.iterator();
  }
  
  public boolean hasMoreTokens() { return i.hasNext(); }
  public String nextToken() { return (String)i.next(); }
  
}
