/*
 * Runs a sub-script in the current context. The script is either a fixed command list captured at
 * construction, or a script read through the parser from the "script" attribute's value at run
 * time.
 */
package com.cisco.cmd;

import java.util.LinkedList;

class InvokeCommand extends CoreCommand {
  private final LinkedList commands;
  private final CommandParser parser;
  InvokeCommand(Command command, LinkedList commands) { super(command); this.commands = commands; parser = null; }
  InvokeCommand(Command command, CommandParser parser) { super(command); commands = null; this.parser = parser; }
  public void run(CommandInterpretor interpretor, CommandContext context) throws Exception {
    // Exactly one of parser and commands is non-null, depending on which constructor was used. The
    // fixed list is copied into a new LinkedList on each run, so each invocation gets its own
    // list.
    if (parser != null) {
      String s = getString("script", context);
      if (s == null) throw new CommandException("script", command, "unable to resolve invoke script from variable: " + s, new NullPointerException("invalid null script"));
      interpretor.interpret(parser.readScript(String.valueOf(s)), context, true);
    }
    else interpretor.interpret(new LinkedList(commands), context, true);
  }
}
