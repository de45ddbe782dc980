/*
 * A BranchingException made from a command and label, both passed upward.
 */
package com.cisco.cmd;

class BreakException
    extends BranchingException
{
    public BreakException( Command command, String label ) {
        super( command, label );
    }

}
