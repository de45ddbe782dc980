/*
 * Creates a Java object by reflection and stores it in the context under the variable name. The
 * class, and a public constructor matching the parsed prototype, are resolved once at
 * construction. Each run converts the parameter attributes and calls that constructor.
 */
package com.cisco.cmd;

import java.lang.reflect.Constructor;

class JavaCtorCommand extends JavaProtoCommand {
  final Class clazz;
  final Constructor ctor;
  JavaCtorCommand(Command command, String name) throws CommandException {
    super(command, name);
    String cs = command.getString("class");
    if (cs == null) throw new CommandException("class", command, "missing class name");
    try { clazz = Class.forName(cs); }
    catch (OutOfMemoryError t) { throw t; }
    catch (StackOverflowError t) { throw t; }
    catch (ThreadDeath t) { throw t; }
    catch (Throwable t) { throw new CommandException("class", this, "invalid Java class: " + cs, t); }
    // An empty prototype selects the public no-argument constructor. If no constructor matches,
    // construction fails and the error reports the prototype text.
    try { ctor = clazz.getConstructor(prototype); }
    catch (OutOfMemoryError t) { throw t; }
    catch (StackOverflowError t) { throw t; }
    catch (ThreadDeath t) { throw t; }
    catch (Throwable t) { throw new CommandException("prototype", this, "unknown " + clazz.getName() + " prototype: '" + ps + '\'', t); }
  }
  public void run(CommandInterpretor interpretor, CommandContext context) throws Exception {
    Object value;
    // Conversion errors from getParms pass through as they are, and fatal errors are rethrown. Any
    // other failure, including an exception thrown by the constructor itself, is wrapped with the
    // class name.
    try {
      if (ctor == null) value = clazz.newInstance();
      else value = ctor.newInstance(getParms(interpretor, context));
    }
    catch (CommandException e) { throw e; }
    catch (OutOfMemoryError t) { throw t; }
    catch (StackOverflowError t) { throw t; }
    catch (ThreadDeath t) { throw t; }
    catch (Throwable t) { throw new CommandException(this, "unable to instantiate " + clazz.getName() + " object", t); }
    context.put(name, value);
  }
}
