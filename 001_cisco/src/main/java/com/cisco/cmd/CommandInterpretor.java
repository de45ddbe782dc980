/*
 * Runs a list of Command objects taken from a parser, removing each one from the front of its list
 * before running it. Nested lists are pushed on a stack while they run, so push can insert
 * commands into, and skip can drop commands from, the innermost list at run time. Events posted
 * from other threads go into a FIFO queue that getNextEvent waits on. Logging goes through log,
 * indented by nesting depth for commands and by status_indent for status lines.
 */
package com.cisco.cmd;

import com.cisco.text.ThrowableFormat;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class CommandInterpretor {
    /**
     * Spaces added to the log indent per nested interpret call.
     */
    private static final int INDENT_SIZE   = 3;

    /**
     * Top-level commands; interpret empties this list, so a second call runs only what was not
     * reached.
     */
    private final LinkedList commands = new LinkedList();
    /**
     * Lists being interpreted, innermost first.
     */
    private final LinkedList stack    = new LinkedList();
    /**
     * Posted events, in order of posting, guarded by their own monitor.
     */
    private final LinkedList events   = new LinkedList();

    private         int      indent = 0;
    /**
     * Indent for status lines, set from the running command and restored after it.
     */
    private         int      status_indent = 0;

    protected CommandInterpretor() {
        throw new java.lang.IllegalStateException( "invalid constructor" );
    }

    public CommandInterpretor( CommandParser parser ) {
        commands.addAll( parser.commands );
    }

    void interpret( LinkedList commands, CommandContext context )
        throws CommandException
    {
        try {
            interpret( commands, context, false );
        }
        catch ( CommandException e ) {
            throw e;
        }
        catch ( Exception e ) {
            throw new CommandException( "interpretation error", e );
        }
    }

    void interpret( LinkedList commands, CommandContext context, boolean indent )
        throws Exception
    {
        try {
            stack.addFirst( commands );
            if ( indent ) {
                this.indent += INDENT_SIZE;
            }
            // Script of the latest command, used when a list item turns out not to be a Command.
            String script = null;
            while ( ! commands.isEmpty() ) {
                Object o = commands.removeFirst(); // remove from source
                int last = status_indent;
                try {
                    if ( o instanceof Command ) {
                        Command      c     = (Command)o;
                        status_indent = this.indent + c.statusIndent();
                        script = c.script;
                        c.runCommand( this, context );
                    }
                    else {
                        throw new CommandException( script, "invalid command to interpret: " + o );
                    }
                }
                finally {
                    // Restored even when the command throws, so status lines after a nested
                    // failure get the outer indent.
                    status_indent = last;
                }
            }
        }
        finally {
            stack.removeFirst();
            // The indent goes back down only if this call raised it, and never below zero.
            if ( indent && this.indent > 0 ) {
                this.indent -= INDENT_SIZE;
            }
        }
    }

    /**
     * With no timeout this waits until an event arrives; interrupts are swallowed and the wait
     * goes on.
     */
    Object getNextEvent( Number timeout ) {
        if ( timeout != null ) {
            return getNextEvent( timeout.longValue() );
        }
        synchronized ( events ) {
            while ( events.isEmpty() ) {
                try {
                    events.wait();
                }
                catch ( InterruptedException e ) {}
            }
            return events.removeFirst();
        }
    }

    Object getNextEvent( long timeout ) {
        synchronized ( events ) {
            // A fixed deadline means wake-ups that find the queue empty do not lengthen the wait:
            // with timeout 500 and a wake-up at 200, it waits 300 more. A timeout of 0 or less
            // returns null at once if no event is queued.
            long end = System.currentTimeMillis() + timeout;
            while ( events.isEmpty() ) {
                timeout = end - System.currentTimeMillis();
                if ( timeout <= 0 ) {
                    return null;
                }
                try {
                    events.wait( timeout );
                }
                catch ( InterruptedException e ) {}
            }
            return events.removeFirst();
        }
    }

    /**
     * Wraps the list in a synthetic "invoke" command placed at the front of the innermost running
     * list, so it runs next. It does nothing when no list is running, and needs a non-empty list
     * because it reads the first command's script.
     */
    private void push( LinkedList commands ) {
        if ( ! stack.isEmpty() ) {
            LinkedList current = (LinkedList)stack.getFirst();
            Command command = (Command)commands.getFirst();
            Command c = new InvokeCommand( command, commands );
            c.line    = new StringBuffer( "invoke [script=" ).append( command.script ).append( "]" ).toString();
            c.num     = 0;
            c.cmd     = "invoke";
            c.subcmd  = null;
            c.parms   = new HashMap( 5 );
            c.parms.put( "script", command.script );
            current.add( 0, c );
        }
    }

    protected void preCommand( Command command, CommandContext context )
        throws Exception
    {}

    protected void postCommand( Command command, CommandContext context )
        throws Exception
    {}

    /**
     * All logging passes through here to standard output; override it to send log lines elsewhere.
     */
    protected void log( String msg ) {
        System.out.println( msg );
    }

    protected void log( String prefix, Throwable e ) {
        log( prefix + ThrowableFormat.getStackTrace( e ) );
    }

    protected void logCommand( Command command, CommandContext context ) {
        StringBuffer buf = new StringBuffer();
        for ( int i = 0; i < indent; i++ ) {
            buf.append( ' ' );
        }
        buf.append ( command.toString( context ) );
        log( buf.toString() );
    }

    public void interpret( CommandContext context )
        throws CommandException
    {
        try {
            interpret( commands, context );
        }
        catch ( ExitException e ) {
            // An exit ends interpretation without failure, logging its label if there is one.
            String msg = e.getLabel();
            if ( msg != null ) {
                logStatus( msg );
            }
        }
        catch ( CommandException e ) {
            // Other command failures are logged here and not rethrown.
            logStatus( "Interpretation failure" );
            logStatus( e );
        }
    }

    public void post( Object event ) {
        if ( event != null ) {
            synchronized (events) {
                // Logged while holding the events lock; notifyAll wakes every waiting
                // getNextEvent.
                logStatus( "Event posted: " + event );
                events.addLast( event );
                events.notifyAll();
            }
        }
    }

    public void skip() {
        if ( ! stack.isEmpty() ) {
            LinkedList current = (LinkedList)stack.getFirst();
            if ( ! current.isEmpty() ) {
                // Removes the next item of the innermost running list whatever its type; the
                // branches below only choose the log message.
                Object o = current.removeFirst();
                if ( o instanceof Command ) {
                    Command c = (Command)o;
                    logStatus( "Skipping next command..." );
                }
                else if ( o instanceof LinkedList ) {
                    LinkedList cs = (LinkedList)o;
                    if ( ! cs.isEmpty() ) {
                        o = cs.getFirst();
                        if ( o instanceof Command ) {
                            logStatus( "Skipping next command..." );
                        }
                        else {
                            logStatus( "Skipping next script..." );
                        }
                    }
                }
            }
        }
    }

    public void push( CommandParser parser ) {
        if ( ! parser.commands.isEmpty() ) {
            // Copied so pushing does not consume the parser's own list.
            push( new LinkedList( parser.commands ) );
        }
    }

    public void push( Collection commands ) {
        LinkedList cs = new LinkedList();
        Iterator   i  = commands.iterator();
        while ( i.hasNext() ) {
            Object o = i.next();
            // Items that are not commands are dropped; if none are left, nothing is pushed.
            if ( o instanceof Command ) {
                cs.addLast( o );
            }
        }
        if ( ! cs.isEmpty() ) {
            push( cs );
        }
    }

    public void push( Command command ) {
        if ( command != null ) {
            LinkedList commands = new LinkedList();
            commands.addFirst( command );
            push( commands );
        }
    }

    public void logStatus( String msg ) {
        StringBuffer buf = new StringBuffer();
        for ( int i = 0; i < status_indent; i++ ) {
            buf.append( ' ' );
        }
        // With status_indent 3 and msg "x" this logs "   : >>> x <<<".
        log( buf.toString() + ": >>> " + msg + " <<<" );
    }

    public void logStatus( Throwable e ) {
        if ( e != null ) {
            logStatus( e.toString() );
            StringBuffer buf = new StringBuffer();
            for ( int i = 0; i < status_indent; i++ ) {
                buf.append( ' ' );
            }
            buf.append( ": >>> " );
            // The exception's text is logged first, then its stack trace under the same indented
            // prefix.
            log( buf.toString(), e );
        }
    }

}
