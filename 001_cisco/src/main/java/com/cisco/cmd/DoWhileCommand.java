/*
 * Runs its body at least once, then evaluates the inherited test after each pass and repeats while
 * it holds. Break and continue signals from the body are matched against this loop's label.
 */
package com.cisco.cmd;

class DoWhileCommand extends IfCommand {
  private final String label;
  DoWhileCommand(Command command) throws CommandException { super(command); label = command.getString("label"); }
  DoWhileCommand(Command command, int test) throws CommandException { super(command, test); label = command.getString("label"); }
  public void run(CommandInterpretor interpretor, CommandContext context) throws Exception {
    while (true) {
      try { runSuper(interpretor, context); }
      catch (BreakException e) {
        String l = e.getLabel();
        // An unlabelled break ends only an unlabelled loop, and a labelled one ends only the loop
        // with that label; any other break is rethrown to an enclosing loop.
        if (l == null ? label == null : l.equals(label)) break;
        throw e;
      }
      catch (ContinueException e) { // iterate only if no labels is defined of if matching
        String l = e.getLabel();
        // A continue that does not match is rethrown; a matching one falls through to the
        // condition test.
        if (l == null ? label != null : !l.equals(label)) throw e;
      }
      boolean condition = Condition.eval(this, test, context);
      interpretor.logStatus("Result == " + condition);
      if (!condition) break;
      // Repeats the pre-command step before the next pass of the body.
      preCommand(interpretor, context);
    }
  }
}
