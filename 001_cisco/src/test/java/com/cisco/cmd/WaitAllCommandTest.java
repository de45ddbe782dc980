/*
 * Checks the waitall command with a caller-supplied event command, whose instances accept only the
 * event matching their name. A helper thread posts events to the interpretor while the script
 * runs, so waitall must collect them as they arrive. The tests cover events arriving out of script
 * order, a timeout, an expected timeout, an unexpected event, and a waitall followed by a command
 * that is not an event command.
 */
package com.cisco.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WaitAllCommandTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A caller's event command: "event [name=..., timeout=...]" accepts only the event equal to its
     * name, and stores it under that name.
     */
    static class NamedEvent extends EventCommand {
        /**
         * The name is both the only event accepted and the context variable that stores it.
         */
        final String name;

        NamedEvent(Command command) throws CommandException {
            super(command);
            name = command.getString("name");
        }

        /**
         * Any other event raises an UnexpectedEventException that carries the expected name.
         */
        public void received(Object event, CommandInterpretor interpretor, CommandContext context) throws Exception {
            if (!name.equals(event)) {
                throw new UnexpectedEventException(this, "unexpected event: " + event, name);
            }
            context.put(name, event);
        }
    }

    /**
     * Only "event" commands are built here, and every other name is left to the parser.
     */
    static final CommandFactory EVENTS = new CommandFactory() {
        public Command create(Command template) throws CommandException {
            return "event".equals(template.getCommand()) ? new NamedEvent(template) : null;
        }
    };

    private ScriptRun parse(String... lines) throws Exception {
        return new ScriptRun(new CommandParser(ScriptRun.write(tmp.getRoot(), "events.cmd", lines), EVENTS));
    }

    /**
     * Runs the script while another thread posts the events.
     */
    private CommandContext run(final ScriptRun run, final String... events) throws Exception {
        Thread poster = new Thread() {
            public void run() {
                try {
                    for (int i = 0; i < events.length; i++) {
                        Thread.sleep(20);
                        run.post(events[i]);
                    }
                }
                catch (java.lang.InterruptedException e) {}
            }
        };
        CommandContext ctx = new CommandContext();
        poster.start();
        run.interpret(ctx);
        poster.join();
        return ctx;
    }

    @Test
    public void waitsForAllEventsInAnyOrder() throws Exception {
        // Waitall groups the next two event commands. They receive b and then a, out of script
        // order, after which c is awaited on its own.
        ScriptRun run = parse("waitall [number=2]",
                              "event [name=a, timeout=5000]",
                              "event [name=b]",
                              "event [name=c, timeout=5000]",
                              "set [var=%done%, value=yes]");
        CommandContext ctx = run(run, "b", "a", "c");
        assertFalse(run.log(), run.failed());
        assertEquals("a", ctx.get("a"));
        assertEquals("b", ctx.get("b"));
        assertEquals("c", ctx.get("c"));
        assertEquals("yes", ctx.get("done"));
    }

    @Test
    public void timeoutAndUnexpectedEvent() throws Exception {
        // Only b is posted, so a's 150 ms timeout ends the run long before b's 5000 ms would.
        ScriptRun run = parse("waitall [number=2]",
                              "event [name=a, timeout=150]",
                              "event [name=b, timeout=5000]",
                              "set [var=%done%, value=yes]");
        long start = System.currentTimeMillis();
        CommandContext ctx = run(run, "b");
        assertTrue(run.log(), run.log().indexOf("CommandTimeoutException: timeout waiting for event") != -1);
        assertTrue(System.currentTimeMillis() - start < 2000);
        assertNull(ctx.get("done"));

        // the timeout is an expected failure here
        run = parse("waitall [number=1, exception=com.cisco.cmd.CommandTimeoutException]",
                    "event [name=a, timeout=50]",
                    "set [var=%done%, value=yes]");
        ctx = run(run);
        assertFalse(run.log(), run.failed());
        assertEquals("yes", ctx.get("done"));

        // Posting z to a command expecting a fails the run, and the log names the expected event.
        run = parse("waitall [number=1]",
                    "event [name=a]",
                    "set [var=%done%, value=yes]");
        ctx = run(run, "z");
        assertTrue(run.log(), run.log().indexOf("UnexpectedEventException: unexpected event: z") != -1);
        assertTrue(run.log(), run.log().indexOf(": >>> Event expected: a <<<") != -1);
        assertNull(ctx.get("done"));

        try {
            // A waitall group must contain only event commands, and this is checked at parse time.
            parse("waitall [number=1]", "set [var=%x%, value=1]");
            assertTrue(false);
        }
        catch (CommandException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("invalid event command class"));
        }
    }
}
