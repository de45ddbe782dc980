package com.cisco.cmd;

/**
 * This class represents the <code>while</code> command.
 *
 * @see Command
 */
class WhileCommand extends IfCommand {

    /**
     * Contents of the <code>label</code> attribute.
     */
    private final String label;

    /**
     * Creates a while loop command without a conditional test.
     */
    WhileCommand(Command command) throws CommandException {
        super(command);
        label = command.getString("label");
    }

    /**
     * Creates a while loop command with the specified conditional test.
     */
    WhileCommand(Command command, int test) throws CommandException {
        super(command, test);
        label = command.getString("label");
    }

    public void run(CommandInterpretor interp, CommandContext ctx) throws Exception {
        // The condition is re-evaluated before every pass. preCommand runs after each pass that is
        // not ended by a break.
        while(true) {

            // get the while conditional
            boolean condition = Condition.eval(this, test, ctx);
            interp.logStatus("Result == " + condition);

            // check condition
            if(!condition) break;

            // run the while block
            try {
                runSuper(interp, ctx);
            } catch(BreakException e) {
                String l = e.getLabel();
                // An unlabeled break ends only an unlabeled loop, and a labeled break ends only
                // the loop with that label. Any other break propagates to an enclosing loop.
                if(l == null ? label == null : l.equals(label)) break;
                else throw e;
            } catch(ContinueException e) {
                String l = e.getLabel();
                // A matching continue falls through to the next condition check. A continue aimed
                // at another label is rethrown.
                if(l == null ? label != null : !l.equals(label)) throw e;
            }

            // run the preCommand method
            preCommand(interp, ctx);
        }
    }
}
