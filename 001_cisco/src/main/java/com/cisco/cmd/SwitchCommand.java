package com.cisco.cmd;

/**
 * This class represents the <code>switch</code> command.
 * 
 * @see Command 
 */
class SwitchCommand extends BlockCoreCommand {
    
    /**
     * Sole constructor.
     */
    SwitchCommand(Command command) throws CommandException {
        super(command);
    }
    
    public void run(CommandInterpretor interp, CommandContext ctx) throws Exception {
        
        // get the branch conditional
        int var = getInt("var", ctx).intValue();
        // The selector must resolve to an int. It is logged before the block runs, so it shows up
        // even if the selected branch fails.
        interp.logStatus("var == " + var);
        
        // run the selected branch of the switch block
        super.run(interp, ctx, var);
    }
}
