/*
 * Base for commands that wait for a single event. run calls the init hook, then asks the
 * interpreter for the next event within the optional timeout, and fails when none comes. The event
 * goes to the subclass's received method, and when that rejects it the expected event is logged.
 */
package com.cisco.cmd;

public abstract class EventCommand extends Command {
  final Integer timeout;
  public EventCommand(Command command) throws CommandException {
    timeout = command.getInt("timeout");
  }
  public abstract void received(Object event, CommandInterpretor interpretor, CommandContext context) throws Exception;
  public void init(CommandInterpretor interpretor, CommandContext context) throws Exception {
    // do nothing
  }
  public final void run(final CommandInterpretor interpretor, final CommandContext context) throws Exception {
    init(interpretor, context);
    Object event = interpretor.getNextEvent(timeout);
    // A null result from getNextEvent is reported as a timeout.
    if (event == null) throw new CommandTimeoutException(this, "timeout waiting for event");
    try {
      interpretor.logStatus("Event received: " + event);
      received(event, interpretor, context);
    }
    catch (UnexpectedEventException e) {
      // The expected event is logged only when the rejecting exception carries one, and the
      // exception is then rethrown unchanged.
      if (e.event != null) interpretor.logStatus("Event expected: " + e.event);
      throw e;
    }
  }
}
