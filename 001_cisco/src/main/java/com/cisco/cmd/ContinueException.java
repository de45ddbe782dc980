/*
 * A BranchingException holding a command and label, both given to its superclass.
 */
package com.cisco.cmd;

class ContinueException
    extends BranchingException
{
    public ContinueException( Command command, String label ) {
        super( command, label );
    }

}
