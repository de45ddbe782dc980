package com.cisco.cmd;

/**
 * Builds a caller's own commands from the parsed template line.
 */
public interface CommandFactory
{
    /**
     * Returns the command for the template, or null when the command is not one of this
     * factory's.
     */
    Command create( Command template )
        throws CommandException;

}
