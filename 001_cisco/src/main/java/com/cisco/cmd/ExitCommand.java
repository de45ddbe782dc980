/*
 * Ends script interpretation on purpose. When given an exception class name, it loads that class
 * by reflection, creates one instance through its public String constructor and throws that
 * instance on each run. Otherwise it throws an ExitException carrying the message. Failures while
 * loading or building the exception surface at construction as a CommandException tagged
 * "exception".
 */
package com.cisco.cmd;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

class ExitCommand extends CoreCommand {
  private final Exception exception;
  private final String msg;
  ExitCommand(Command command, String exception, String msg) throws CommandException {
    super(command);
    if (exception != null) {
      // The default message applies only when an exception class is named; without one, msg stays
      // as given and may be null.
      this.msg = (msg != null ? msg : "forced interpretation failure");
      Class<?> clazz;
      try { clazz = Class.forName(exception); }
      catch (LinkageError e) { throw new CommandException("exception", command, "unable to link the exception class: " + exception, e); }
      catch (Exception e) { throw new CommandException("exception", command, "unable to load the exception class: " + exception, e); }
      // Only subclasses of Exception are accepted, so Errors and other Throwables are rejected
      // before the cast below.
      if (!Exception.class.isAssignableFrom(clazz)) throw new CommandException("exception", command, "invalid exception class: " + exception, new ClassCastException(clazz.getName()));
      Constructor<?> ctor;
      // Fatal errors are rethrown unchanged. Anything else is wrapped, such as
      // NoSuchMethodException when the class has no public constructor taking a single String.
      try { ctor = clazz.getConstructor(String.class); }
      catch (OutOfMemoryError t) { throw t; }
      catch (StackOverflowError t) { throw t; }
      catch (ThreadDeath t) { throw t; }
      catch (Throwable t) { throw new CommandException("exception", command, "unable to access exception constructor: " + exception, t); }
      // When the exception's own constructor throws, the cause is reported directly rather than
      // its InvocationTargetException wrapper.
      try { this.exception = (Exception)ctor.newInstance(new Object[]{this.msg}); }
      catch (InvocationTargetException e) { throw new CommandException("exception", command, "unable to instantiate exception: " + exception, e.getTargetException()); }
      catch (Exception e) { throw new CommandException("exception", command, "unable to instantiate exception: " + exception, e); }
    }
    else {
      this.exception = null;
      this.msg = msg;
    }
  }
  /**
   * Runs preCommand, run and postCommand in that order. Exceptions from run are wrapped unless
   * they are already a CommandException, and postCommand still runs in the finally block even
   * though run always throws.
   */
  void runCommand(CommandInterpretor interpretor, CommandContext context) throws Exception {
    preCommand(interpretor, context);
    try { run(interpretor, context); }
    catch (CommandException e) { throw e; }
    catch (Exception e) {
      CommandException ee = new CommandException(this, "unexpected command error: " + e.getClass().getName(), e);
      throw ee;
    }
    finally { postCommand(interpretor, context); }
  }
  public void run(CommandInterpretor interpretor, CommandContext context) throws Exception {
    // The same exception instance is thrown on every run; fillInStackTrace resets its stack trace
    // to the current throw point.
    if (exception != null) throw (Exception)exception.fillInStackTrace();
    throw new ExitException(this, msg);
  }
}
