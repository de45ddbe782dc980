/*
 * Increments an integer variable held in the command context, failing with a CommandException
 * tagged "var" when the variable is absent or not an Integer.
 */
package com.cisco.cmd;

class IncCommand extends CoreCommand {
  final String name;
  IncCommand(Command command, String name) { super(command); this.name = name; }
  public void run(CommandInterpretor interpretor, CommandContext context) throws Exception {
    Object current = context.get(name);
    if (current == null) throw new CommandException("var", this, "undefined integer variable: " + name, new NullPointerException("invalid null integer value"));
    if (!(current instanceof Integer)) throw new CommandException("var", this, "invalid integer variable type: " + current.getClass().getName(), new ClassCastException());
    // Int arithmetic wraps, so Integer.MAX_VALUE becomes Integer.MIN_VALUE.
    context.put(name, ((Integer)current).intValue()+1);
  }
}
