/*
 * A BranchingException made from a command and label, passed unchanged upward.
 */
package com.cisco.cmd;

class ExitException
    extends BranchingException
{
    public ExitException( Command command, String label ) {
        super( command, label );
    }

}
