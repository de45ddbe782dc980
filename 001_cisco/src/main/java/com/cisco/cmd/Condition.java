/*
 * Evaluates a conditional command's parameters to a boolean. Test -1 reads the boolean "condition"
 * parameter, 5 checks "defined", 6 checks "instanceof" and 7 checks "same". Codes 0 to 4 compare
 * var with value as numbers, strings, Comparables or by plain equality, depending on the operand
 * types. A "not" parameter, if present, inverts the result last.
 */
package com.cisco.cmd;

/**
 * @hidden
 */
class Condition
{
    /**
     *  Evaluate a condition and return TRUE or FALSE.
     *
     *  @param command Command with the condition parameters.
     *  @param test Test for a simple tests; -1 for a boolean "condition" parameter.
     */
    public static boolean eval(Command command, int test, CommandContext context)
            throws Exception
    {
        boolean condition = false;

        // Any non-null "not" value inverts the result, including the empty value produced by a
        // bare [not].
        String    not = command.getString("not", context);

        // get a boolean variable condition
        if (test == -1)
            condition = command.getBoolean("condition", context).booleanValue();
        else
        // get "is defined" condition
        if (test == 5)
        {
            // "defined" means var resolves to a non-null value in the context.
            Object value = command.get("var", context);
            condition = (value != null) ? true : false;
        }
        else
        // get "is instance of" condition
        if (test == 6)
        {
            Object var = command.get("var", context);
            Object value = command.get("value", context);

            Class clazz = null;
            // The value may be a Class object or a class name. For example, value
            // "java.lang.String" with var "abc" is true.
            if (value instanceof Class)
                clazz = (Class)value;
            else
            {
                try
                {
                    clazz = Class.forName(String.valueOf(value));
                }
                catch (LinkageError e)
                {
                    throw new CommandException("value", command, "unable to link the class: "+value, e);
                }
                catch (Exception e)
                {
                    throw new CommandException("value", command, "invalid class: "+value, e);
                }
            }

            // isInstance returns false for a null var, so a null variable never passes this test.
            condition = clazz.isInstance(var);
        }
        else
        // get "same" condition
        if (test == 7)
        {
            Object var = command.get("var", context);
            Object value = command.get("value", context);

            // "same" uses equals with no numeric conversion, so an Integer 1 and a Long 1 are not
            // the same.
            condition = (var == null) ? (value == null) : var.equals(value);
        }
        else
        {
            Object var   = command.get("var", context);
            Object value = command.get("value", context);

            // If either side is a Number, both sides become doubles, and a non-Number side is
            // parsed from its string form. For example, var 3 and value "2.5" with test 2
            // (greater) gives true. A side that cannot be parsed raises an error naming that
            // parameter.
            if (var instanceof Number || value instanceof Number)
            {
                double vard, vald;

                if (var instanceof Number)
                {
                    vard = ((Number)var).doubleValue();
                    if (value instanceof Number)
                        vald = ((Number)value).doubleValue();
                    else
                        try
                        {
                            vald = Double.parseDouble(String.valueOf(value));
                        }
                            catch (NumberFormatException e)
                        {
                            throw new CommandException("value", command, "unable to parse double value: "+value, e);
                        }
                }
                else
                {
                    try
                    {
                        vard = Double.parseDouble(String.valueOf(var));
                    }
                    catch (NumberFormatException e)
                    {
                        throw new CommandException("var", command, "unable to parse double variable: "+var, e);
                    }
                    vald = ((Number)value).doubleValue();
                }

                // Codes outside 0 to 4 match no case here and leave the condition false.
                switch (test)
                {
                    case 0:
                        condition = vard == vald;
                        break;

                    case 1:
                        condition = vard < vald;
                        break;

                    case 2:
                        condition = vard > vald;
                        break;

                    case 3:
                        condition = vard <= vald;
                        break;

                    case 4:
                        condition = vard >= vald;
                        break;
                }
            }
            else
            if (var instanceof String || value instanceof String)
            {
                // Strings compare lexicographically, so "10" is less than "9". A null side becomes
                // the text "null".
                String vars = String.valueOf(var);
                String vals = String.valueOf(value);

                switch (test)
                {
                    case 0:
                        condition = vars.equals(vals);
                        break;

                    case 1:
                        condition = vars.compareTo(vals) < 0;
                        break;

                    case 2:
                        condition = vars.compareTo(vals) > 0;
                        break;

                    case 3:
                        condition = vars.compareTo(vals) <= 0;
                        break;

                    case 4:
                        condition = vars.compareTo(vals) >= 0;
                        break;
                }
            }
            else
            if (var instanceof Comparable && value instanceof Comparable)
            {
                // Here both sides are Comparable: equality uses equals and ordering uses
                // compareTo.
                switch (test)
                {
                    case 0:
                        condition = var.equals(value);
                        break;

                    case 1:
                        condition = ((Comparable)var).compareTo((Comparable)value) < 0;
                        break;

                    case 2:
                        condition = ((Comparable)var).compareTo((Comparable)value) > 0;
                        break;

                    case 3:
                        condition = ((Comparable)var).compareTo((Comparable)value) <= 0;
                        break;

                    case 4:
                        condition = ((Comparable)var).compareTo((Comparable)value) >= 0;
                        break;

                    default:
                        condition = false;
                }
            }
            else
            {
                // With no ordering available, less and greater are false, while less-equal and
                // greater-equal reduce to equality.
                switch (test)
                {
                    case 0:
                        condition = (var == null) ? (value == null) : var.equals(value);
                        break;

                    case 1:
                        condition = false;
                        break;

                    case 2:
                        condition = false;
                        break;

                    case 3:
                        condition = (var == null) ? (value == null) : var.equals(value);
                        break;

                    case 4:
                        condition = (var == null) ? (value == null) : var.equals(value);
                        break;

                    default:
                        condition = false;
                }
            }
        }

        // Applied after every branch, so "not" also inverts the defined, instanceof and same
        // tests.
        if (not != null)
            condition = !condition;

        return condition;
    }
}
