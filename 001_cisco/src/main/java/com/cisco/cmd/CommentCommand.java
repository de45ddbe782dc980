/*
 * Renders a comment as its script-line text followed by the "string" parameter when that can be
 * read; running it does nothing.
 */
package com.cisco.cmd;

/**
 *  Command line comment.
 */
public class CommentCommand extends Command
{
    @Override
    String toString(CommandContext context)
    {
        StringBuffer buf = new StringBuffer();
        String       s   = null;

        toScriptLineString(buf);

        try
        {
            // A lookup failure is ignored, so the output is just the script-line text.
            s = getString("string", context);
        }
        catch (CommandException e) {}

        if (s != null)
            buf.append(s);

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
