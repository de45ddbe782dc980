package com.cisco.cmd;

/**
 * The doall block: runs its next "number" commands in order.
 */
class DoAllCommand
    extends BlockCoreCommand
{
    DoAllCommand( Command command )
        throws CommandException
    {
        super( command );
    }

}
