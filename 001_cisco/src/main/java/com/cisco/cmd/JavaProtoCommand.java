/*
 * Shared base for the reflective Java commands. It parses the "prototype" attribute once into an
 * array of parameter classes. At run time it builds the matching argument array from the
 * attributes parm0, parm1 and so on. Each argument is coerced to its declared type, with primitive
 * types mapped to their wrapper classes, and then checked against that type before use.
 */
package com.cisco.cmd;

import com.cisco.text.ClassFormat;

import java.math.BigDecimal;
import java.math.BigInteger;

abstract class JavaProtoCommand extends CoreCommand {
  final String name;
  final String ps;
  final Class[] prototype;
  JavaProtoCommand(Command command, String name) throws CommandException {
    super(command);
    this.name = name;
    String ps = command.getString("prototype");
    // A missing or empty prototype means no parameters; ps becomes empty text so error messages
    // still have something to show.
    if (ps == null || ps.length() == 0) {
      this.ps = "";
      prototype = new Class[0];
    }
    else {
      this.ps = ps;
      try { prototype = ClassFormat.forNames(ps); }
      catch (OutOfMemoryError t) { throw t; }
      catch (StackOverflowError t) { throw t; }
      catch (ThreadDeath t) { throw t; }
      catch (Throwable t) { throw new CommandException("prototype", this, "invalid Java prototype: " + ps, t); }
    }
  }
  protected Object[] getParms(CommandInterpretor interpretor, CommandContext context) throws Exception {
    // There is one argument per prototype entry, and attribute parmN feeds entry N. For example, a
    // two-entry prototype reads parm0 and parm1.
    Object[] parms = new Object[prototype.length];
    for (int i=0; i<parms.length; ++i) {
      Class type = prototype[i];
      // otype keeps the declared class for messages, while type may be switched to its wrapper
      // class.
      Class otype = type;
      Object parm = get("parm" + i, context);
      Object oparm = parm;
      // The literal text null stands for a null argument; oparm keeps what the attribute actually
      // held.
      if (parm != null && parm.equals("null")) parm = null;
      if (parm != null) {
        try {
          // Types outside the listed ones get no conversion, so the attribute value is used as it
          // is if it passes the isInstance check.
          if (type != null) {
            if (Boolean.class.equals(type) || boolean.class.equals(type)) {
              // isInstance is always false for a primitive class, so each primitive branch swaps
              // in its wrapper class before the final check.
              type = Boolean.class;
              parm = Command.toBoolean(parm, interpretor);
            }
            else if (Character.class.equals(type) || char.class.equals(type)) {
              type = Character.class;
              parm = Command.toChar(parm, interpretor);
            }
            else if (Byte.class.equals(type) || byte.class.equals(type)) {
              type = Byte.class;
              parm = Command.toByte(parm, interpretor);
            }
            else if (Short.class.equals(type) || short.class.equals(type)) {
              type = Short.class;
              parm = Command.toShort(parm, interpretor);
            }
            else if (Integer.class.equals(type) || int.class.equals(type)) {
              type = Integer.class;
              parm = Command.toInt(parm, interpretor);
            }
            else if (Long.class.equals(type) || long.class.equals(type)) {
              type = Long.class;
              parm = Command.toLong(parm, interpretor);
            }
            else if (BigInteger.class.equals(type)) parm = Command.toBigInteger(parm, interpretor);
            else if (Float.class.equals(type) || float.class.equals(type)) {
              type = Float.class;
              parm = Command.toFloat(parm, interpretor);
            }
            else if (Double.class.equals(type) || double.class.equals(type)) {
              type = Double.class;
              parm = Command.toDouble(parm, interpretor);
            }
            else if (BigDecimal.class.equals(type)) parm = Command.toBigDecimal(parm, interpretor);
            else if (String.class.equals(type)) parm = Command.toString(parm, interpretor);
          }
        }
        catch (NumberFormatException e) { throw new CommandException("parm" + i, this, "unable to parse parameter: " + oparm, e); }
      }
      else if (boolean.class.equals(type) || char.class.equals(type) || byte.class.equals(type) || short.class.equals(type) || int.class.equals(type) || long.class.equals(type) || float.class.equals(type) || double.class.equals(type)) {
        // A null argument is allowed for reference types but rejected for primitives, which
        // reflection cannot unbox from null.
        throw new CommandException("parm" + i, this, "invalid null value for primitive data type: '" + otype.getName() + '\'');
      }
      // For example, a java.util.List entry whose parm0 holds a String fails here, and the message
      // names String and List.
      if (parm != null && !type.isInstance(parm)) throw new CommandException("parm" + i, this, "invalid class: '" + (oparm != null ? oparm.getClass().getName() : "null") + "'; expecting: '" + otype.getName() + '\'');
      parms[i] = parm;
    }
    return parms;
  }
}
