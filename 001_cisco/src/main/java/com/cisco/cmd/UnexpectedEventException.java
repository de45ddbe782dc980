package com.cisco.cmd;

/**
 * An event command received an event other than the one it expects; event is the expected one.
 */
public class UnexpectedEventException
    extends CommandException
{
    public final Object event;

    public UnexpectedEventException( Command command, String msg, Object event ) {
        super( command, msg );
        this.event = event;
    }

}
