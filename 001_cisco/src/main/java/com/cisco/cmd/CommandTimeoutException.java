package com.cisco.cmd;

/**
 * No event came within the command's timeout.
 */
public class CommandTimeoutException
    extends CommandException
{
    public CommandTimeoutException( Command command, String msg ) {
        super( command, msg );
    }

}
