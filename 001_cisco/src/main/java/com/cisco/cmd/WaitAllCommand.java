/*
 * Waits until every EventCommand in the block has accepted one received event, in any order. run
 * wraps the work in one anonymous CoreCommand and hands it to the interpreter. Its runCommand
 * calls preCommand on all events, then init, then loops pulling events from the interpreter and
 * removing the first pending command that accepts each one, and finally calls postCommand on all.
 * The wait limit is the smallest timeout among the commands still pending.
 */
package com.cisco.cmd;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * This class represents the <code>waitall</code> command.  The
 * <code>waitall</code> command waits for all of the specified events.
 *
 * @see Command
 */
class WaitAllCommand extends BlockCoreCommand {

    /**
     * Sole constructor.  The <code>waitall</code> event block must contain
     * only {@link EventCommand} instances.
     */
    WaitAllCommand(Command command) throws CommandException {
        super(command);
    }

    /**
     * Rejects any child that is not an EventCommand when the block is built, because every loop
     * below casts each block entry to EventCommand.
     */
    boolean addLast(Command command) throws CommandException {
        if(!(command instanceof EventCommand))
            throw new CommandException(command, "invalid event command class: " + command.getClass().getName());
        return super.addLast(command);
    }

    public void run(final CommandInterpretor interp, final CommandContext ctx) throws Exception {

        // check if waitall block is empty
        if(commands.isEmpty()) return;

        // create command
        LinkedList cs = new LinkedList();
        cs.addLast(new CoreCommand(this) {

            void preCommand(CommandInterpretor interp, CommandContext ctx) {
                Iterator i = WaitAllCommand.this.commands.iterator();
                while(i.hasNext()) {
                    EventCommand ec = (EventCommand)i.next();
                    ec.preCommand(interp, ctx);
                }
            }

            void postCommand(CommandInterpretor interp, CommandContext ctx) {
                Iterator i = WaitAllCommand.this.commands.iterator();
                while(i.hasNext()) {
                    EventCommand ec = (EventCommand)i.next();
                    ec.postCommand(interp, ctx);
                }
            }

            void runCommand(CommandInterpretor interp, CommandContext ctx) throws Exception {
                UnexpectedEventException error;
                preCommand(interp, ctx);
                try {
                    init(interp, ctx);

                    // loop getting events until command queue is empty
                    boolean tflag;
                    // start is taken once, so each timeout counts from the beginning of the whole
                    // wait rather than from the previous event.
                    long timeout;
                    long start = System.currentTimeMillis();
                    Object event;
                    // A working copy lets matched commands be removed without changing the block's
                    // own list, which preCommand, postCommand and init iterate over.
                    LinkedList commands = new LinkedList(WaitAllCommand.this.commands);
                    while(!commands.isEmpty()) {

                        // get remaining timeout
                        tflag = false;
                        // Example: pending timeouts 5000, null and 2000 give 2000, with null
                        // entries skipped; if every entry is null, tflag stays false and the wait
                        // has no limit.
                        timeout = 0;
                        Iterator i = commands.iterator();
                        while(i.hasNext()) {
                            EventCommand ec = (EventCommand)i.next();
                            Integer t = ec.timeout;
                            if(t == null) continue;
                            if(tflag)
                                timeout = Math.min(timeout, t.longValue());
                            else {
                                tflag = true;
                                timeout = t.longValue();
                            }
                        }

                        // wait for next possible event
                        if(!tflag)
                            event = interp.getNextEvent(null);
                        else {
                            // Converts the limit into the time still remaining; for example, start
                            // 0, minimum 2000 and now 1500 give 500.
                            timeout = start + timeout - System.currentTimeMillis();
                            event = interp.getNextEvent(timeout);
                        }

                        // check for timeout
                        if(event == null)
                            throw new CommandTimeoutException(WaitAllCommand.this, "timeout waiting for event");

                        // log received event
                        interp.logStatus("Event received: " + event);

                        // decode event
                        error = null;
                        // Each event is offered to the pending commands in order, and the first
                        // one that accepts it is removed and ends the search. If none accepts it,
                        // the first rejection is rethrown, so one unmatched event fails the whole
                        // waitall.
                        Iterator it = commands.iterator();
                        while(it.hasNext()) {
                            EventCommand ec = (EventCommand)it.next();
                            try {
                                ec.received(event, interp, ctx);
                                it.remove();
                                error = null;
                                break;
                            }
                            catch(UnexpectedEventException e) {
                                if(error == null) error = e;
                            }
                        }

                        // check error
                        if(error != null) {
                            if(error.event != null)
                                interp.logStatus("Event expected: " + error.event);
                            throw error;
                        }
                    }

                } finally {
                    // postCommand runs on every event command even after a timeout or an
                    // unexpected event.
                    postCommand(interp, ctx);
                }
            }

            // Empty, because all the waiting happens in runCommand.
            public void run(CommandInterpretor interp, CommandContext ctx) throws Exception { }

            public void init(CommandInterpretor interp, CommandContext ctx) throws Exception {
                Iterator i = WaitAllCommand.this.commands.iterator();
                while(i.hasNext()) {
                    EventCommand ec = (EventCommand)i.next();
                    ec.init(interp, ctx);
                }
            }
        });

        // interpret waitall command
        interp.interpret(cs, ctx, false);
    }
}
