/*
 * Checks the script parser on its own: keyword definition and substitution, line continuation, the
 * indented listing, the scripts it refuses at read time, and caller-supplied commands. A command
 * the parser does not build itself is handed to a CommandFactory, or to a MultiCommandFactory that
 * asks its factories in order. Each script is written under a fresh name and then parsed, and some
 * are also run through ScriptRun to check the results.
 */
package com.cisco.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CommandParserTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The counter gives each script in a test its own file name, so later scripts never overwrite
     * earlier ones.
     */
    private int scripts = 0;

    private String script(String... lines) throws Exception {
        return ScriptRun.write(tmp.getRoot(), "test" + (++scripts) + ".cmd", lines);
    }

    @Test
    public void defineKeywordsWithoutAContext() throws Exception {
        // @who@ is replaced by its defined value. An unknown keyword and one defined as null both
        // become the empty string, as checked below.
        ScriptRun run = new ScriptRun(new CommandParser(script(
            "define [keyword=@who@, value=world]",
            "define [keyword=@nil@, value=null]",
            "set [var=%greeting%, value=@who@]",
            "set [var=%undefined%, value=@nobody@]",
            "set [var=%nil%, value=@nil@]")));
        CommandContext ctx = new CommandContext();
        run.interpret(ctx);
        assertFalse(run.log(), run.failed());
        assertEquals("world", ctx.get("greeting"));
        assertEquals("", ctx.get("undefined"));
        assertEquals("", ctx.get("nil"));

        // the caller's context gives keywords too, and receives the script's
        CommandContext keywords = new CommandContext();
        keywords.put("host", "localhost");
        run = new ScriptRun(new CommandParser(script(
            "define [keyword=@port@, value=8080]",
            "set [var=%url%, value=@host@]"), keywords));
        run.interpret(ctx);
        assertEquals("localhost", ctx.get("url"));
        assertEquals("8080", keywords.get("port"));
    }

    @Test
    public void loneAtSignAndLineSplitInsideAValue() throws Exception {
        CommandContext ctx = new CommandContext();
        // A lone @ is not a keyword and stays literal. A trailing backslash joins the next line
        // with no space between, giving "hello".
        ScriptRun run = new ScriptRun(new CommandParser(script(
            "set [var=%at%, value=@]",
            "set [var=%word%, value=hel\\",
            "lo]")));
        run.interpret(ctx);
        assertFalse(run.log(), run.failed());
        assertEquals("@", ctx.get("at"));
        assertEquals("hello", ctx.get("word"));
    }

    @Test
    public void listShowsBlocksIndented() throws Exception {
        CommandParser parser = new CommandParser(script(
            "# a comment line",
            "define [keyword=@k@, value=v]",
            "while [condition=%go%, number=2]",
            "  set [var=%a%, value=@k@]",
            "  comment [string=x]",
            "exit []"));
        StringWriter out = new StringWriter();
        parser.list(new PrintWriter(out, true));
        // Six lines means the # comment line is not listed, and the header line comes first.
        String[] lines = out.toString().split("\n");
        assertEquals(6, lines.length);
        assertEquals("## Command parser", lines[0]);
        // The order of parameters in the listing is not fixed, so either order is accepted.
        assertTrue(lines[2], lines[2].endsWith("(003): while [number=2,condition=%go%]")
                             || lines[2].endsWith("(003): while [condition=%go%,number=2]"));
        // The listing shows the value after keyword substitution, and block members are indented
        // by two spaces.
        assertTrue(lines[3], lines[3].startsWith("  ") && lines[3].indexOf("(004): set [") != -1 && lines[3].indexOf("value=v") != -1);
        assertTrue(lines[4], lines[4].startsWith("  ") && lines[4].indexOf("(005): comment [string=x]") != -1);
        assertTrue(lines[5], lines[5].indexOf("(006): exit []") != -1 && !lines[5].startsWith(" "));
    }

    @Test
    public void refusedScripts() throws Exception {
        // Each pair is a one-line script and the start of the error it must raise while being
        // parsed.
        String[][] bad = {
            { "invoke [x=1]", "missing invoke script" },
            { "define [keyword=@, value=1]", "invalid keyword reference: @" },
            { "frobnicate [x=1]", "unknown command" },
            { "set [value=1]", "missing variable" },
            { "set [var=x, value=1]", "invalid variable reference: x" },
            { "set var=1", "invalid command format" },
            { "get float [var=%x%]", "missing value" },
            { "while [condition=true, number=0]", "invalid number of commands: 0" },
            { "create Reader [var=%x%]", "missing filename" },
            { "set [var=%x%, value=1, exception=no.such.Exception]", "invalid exception class" },
        };
        for (int i = 0; i < bad.length; i++) {
            try {
                new CommandParser(script(bad[i][0]));
                fail(bad[i][0]);
            }
            catch (CommandException e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith(bad[i][1]));
            }
        }
        try {
            // A missing script file is refused at construction time.
            new CommandParser(tmp.getRoot() + "/missing.cmd");
            fail();
        }
        catch (CommandException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("unable to open script"));
        }
    }

    @Test
    public void bracketsBeforeTheSpaceOrOutOfOrderAreRefused() throws Exception {
        String[] bad = { "set[var=%i%, value=1]", "comment ]x[" };
        for (int i = 0; i < bad.length; i++) {
            try {
                new CommandParser(script("# line 1", bad[i]));
                fail(bad[i]);
            }
            catch (CommandException e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith("invalid command format"));
                assertEquals(2, e.num);
            }
        }
    }

    /**
     * A caller's command: "say [var=%x%, text=...]" stores the text, with the name of the factory
     * that made it.
     */
    static CommandFactory says(final String name, final String cmd) {
        return new CommandFactory() {
            public Command create(Command template) throws CommandException {
                if (!cmd.equals(template.getCommand())) {
                    return null;
                }
                final String var = template.getVariableName("var");
                return new Command() {
                    public void run(CommandInterpretor interpretor, CommandContext context) throws Exception {
                        context.put(var, name + ":" + getString("text", context));
                    }
                };
            }
        };
    }

    @Test
    public void callersCommandsThroughFactories() throws Exception {
        // The shout command expects an IllegalStateException that it never throws, so the run logs
        // an "expecting error" failure.
        String s = script("set [var=%t%, value=hello]",
                          "say [var=%a%, text=%t%]",
                          "shout [var=%b%, text=hi, exception=java.lang.IllegalStateException]");
        // Both of the first two factories accept "say", but the first one added wins, giving
        // "first:hello".
        MultiCommandFactory multi = new MultiCommandFactory(says("first", "say"));
        multi.add(says("second", "say"));
        multi.add(says("loud", "shout"));
        CommandContext ctx = new CommandContext();
        ScriptRun run = new ScriptRun(new CommandParser(s, multi));
        run.interpret(ctx);
        assertEquals("first:hello", ctx.get("a"));
        // the expectations of a caller's command are checked like any other
        assertTrue(run.log(), run.log().indexOf("expecting error: 'java.lang.IllegalStateException'") != -1);

        // addFirst puts the new factory ahead of the others, so "third" now answers "say".
        multi.addFirst(says("third", "say"));
        new ScriptRun(new CommandParser(script("say [var=%a%, text=x]"), multi)).interpret(ctx);
        assertEquals("third:x", ctx.get("a"));

        // one factory alone, and a built-in name is never offered to the factory
        new ScriptRun(new CommandParser(script("say [var=%a%, text=y]", "set [var=%b%, value=z]"), says("only", "say"))).interpret(ctx);
        assertEquals("only:y", ctx.get("a"));
        assertEquals("z", ctx.get("b"));

        try {
            new CommandParser(s, new MultiCommandFactory(says("loud", "shout")));
            fail();
        }
        catch (CommandException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("unknown command"));
            assertEquals("say", e.cmd);
            assertEquals(2, e.num);
        }
        // An empty MultiCommandFactory declines every command.
        assertNull(new MultiCommandFactory().create(Command.NULL));
    }
}
