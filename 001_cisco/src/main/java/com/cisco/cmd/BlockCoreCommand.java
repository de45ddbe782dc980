package com.cisco.cmd;

/**
 * Base of the built-in block commands: a copy of the parsed template line.
 */
abstract class BlockCoreCommand
    extends BlockCommand
{
    BlockCoreCommand( Command command )
        throws CommandException
    {
        super( command );
        script  = command.script;
        line    = command.line;
        num     = command.num;
        cmd     = command.cmd;
        subcmd  = command.subcmd;
        parms   = command.parms;
        context = command.context;
    }

}
