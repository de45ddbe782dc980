package com.cisco.text;

import com.cisco.util.StringTokenizer;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * A class used to extra a string format of a Throwable's stack
 * trace.
 */
public abstract class ThrowableFormat {
    private ThrowableFormat() {
    }

    /** is a throwable nested exception message string */
    private static final String NESTED_STACK_TRACE = "nested stack trace is:";

    /** is a nested exception string indicator */
    private static final String CAUSED_BY = "Caused by: ";

    /**
     * @return the stack trace of any given throwable
     *
     * @param t is a Throwable object
     */
    public static String getStackTrace(Throwable t) {
	if (t == null) {
	    return null;
	}
	StringWriter sw = new StringWriter();
	PrintWriter pw = new PrintWriter(sw);
	t.printStackTrace(pw);
	pw.flush();
	return sw.toString();
    }

    /**
     * @return the throwable's string in HTML format
     *
     * @param t is a Throwable object
     */
    public static String getHtmlString(Throwable t) {
	if (t == null) {
	    return null;
	}

	// Only t.toString() is used, so the output has no "at" frame lines; the text is split on CR
	// and LF.
	StringTokenizer st = new StringTokenizer(t.toString(),"\r\n");
	StringWriter sw = new StringWriter();
	PrintWriter  pw = new PrintWriter(sw);
	String line;

	pw.print("<dl><b><i><lh>");
	// The first token is the top exception's header and is printed at level 0 in the larger font
	// before the loop reads the remaining lines.
	printNestedException(pw, st, 0);
	pw.print("</lh></i></b>\r\n");
	while(st.hasMoreTokens()) {

	    line = st.nextToken().trim();
	    if( line.equals(NESTED_STACK_TRACE)) {
		pw.print("</dl><dl>\r\n");
		pw.print("<b><i><lh>");
		printNestedException(pw, st, 1);
		pw.print("</lh></i></b>\r\n");
	    } else if (line.startsWith(CAUSED_BY)) {
		pw.print("</dl><dl>\r\n");
		pw.print("<b><i><lh>");

		// Go backup to the head of the line.
		st.rewind(line.length() - CAUSED_BY.length());
		printNestedException(pw, st, 1);
		pw.print("</lh></i></b>\r\n");
	    } else {
		pw.print("<i><font size=\"+1\">\r\n");
		pw.print(escapeHtml(line));
		pw.print("</font></i>");
	    }
	}
	pw.print("</dl>");
	pw.flush();
	return sw.toString();
    }

    /**
     * @return the stacktrace in HTML format
     *
     * @param t is a Throwable object
     */
    public static String getHtmlStackTrace(Throwable t) {
	if (t == null) {
	    return null;
	}

	StringTokenizer st = new StringTokenizer(getStackTrace(t),"\r\n");
	StringWriter sw = new StringWriter();
	PrintWriter  pw = new PrintWriter(sw);

	String line;

	pw.print("<dl><b><i><lh>");
	printNestedException(pw, st, 0);
	pw.print("</lh></i></b>\r\n");
	while(st.hasMoreTokens()) {
	    line = st.nextToken().trim();
	    // Frame lines starting with "at " go into <dd> entries under the current header.
	    if( line.startsWith("at ")) {
		pw.print("<dd>");
		pw.print(escapeHtml(line));
		pw.print("</dd>\r\n");
	    } else if( line.equals(NESTED_STACK_TRACE)) {
		pw.print("</dl><dl>\r\n");
		pw.print("<b><i><lh>");
		printNestedException(pw, st, 1);
		pw.print("</lh></i></b>\r\n");
	    } else if (line.startsWith(CAUSED_BY)) {
		pw.print("</dl><dl>\r\n");
		pw.print("<b><i><lh>");

		// Go backup to the head of the line.
		st.rewind(line.length() - CAUSED_BY.length());
		printNestedException(pw, st, 1);
		pw.print("</lh></i></b>\r\n");
	    } else {
		pw.print("<i><font size=\"+1\">\r\n");
		pw.print(escapeHtml(line));
		pw.print("</font></i>");
	    }
	}
	pw.print("</dl>");
	pw.flush();
	return sw.toString();
    }

    /**
     * @param pw is the printwriter to send the data on
     * @param st is the string tokinizer of the rest of the data
     * @param level is the current depth of nesting
     */
    private static void printNestedException(PrintWriter pw,
					     StringTokenizer st,
					     int level)
    {
	// The next token is taken as the "Class: message" header; text before the first ':' is the
	// class name, and a message of "null" is not printed.
	String ex = st.nextToken().trim();
	int i   = ex.indexOf(':');

	if (level > 0) {
	    pw.print("<font size=\"+1\">");
	    if( level > 1 ) pw.print("nested exception: ");
	} else
	    pw.print("<font size=\"+2\">");


	if( i == -1) {
	    pw.print(escapeHtml(ex));
	    pw.print("</font>\r\n");
	} else {
	    String msg = ex.substring(i+1).trim();
	    ex   = ex.substring(0,i);

	    pw.print(escapeHtml(ex));

	    // 22 is the length of "; nested exception is:", which is cut off. The nested exception's
	    // header is then read from the next token of the same tokenizer.
	    if( msg.endsWith("; nested exception is:")) {
		msg  = msg.substring(0,msg.length()-22);
		if( !msg.equals("null")) {

		    if (level > 0) {
			pw.print(": </font><font>");
		    }
		    else {
			pw.print(": </font><font size=\"+1\">");
		    }
		    pw.print(escapeHtml(msg));
		}
		pw.print("</font><br>\r\n");

		printNestedException(pw,st,1);

	    } else {
		if( !msg.equals("null")) {

		    // A message containing "Exception:" is split at the whitespace before the nested class
		    // name and the rest is parsed again. "failed java.io.IOException: disk" prints
		    // "failed", then "java.io.IOException" with "disk".
		    i = msg.indexOf("Exception:");
		    if( i > 0 ) {

			// back up to the whitespace before the nested exception's class name
			while(i > 0 && !Character.isWhitespace(msg.charAt(i))) {
			    --i;
			}

			String imsg = msg.substring(0,i).trim();
			msg         = msg.substring(i).trim();

			if( imsg.length() > 0 ) {
			    if (level > 0) {
				pw.print(": </font><font>");
			    }
			    else {
				pw.print(": </font><font size=\"+1\">");
			    }
			    pw.print(escapeHtml(imsg));
			}
			pw.print("</font><br>\r\n");

			printNestedException(pw,new StringTokenizer(msg,"\r\n"),1);

		    } else {
			if (level > 0) {
			    pw.print(": </font><font>");
			}
			else {
			    pw.print(": </font><font size=\"+1\">");
			}
			pw.print(escapeHtml(msg));
		    }
		}
		pw.print("</font>\r\n");
	    }
	}
    }

    private static String escapeHtml(String s) {
	StringBuilder sb = new StringBuilder(s.length());
	for (int k = 0; k < s.length(); k++) {
	    char c = s.charAt(k);
	    switch (c) {
	    case '<': sb.append("&lt;"); break;
	    case '>': sb.append("&gt;"); break;
	    case '&': sb.append("&amp;"); break;
	    case '"': sb.append("&quot;"); break;
	    case '\'': sb.append("&#39;"); break;
	    default: sb.append(c);
	    }
	}
	return sb.toString();
    }
}
