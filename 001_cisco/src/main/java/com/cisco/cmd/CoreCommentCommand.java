/*
 * Renders a script comment as its script-line text, then the "string" parameter when it can be
 * read, then the resolved "var" value if that parameter is present; running it does nothing.
 */
package com.cisco.cmd;

/**
 *  Script comment, optionally followed by a variable value.
 * @hidden
 */
class CoreCommentCommand extends CoreCommand
{
    CoreCommentCommand(Command command)
    {
        super(command);
    }

    @Override
    String toString(CommandContext context)
    {
        StringBuffer buf = new StringBuffer();
        String       s   = null;

        toScriptLineString(buf);

        try
        {
            s = getString("string", context);
        }
        catch (CommandException e) {}

        if (s != null)
            buf.append(s);
        // A var that resolves to null is appended as the text "null".
        if (containsKey("var"))
            buf.append(get("var", context));

        return buf.toString();
    }

    /**
     *  Execute the command.
     */
    @Override
    public void run(CommandInterpretor interpretor, CommandContext context)
            throws Exception
    {
    }
}
