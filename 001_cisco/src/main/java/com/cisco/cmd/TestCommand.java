package com.cisco.cmd;

/**
 * This class is the base for {@link IfCommand} and {@link WhileCommand}.
 *
 * @see Command
 */
abstract class TestCommand extends BlockCoreCommand {

    /**
     * The test condition to check before executing the command block.
     */
    final int test;

    /**
     * Creates a new command with no condition to check before executing
     * the block.
     */
    TestCommand(Command command) throws CommandException {
        // -1 stands for "no test condition", for subclasses that have no conditional test.
        this(command, -1);
    }

    /**
     * Creates a new command with the specified test condition.
     */
    TestCommand(Command command, int test) throws CommandException {
        super(command);
        this.test = test;
    }

    /**
     * Allows subclasses to execute the command block directly. Subclasses
     * can call this method when conditions for running the command block
     * have been met.
     */
    protected final void runSuper(CommandInterpretor interp, CommandContext ctx) throws Exception {
        // This calls the block runner directly, bypassing any run override in a subclass, so a
        // subclass can run its block after its own check.
        super.run(interp, ctx);
    }
}
