/*
 * Stores a value from the command context under this command's name, converting it first when the
 * subcommand names a type. The raw value comes from get, and the typed getters re-read the same
 * "value" attribute; for example, subcommand "integer" stores getInt(...).intValue().
 */
package com.cisco.cmd;

/**
 * This class represents the <code>set</code> command.
 * 
 * @see Command 
 */
class SetCommand extends CoreCommand {

    /**
     * Contents of the {@link Command#name name} attribute.
     */
    final String name;

    /**
     * Sole constructor.
     */
    SetCommand(Command command, String name) {
        super(command);
        this.name = name;
    }

    public void run(CommandInterpretor interp, CommandContext ctx) throws Exception {
        String type = command.subcmd;
        Object value = get("value", ctx);
        // The literal text "null" counts as no value, so the final else branch stores null under
        // name.
        if(value != null && value.equals("null")) value = null;
        if(value != null) {
            // With no subcommand the raw value is stored as is, while a subcommand that matches
            // none of the listed types stores nothing at all.
            if(type == null)
                ctx.put(name, value);
            else if("boolean".equals(type))
                ctx.put(name, getBoolean("value", ctx).booleanValue());
            else if("character".equals(type))
                ctx.put(name, getChar("value", ctx));
            else if("byte".equals(type))
                ctx.put(name, new Byte(getByte("value", ctx).byteValue()));
            else if("short".equals(type))
                ctx.put(name, getShort("value", ctx).shortValue());
            else if("integer".equals(type))
                ctx.put(name, getInt("value", ctx).intValue());
            else if("long".equals(type))
                ctx.put(name, getLong("value", ctx).longValue());
            else if("biginteger".equals(type))
                ctx.put(name, getBigInteger("value", ctx));
            else if("float".equals(type))
                ctx.put(name, getFloat("value", ctx).floatValue());
            else if("double".equals(type))
                ctx.put(name, getDouble("value", ctx).doubleValue());
            else if("bigdecimal".equals(type))
                ctx.put(name, getBigDecimal("value", ctx));
            else if("string".equals(type))
                ctx.put(name, String.valueOf(value));
        }
        else
            ctx.put(name, value);
    }
}
