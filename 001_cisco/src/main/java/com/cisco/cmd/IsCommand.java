/*
 * Asserts a condition by evaluating the test code, -1 by default, and throwing a CommandException
 * when it is false; the exception is tagged "condition" for the default test and "test" otherwise.
 */
package com.cisco.cmd;

class IsCommand extends CoreCommand {
  final int test;
  IsCommand(Command command) throws CommandException { this(command, -1); }
  IsCommand(Command command, int test) throws CommandException {
    super(command);
    this.test = test;
  }
  public void run(CommandInterpretor interpretor, CommandContext context) throws Exception {
    if (!Condition.eval(this, test, context)) throw new CommandException(test == -1 ? "condition" : "test", this, "unexpecting false result");
  }
}
