/*
 * Asserts that a context variable equals an expected value. The expected value is read from the
 * "value" attribute and coerced either to the variable's runtime type or to the type named by the
 * subcommand, then compared. When coercion still leaves a String, it falls back to comparing
 * against the variable's string form. Every mismatch raises a CommandException; a match only logs
 * a status line.
 */
package com.cisco.cmd;

import java.math.BigDecimal;
import java.math.BigInteger;

class GetCommand extends CoreCommand {
  final String name;
  GetCommand(Command command, String name) { super(command); this.name = name; }
  public void run(CommandInterpretor interpretor, CommandContext context) throws Exception {
    // When present, the subcommand names the expected type (boolean, integer, string and so on)
    // instead of inferring it from the variable.
    String type = command.subcmd;
    Object current = context.get(name);
    Object ovalue = get("value", context);
    Object value = ovalue;
    // The literal text null stands for a null expected value; ovalue keeps the original text for
    // error messages.
    if (value != null && value.equals("null")) value = null;
    // A comparison happens only when both sides are non-null. If exactly one side is null the
    // check fails, and if both are null it passes.
    if (current != null && value != null) {
      // With a subcommand, the cast of current checks the variable against the named type, so a
      // mismatch becomes a ClassCastException reported as an invalid type. An unrecognised
      // subcommand converts nothing.
      try {
        // Without a subcommand, the variable's runtime class picks the converter. For example, an
        // Integer variable 5 with value "5" turns the text into Integer 5. A variable of any
        // unlisted class leaves the value unconverted.
        if (type == null) {
          if (current instanceof Boolean) value = Command.toBoolean(value, interpretor);
          else if (current instanceof Character) value = Command.toChar(value, interpretor);
          else if (current instanceof Byte) value = Command.toByte(value, interpretor);
          else if (current instanceof Short) value = Command.toShort(value, interpretor);
          else if (current instanceof java.lang.Integer) value = Command.toInt(value, interpretor);
          else if (current instanceof Long) value = Command.toLong(value, interpretor);
          else if (current instanceof BigInteger) value = Command.toBigInteger(value, interpretor);
          else if (current instanceof Float) value = Command.toFloat(value, interpretor);
          else if (current instanceof Double) value = Command.toDouble(value, interpretor);
          else if (current instanceof BigDecimal) value = Command.toBigDecimal(value, interpretor);
          else if (current instanceof String) value = Command.toString(value, interpretor);
        }
        else if ("boolean".equals(type)) { current = (Boolean)current; value = Command.toBoolean(value, interpretor); }
        else if ("character".equals(type)) { current = (Character)current; value = Command.toChar(value, interpretor); }
        else if ("byte".equals(type)) { current = (Byte)current; value = Command.toByte(value, interpretor); }
        else if ("short".equals(type)) { current = (Short)current; value = Command.toShort(value, interpretor); }
        else if ("integer".equals(type)) { current = (java.lang.Integer)current; value = Command.toInt(value, interpretor); }
        else if ("long".equals(type)) { current = (Long)current; value = Command.toLong(value, interpretor); }
        else if ("biginteger".equals(type)) { current = (BigInteger)current; value = Command.toBigInteger(value, interpretor); }
        else if ("float".equals(type)) { current = (Float)current; value = Command.toFloat(value, interpretor); }
        else if ("double".equals(type)) { current = (Double)current; value = Command.toDouble(value, interpretor); }
        else if ("bigdecimal".equals(type)) { current = (BigDecimal)current; value = Command.toBigDecimal(value, interpretor); }
        else if ("string".equals(type)) { current = (String)current; value = Command.toString(value, interpretor); }
      }
      catch (ClassCastException e) { throw new CommandException("var", this, "invalid type: " + current.getClass().getName() + "; expecting " + type, e); }
      catch (NumberFormatException e) { throw new CommandException("value", this, "unable to parse " + type + " value: " + ovalue, e); }
      // Values of the variable's class are compared with equals, so for BigDecimal, 1.0 and 1.00
      // count as different.
      if (!current.getClass().isInstance(value)) {
        // A value that is still a String passes when it matches the variable's toString(). For
        // example, an unlisted object type passes when compared with its printed form.
        if (value instanceof String) {
          interpretor.logStatus("converting variable to string for testing");
          if (current.toString().equals(value)) interpretor.logStatus("string value is equal to variable's string representation");
          else throw new CommandException("var", this, "invalid string value '" + current + "'; expecting: '" + ovalue + "'");
        }
        else throw new CommandException("var", this, "invalid " + type + " value '" + current + '\'' + "; expecting: '" + ovalue + "'");
      }
      else if (!current.equals(value)) throw new CommandException("var", this, "invalid " + type + " value: '" + current + "'; expecting: '" + ovalue + "'");
      else interpretor.logStatus(type + " value is an instance of variable and both are equal");
    }
    else if (current != null) throw new CommandException("value", this, "invalid value '" + current + '\'' + "; expecting: '" + ovalue + "'");
    else if (value != null) throw new CommandException("value", this, "invalid value '" + current + '\'' + "; expecting: '" + ovalue + "'");
    else {
      // Both sides null is the one success path that skips comparison.
      interpretor.logStatus("both variable and value are null");
      return;
    }
  }
}
