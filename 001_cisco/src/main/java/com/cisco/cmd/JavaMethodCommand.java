/*
 * Calls a public Java method by reflection. The class, method name and parameter types are
 * resolved once at construction. Each run converts the parameters, invokes the method on the
 * object held in the named variable, and stores the return value when a result variable is named.
 */
package com.cisco.cmd;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

class JavaMethodCommand extends JavaProtoCommand {
  final Class clazz;
  final Method method;
  final String ms;
  final String result;
  JavaMethodCommand(Command command, String name) throws CommandException {
    super(command, name);
    String cs = command.getString("class");
    if (cs == null) throw new CommandException("class", command, "missing class name");
    try { clazz = Class.forName(cs); }
    catch (OutOfMemoryError t) { throw t; }
    catch (StackOverflowError t) { throw t; }
    catch (ThreadDeath t) { throw t; }
    catch (Throwable t) { throw new CommandException("class", this, "invalid Java class: " + cs, t); }
    ms = command.getString("method");
    if (ms == null) throw new CommandException("method", command, "missing method name");
    // getMethod finds public methods only, including inherited ones, and requires the prototype's
    // exact parameter types.
    try { method = clazz.getMethod(ms, prototype); }
    catch (OutOfMemoryError t) { throw t; }
    catch (StackOverflowError t) { throw t; }
    catch (ThreadDeath t) { throw t; }
    catch (Throwable t) { throw new CommandException("prototype", this, "unknown " + clazz.getName() + '.' + ms + "() prototype: '" + ps + '\'', t); }
    // Instance methods need a variable to supply the target object; static methods do not, so name
    // may be null for them.
    if (!Modifier.isStatic(method.getModifiers())) {
      if (name == null) throw new CommandException("var", command, "missing variable");
    }
    result = command.getVariableName("result");
  }
  public void run(CommandInterpretor interpretor, CommandContext context) throws Exception {
    Object value;
    // For a static method, Method.invoke ignores the target object, even when it is null. An
    // exception thrown by the method arrives wrapped in InvocationTargetException and falls to the
    // generic wrap below.
    try { value = method.invoke(context.get(name), getParms(interpretor, context)); }
    catch (CommandException e) { throw e; }
    catch (OutOfMemoryError t) { throw t; }
    catch (StackOverflowError t) { throw t; }
    catch (ThreadDeath t) { throw t; }
    catch (Throwable t) { throw new CommandException(this, "unable to invoke " + clazz.getName() + '.' + ms + "()", t); }
    // A void method yields null from invoke, and that null is still stored when a result variable
    // is named.
    if (result != null) context.put(result, value);
  }
}
