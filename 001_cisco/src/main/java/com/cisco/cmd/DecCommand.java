/*
 * Decrements an integer variable stored in the command context under the given name, and rejects a
 * missing or non-Integer value with a CommandException tagged "var".
 */
package com.cisco.cmd;

class DecCommand extends CoreCommand {
  final String name;
  DecCommand(Command command, String name) { super(command); this.name = name; }
  public void run(CommandInterpretor interpretor, CommandContext context) throws Exception {
    Object current = context.get(name);
    if (current == null) throw new CommandException("var", this, "undefined integer variable: " + name, new NullPointerException("invalid null integer value"));
    if (!(current instanceof Integer)) throw new CommandException("var", this, "invalid integer variable type: " + current.getClass().getName(), new ClassCastException());
    // Int arithmetic wraps, so Integer.MIN_VALUE becomes Integer.MAX_VALUE.
    context.put(name, ((Integer)current).intValue()-1);
  }
}
