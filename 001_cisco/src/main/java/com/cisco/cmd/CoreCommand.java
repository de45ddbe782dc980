package com.cisco.cmd;

/**
 * Base of the built-in commands: a copy of the parsed template line, which is kept in command.
 */
abstract class CoreCommand
    extends Command
{
    final Command command;

    CoreCommand( Command command )
    {
        this.command = command;
        script  = command.script;
        line    = command.line;
        num     = command.num;
        cmd     = command.cmd;
        subcmd  = command.subcmd;
        parms   = command.parms;
        context = command.context;
    }

}
