/*
 * Reports a break or continue with nowhere to go: with no label the message is "break outside of
 * loop" or "continue outside of loop", and with a label it is "undefined label: " plus the label.
 */
package com.cisco.cmd;

class BranchingException
    extends CommandException
{
    private final String label;

    public BranchingException( Command command, String label ) {
        super( command, label == null ? ( command instanceof ContinueCommand ? "continue" : "break" ) + " outside of loop" : "undefined label: " + label );
        this.label = label;
    }

    public final String getLabel() {
        return label;
    }

}
