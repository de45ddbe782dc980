/*
 * Drives the script interpretor end to end by writing one-line commands to a temporary script,
 * running it against a shared context, and inspecting the context and the run log. Each test
 * covers one group of commands: typed set/get, is tests, loops and branches, labelled
 * break/continue, switch, doall/comment/exit, invoke, create, reflective java calls, and exception
 * expectations. Success is checked through the log's failure marker. A script refused while it is
 * parsed surfaces as a CommandException instead.
 */
package com.cisco.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.util.Locale;

import com.cisco.util.Currency;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CommandInterpretorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit creates a new instance for each test, so every test method starts with an empty
     * context. Calls within one test share the variables.
     */
    private CommandContext ctx = new CommandContext();

    /**
     * The run log is used as the assertion message, so a failing script shows its whole trace.
     */
    private ScriptRun ok(String... lines) throws Exception {
        ScriptRun run = ScriptRun.run(tmp.getRoot(), ctx, lines);
        assertFalse(run.log(), run.failed());
        return run;
    }

    /**
     * The script is refused when it is read, or its run fails, with the message.
     */
    private void fails(String message, String... lines) throws Exception {
        String log;
        try {
            ScriptRun run = ScriptRun.run(tmp.getRoot(), ctx, lines);
            assertTrue(run.log(), run.failed());
            log = run.log();
        }
        catch (CommandException e) {
            log = e.getMessage();
        }
        // The check is a substring match, so the message needs only a fragment of the logged
        // error.
        assertTrue(log, log.indexOf(message) != -1);
    }

    @Test
    public void setAndGetEachType() throws Exception {
        String[] types = { "boolean", "character", "byte", "short", "integer", "long", "biginteger",
                           "float", "double", "bigdecimal", "string" };
        String[] values = { "yes", "x", "7", "300", "70000", "5000000000", "123456789012345678901",
                            "1.5", "2.25", "3.125", "text" };
        Class[] classes = { Boolean.class, Character.class, Byte.class, Short.class, Integer.class,
                            Long.class, BigInteger.class, Float.class, Double.class, BigDecimal.class,
                            String.class };
        // Each type gets three commands, so command 3*i+k is the k-th command for type i.
        String[] lines = new String[types.length * 3];
        for (int i = 0; i < types.length; i++) {
            // The variable name is numbered by type index, so v0 is the boolean and v9 is the
            // bigdecimal, as checked below.
            lines[3*i] = "set " + types[i] + " [var=%v" + i + "%, value=" + values[i] + "]";
            lines[3*i+1] = "get " + types[i] + " [var=%v" + i + "%, value=" + values[i] + "]";
            // without a type the value is converted to the variable's own type
            lines[3*i+2] = "get [var=%v" + i + "%, value=" + values[i] + "]";
        }
        ok(lines);
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], classes[i], ctx.get("v" + i).getClass());
        }
        // The test expects "yes" to parse as Boolean.TRUE.
        assertEquals(Boolean.TRUE, ctx.get("v0"));
        assertEquals(new BigDecimal("3.125"), ctx.get("v9"));

        // An untyped null value stores null, and a get against null passes.
        ok("set [var=%n%, value=null]", "get [var=%n%, value=null]");
        assertNull(ctx.get("n"));
        // The get compares the value, so 5 against a stored 4 fails.
        fails("invalid integer value", "set integer [var=%i%, value=4]", "get integer [var=%i%, value=5]");
        // A get with a type different from the variable's own type fails even when the number
        // matches.
        fails("expecting long", "set integer [var=%i%, value=4]", "get long [var=%i%, value=4]");
        fails("unable to parse integer value", "set integer [var=%i%, value=four]");
    }

    @Test
    public void isWithEachTestAndCondition() throws Exception {
        // The test expects numeric tests to compare across formats, since integer 3 equals 3.0. It
        // also expects undefined variables such as nothing and nil to count as the same, equal and
        // less-equal.
        ok("set integer [var=%i%, value=3]",
           "set [var=%s%, value=abc]",
           "set boolean [var=%t%, value=true]",
           "java new [var=%sb%, class=java.lang.StringBuffer]",
           "is [var=%i%, test=equal, value=3.0]",
           "is [var=%i%, test=less, value=4]",
           "is [var=%i%, test=greater, value=2]",
           "is [var=%i%, test=less-equal, value=3]",
           "is [var=%i%, test=greater-equal, value=3]",
           "is [var=%s%, test=less, value=abd]",
           "is [var=%s%, test=equal, value=abc]",
           "is [var=%s%, test=defined]",
           "is [var=%nothing%, test=defined, not]",
           "is [var=%sb%, test=instanceof, value=java.lang.CharSequence]",
           "is [var=%s%, test=same, value=abc]",
           "is [var=%nothing%, test=same, value=%nil%]",
           "is [var=%nothing%, test=equal, value=%nil%]",
           "is [var=%nothing%, test=less-equal, value=%nil%]",
           "is [condition=%t%]",
           "is [condition=no, not]");
        // A false test result fails the run.
        fails("unexpecting false result", "set integer [var=%i%, value=3]", "is [var=%i%, test=greater, value=3]");
        fails("unknown test operator", "is [var=%i%, test=about, value=3]");
        fails("missing condition", "is [number=1]");
    }

    @Test
    public void ifWhileAndDoWhile() throws Exception {
        // The number parameter counts the following commands that form the body. Trace: the while
        // runs its two increments three times, so i and runs both reach 3. The first if is true
        // and sets hit, and the false if skips miss. The dowhile body then runs once, leaving i at
        // 2.
        ok("set integer [var=%i%, value=0]",
           "set integer [var=%runs%, value=0]",
           "while [var=%i%, test=less, value=3, number=2]",
           "inc integer [var=%i%]",
           "inc integer [var=%runs%]",
           "if [var=%i%, test=equal, value=3, number=1]",
           "set [var=%hit%, value=yes]",
           "if [condition=false, number=1]",
           "set [var=%miss%, value=yes]",
           // the body of a dowhile runs once even when the condition is false at the start
           "dowhile [var=%i%, test=less, value=0, number=1]",
           "dec integer [var=%i%]");
        assertEquals(3, ctx.get("runs"));
        assertEquals("yes", ctx.get("hit"));
        assertNull(ctx.get("miss"));
        assertEquals(2, ctx.get("i"));
        fails("undefined integer variable", "inc integer [var=%none%]");
    }

    @Test
    public void breakAndContinueWithLabels() throws Exception {
        // The outer while's 4 commands are the inc, two ifs, and the dowhile counted as one
        // command together with its 3 body lines. Trace: when i=1 the inner loop runs once. When
        // i=2 the loop continues and skips the inner loop. When i=3 the inner loop runs again.
        // When i=4 the break leaves outer, giving inner=2 and sum=2.
        ok("set integer [var=%i%, value=0]",
           "set integer [var=%sum%, value=0]",
           "set integer [var=%inner%, value=0]",
           "while [label=outer, condition=true, number=4]",
           "inc integer [var=%i%]",
           "if [var=%i%, test=equal, value=2, number=1]",
           "continue [label=outer]",
           "if [var=%i%, test=greater, value=3, number=1]",
           "break [label=outer]",
           "dowhile [condition=true, number=3]",
           "inc integer [var=%inner%]",
           "inc integer [var=%sum%]",
           // an unlabeled break ends only the innermost loop
           "break []",
           "set [var=%after%, value=yes]");
        assertEquals(4, ctx.get("i"));
        // the inner loop ran for i = 1 and 3
        assertEquals(2, ctx.get("inner"));
        assertEquals(2, ctx.get("sum"));
        assertEquals("yes", ctx.get("after"));
        // A break with no enclosing loop is refused.
        fails("break outside of loop", "break []");
        // A label must name an enclosing loop.
        fails("undefined label: nowhere", "while [condition=true, number=1]", "continue [label=nowhere]");
    }

    @Test
    public void switchRunsTheSelectedBranch() throws Exception {
        // Switch runs the command at the variable's index among its next number commands, so i=1
        // picks "one". With i=7 and a single command, nothing is selected and w keeps "one".
        ok("set integer [var=%i%, value=1]",
           "switch [var=%i%, number=3]",
           "set [var=%w%, value=zero]",
           "set [var=%w%, value=one]",
           "set [var=%w%, value=two]",
           "set integer [var=%i%, value=7]",
           "switch [var=%i%, number=1]",
           "set [var=%w%, value=other]");
        assertEquals("one", ctx.get("w"));
    }

    @Test
    public void commentDoallIncDecAndExit() throws Exception {
        ScriptRun run = ok("set integer [var=%i%, value=5]",
                           "doall [number=3]",
                           "inc integer [var=%i%]",
                           "inc integer [var=%i%]",
                           "dec integer [var=%i%]",
                           "comment [string=i=, var=%i%]",
                           "exit [string=leaving early]",
                           "set [var=%never%, value=1]");
        assertEquals(6, ctx.get("i"));
        // Log lines are prefixed with the script name and a three-digit line number.
        assertTrue(run.log(), run.log().indexOf("test.cmd(006): i=6") != -1);
        assertTrue(run.log(), run.log().indexOf(": >>> leaving early <<<") != -1);
        assertNull(ctx.get("never"));
        // exit with an exception class is a failure of the run
        fails("java.io.IOException: stop here",
                    "exit [exception=java.io.IOException, string=stop here]",
                    "set [var=%never%, value=1]");
        assertNull(ctx.get("never"));
        // A dec integer on a string-valued variable fails.
        fails("invalid integer variable type", "set [var=%s%, value=x]", "dec integer [var=%s%]");
    }

    @Test
    public void invokeAnotherScript() throws Exception {
        // The sub-script sits in the same folder, and the full path is passed to invoke.
        String sub = ScriptRun.write(tmp.getRoot(), "sub.cmd",
                                     "inc integer [var=%i%]",
                                     "exit [string=sub done]",
                                     "set [var=%never%, value=1]");
        // The test expects the exit in sub.cmd to also stop the calling script, so i is 1 and
        // never stays unset.
        ok("set integer [var=%i%, value=0]",
           "invoke [script=" + sub + "]",
           "set [var=%never%, value=1]");
        // the exit in the invoked script leaves the whole run
        assertEquals(1, ctx.get("i"));
        assertNull(ctx.get("never"));

        // a script named by a variable is read when the invoke runs
        String inc = ScriptRun.write(tmp.getRoot(), "inc.cmd", "inc integer [var=%i%]");
        ok("set integer [var=%i%, value=0]",
           "set [var=%s%, value=" + inc + "]",
           "invoke [script=%s%]",
           "invoke [script=%s%]");
        assertEquals(2, ctx.get("i"));
        // An undefined variable as the script name fails when the invoke runs.
        fails("unable to resolve invoke script", "invoke [script=%unset%]");
    }

    @Test
    public void createEachType() throws Exception {
        // ScriptRun.write ends every line with a newline, so the file holds "from file\n".
        File data = new File(ScriptRun.write(tmp.getRoot(), "data.txt", "from file"));
        // Each create type takes its own parameter: file, url, text, locale or currency.
        ok("create File [var=%f%, file=" + data + "]",
           "create URL [var=%u%, url=http://localhost/index.html]",
           "create Reader [var=%r%, text=from text]",
           "create Reader [var=%fr%, file=" + data + "]",
           "create Locale [var=%l%, locale=fr_CA]",
           "create Currency [var=%c%, currency=EUR]",
           "create InputStream [var=%in%, text=some bytes]",
           "create InputStream [var=%fin%, file=" + data + "]");
        assertEquals(data, ctx.get("f"));
        assertEquals("http://localhost/index.html", ((URL)ctx.get("u")).toExternalForm());
        assertEquals("from text", new BufferedReader((Reader)ctx.get("r")).readLine());
        assertEquals("from file", new BufferedReader((Reader)ctx.get("fr")).readLine());
        assertEquals(Locale.CANADA_FRENCH, ctx.get("l"));
        assertEquals(new Currency("EUR").toString(), ctx.get("c").toString());
        // A file-based InputStream returns the raw file bytes, including the trailing newline.
        assertEquals("from file\n", new String(((InputStream)ctx.get("fin")).readAllBytes(), "UTF-8"));
        InputStream in = (InputStream)ctx.get("in");
        assertEquals("some bytes", new String(in.readAllBytes(), "US-ASCII"));
        // The text stream reports end of data after its content.
        assertEquals(-1, in.read());
    }

    @Test
    public void javaNewAndMethod() throws Exception {
        ok("java new [var=%sb%, class=java.lang.StringBuffer, prototype=Ljava.lang.String;, parm0=ab]",
           "java method [var=%sb%, class=java.lang.StringBuffer, method=append, prototype=I, parm0=42]",
           "java method [var=%sb%, class=java.lang.StringBuffer, method=toString, result=%text%]",
           // a static method needs no object
           "java method [class=java.lang.Integer, method=valueOf, prototype=Ljava.lang.String;I, parm0=ff, parm1=16, result=%n%]");
        assertEquals("ab42", ctx.get("text"));
        assertEquals(255, ctx.get("n"));
        // an instance method without an object is refused when the script is read
        try {
            // The CommandException names the offending parameter in its parm field.
            new CommandParser(ScriptRun.write(tmp.getRoot(), "m.cmd",
                              "java method [class=java.lang.StringBuffer, method=length, result=%n%]"));
            assertTrue("no error", false);
        }
        catch (CommandException e) {
            assertEquals("var", e.parm);
            assertTrue(e.getMessage(), e.getMessage().startsWith("missing variable"));
        }
        // Passing null to an int parameter fails the run.
        fails("invalid null value for primitive data type",
              "java new [var=%x%, class=java.lang.Integer, prototype=I, parm0=null]");
    }

    @Test
    public void exceptionExpectations() throws Exception {
        // An expectation may give a class, a message fragment, or both, and a match lets the run
        // go on. Parsing "x1" raises a NumberFormatException whose message contains "x1" and "For
        // input string". The test expects the interpretor's own wrapper to count as a
        // CommandException match too.
        ok("set integer [var=%i%, value=x1, exception=com.cisco.cmd.CommandException, emessage=unable to parse integer]",
           "set integer [var=%i%, value=x1, exception=java.lang.NumberFormatException, emessage=x1]",
           "set integer [var=%i%, value=x1, emessage=For input string]",
           "inc integer [var=%none%, exception=java.lang.NullPointerException]");
        // An expected error that never happens fails the run.
        fails("expecting error: 'com.cisco.cmd.CommandException'",
              "set integer [var=%i%, value=1, exception=com.cisco.cmd.CommandException]");
        // the message of a command's error holds its line, so the text to miss comes from a variable
        fails("unmatched command error message",
              "set [var=%m%, value=something else]",
              "is [condition=false, exception=com.cisco.cmd.CommandException, emessage=%m%]");
        // A thrown error of another class fails, and the log names both the thrown and the
        // expected class.
        fails("unexpected command error: java.lang.NumberFormatException; expecting: class com.cisco.cmd.CommandException",
              "set [var=%m%, value=something else]",
              "set integer [var=%i%, value=x1, exception=com.cisco.cmd.CommandException, emessage=%m%]");
        fails("unexpected command error: java.lang.NumberFormatException",
              "set integer [var=%i%, value=x1, exception=java.io.IOException]");
    }
}
