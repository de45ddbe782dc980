/*
 * Ends its own run by throwing BreakException with the optional "label" parameter, so the break
 * unwinds out of interpret.
 */
package com.cisco.cmd;

class BreakCommand
    extends CoreCommand
{
    private final String label;

    BreakCommand( Command command ) {
        super( command );
        label = command.getString( "label" );
    }

    public void run( CommandInterpretor interpretor, CommandContext context )
        throws Exception
    {
        throw new BreakException( this, label );
    }

}
