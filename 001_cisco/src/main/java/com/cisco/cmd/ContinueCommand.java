package com.cisco.cmd;

/**
 * This command continues with the next iteration of an enclosing loop. The command has an optional
 * parameter ("label"=&lt;label-name&gt;) which identifies the label name of a labeled enclosing loop.
 * <pre>
 *    &lt;continue label=&lt;label-name&gt;&gt;
 * </pre>
 */
class ContinueCommand extends CoreCommand
{
    private final String label;

    ContinueCommand(Command command)
    {
        super(command);
        // The label is null when not given.
        this.label   = command.getString("label");
    }

    /**
     *  Execute the command.
     */
    @Override
    public void run(CommandInterpretor interpretor, CommandContext context)
            throws Exception
    {
        // Control leaves by exception; run never returns normally.
        throw new ContinueException(this, label);
    }
}
