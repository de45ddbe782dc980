/*
 * Evaluates the inherited test against the context, logs the result, and runs the nested body
 * through runSuper only when the test is true.
 */
package com.cisco.cmd;

class IfCommand extends TestCommand {
  IfCommand(Command command) throws CommandException { super(command); }
  IfCommand(Command command, int test) throws CommandException { super(command, test); }
  public void run(CommandInterpretor interpretor, CommandContext context) throws Exception {
    boolean condition = Condition.eval(this, test, context);
    interpretor.logStatus("Result == " + condition);
    if (condition) runSuper(interpretor, context);
  }
}
