/*
 * Base class for commands that take over the following commands as their body. The "number"
 * parameter says how many, 1 by default; each call to addLast takes one and reports when the count
 * is reached. The stored body is run through the interpreter, either whole or one command chosen
 * by index.
 */
package com.cisco.cmd;

import java.util.LinkedList;

public abstract class BlockCommand
    extends Command
{
    final   LinkedList commands = new LinkedList();
    /**
     * Commands still to collect; counts down in addLast.
     */
    private int        number   = 0;

    public BlockCommand( Command command )
        throws CommandException
    {
        Integer n = command.getInt( "number" );
        if ( n == null ) {
            number = 1;
        }
        else {
            number = n.intValue();
            // Zero or a negative count is rejected; an absent parameter means 1.
            if ( number <= 0 ) {
                throw new CommandException( "number", command, "invalid number of commands: " + number );
            }
        }
    }

    boolean addLast( Command command )
        throws CommandException
    {
        // Command.NULL uses up a slot but is not stored: with number 2, adding NULL then X stores
        // only X and returns true on the second call.
        if ( command != Command.NULL ) {
            commands.addLast( command );
        }
        return --number <= 0;
    }

    void run( CommandInterpretor interpretor, CommandContext context, int num )
        throws Exception
    {
        if ( num >= 0 && num < commands.size() ) {
            // A new list is handed over because interpret removes commands from the list it runs.
            LinkedList cs = new LinkedList();
            Command    c  = (Command)commands.get( num );
            cs.addLast( c );
            interpretor.interpret( cs, context );
        }
    }

    public void run( CommandInterpretor interpretor, CommandContext context )
        throws Exception
    {
        if ( ! commands.isEmpty() ) {
            // A copy, so the body survives the run and can be run again.
            interpretor.interpret( new LinkedList( commands ), context );
        }
    }

}
