/*
 * Reads a script file one logical line at a time and turns each line into a Command that is kept
 * in a list for later execution. Continuation lines are joined, and blank lines and '#' lines are
 * skipped. Each remaining line is split into a command name, an optional sub-command and a
 * bracketed parameter map, with @name@ values filled in from the keyword context. The built-in
 * create method is tried first, and the factory is asked only when it returns null. A stack of
 * open BlockCommands decides whether a new command goes into the innermost block or into the
 * top-level list. Because define writes to the shared context while parsing, later lines of the
 * same script see keywords defined on earlier lines.
 */
package com.cisco.cmd;

import com.cisco.io.IndentingPrintWriter;
import com.cisco.util.Collections;

import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 *  Command script parsing engine. Parse the following script into an internal command stack for
 * interpretation when the script is executed.
 *
 *  The script is in multiple lines with each line representing a command. Empty lines or lines
 * starting with a '#' are skipped. The command line has the following syntax:
 *
 *  <pre>
 *   &lt;command&gt; &lt;whitespace&gt; [&lt;sub-command&gt;] [&lt;param-list&gt;]
 *  </pre>
 *
 * The parameter list is always enclosed in square brackets. Each parameter definition has the
 * following format:
 *
 *  <pre>
 *    &lt;parameter-name&gt; [= &lt;parameter-value&gt;]
 *  </pre>
 *
 * The parameter name is converted to lower case letters. Any leading and trailing spaces are
 * stripped from the parameter value, making it easier to format it.
 *
 *  The parser uses long lines by using a line continuation character as a last character in a line
 * (even possibly splitting the line on any character, such as in the middle of a word).
 *
 *  A parameter value of the form <pre>"@name@"</pre> is replaced with the current value of a
 * keyword <pre>"name"</pre>, or with an empty string if the keyword is not defined.
 *
 * @hidden
 */
public class CommandParser
{
    /** Line continuation character. */
    public static final String       CONT_CHAR         = "\\";

    /** Opening and closing brackets around all parameters. */
    public static final char         OPEN_CHAR         = '[';

    /**
     * readScript finds this with lastIndexOf, so a ']' inside a parameter value is allowed as long
     * as the last ']' on the line closes the list.
     */
    public static final char         CLOSE_CHAR        = ']';

    /** Comment character. */
    public static final char         COMMENT_CHAR      = '#';

    /** Parameter value character. */
    public static final char         PARM_VALUE_CHAR   = '=';

    public static final char         PARM_FVALUE_CHAR  = ':';

    /** Parm separator character. */
    public static final char         PARM_SEPARATOR_CHAR = ',';

    /** Parsed commands. */
    final LinkedList                 commands;

    /** Script parsed for the commands. */
    private final String             script;

    /**
     * Asked only for lines that create does not recognize. The constructor replaces a null factory
     * with one that returns null, so that case ends in an "unknown command" error.
     */
    private final CommandFactory     factory;

    /** Keyword context. */
    private final CommandContext     context;

    /**
     * Parse all the command parameters.
     */
    private static Map parseParms(String script, String oline, int linenum, String cmd,
                                  String subcmd, String line, int start, int end,
                                  CommandContext context)
            throws CommandException
    {
        // Takes the text strictly between the first '[' and the last ']', trimmed; the caller
        // passes these bounds from readScript.
        final String parms = line.substring(start, end).trim();

        ParmsTokenizer parser = new ParmsTokenizer(script, oline, linenum, parms);
        // Fields are keyed by their lower-cased name. If a name appears twice, put keeps the last
        // value.
        Map map = new HashMap(12);

        while (parser.hasMoreTokens())
        {
            String fldValue = parser.nextToken();
            // Only the first '=' splits the token, so "a = b=c" gives field "a" and value "b=c".
            int eqIdx = fldValue.indexOf(PARM_VALUE_CHAR);
            String field = null;
            String value = null;
            // A bare name with no '=' is stored with an empty value. A flag such as "not" is
            // therefore present in the map and reads as non-null.
            if (eqIdx == -1)
            {
                field = fldValue;
                value = "";
            }
            else
            {
                field = fldValue.substring(0, eqIdx);
                value = fldValue.substring(eqIdx + 1).trim();
            }
            // Only the name is lower-cased; the value keeps its case, and it was already trimmed
            // when '=' was present.
            field = field.trim().toLowerCase();

            // The value must be at least two characters and start and end with '@', so a lone "@"
            // stays literal. For example, "@home@" looks up the key "home".
            if (value != null && value.length() > 1 && value.startsWith("@") && value.endsWith("@"))
            {
                // don't replace the keyword value for its actual definition
                if (!"keyword".equals(field) || !cmd.equals("define") || subcmd != null)
                {
                    // The keyword parameter of a plain define with no sub-command is left as
                    // written. Every other "@...@" value is replaced here at parse time.
                    String key = value.substring(1, value.length() - 1);
                    Object val = (context == null) ? null : context.get(key);
                    // A missing context or an undefined key gives an empty string. A non-string
                    // keyword value is stored as its toString text.
                    value = (val == null) ? "" : val.toString();
                }
            }
            map.put(field, value);
        }

        return map;
    }

    /**
     * Prints each Command and recurses into the children of a BlockCommand one indent level
     * deeper. The finally block restores the indent even if printing throws. Entries that are not
     * Commands are skipped.
     */
    private static final void list(IndentingPrintWriter out, LinkedList commands)
    {
        for(Iterator i=commands.iterator();i.hasNext();)
        {
            Object o = i.next();
            if (o instanceof Command)
            {
                out.println(((Command)o).toString0(null));
                if (o instanceof BlockCommand)
                {
                    try
                    {
                        out.increaseIndent();
                        list(out, ((BlockCommand)o).commands);
                    }
                    finally
                    {
                        out.decreaseIndent();
                    }
                }
            }
        }
    }

    // internal use only
    protected CommandParser()
    {
        // Always throws, so a subclass must chain to one of the constructors that parse a script.
        throw new IllegalStateException("invalid constructor");
    }

    /**
     *  Parses the supplied command script and creates the internal stack of commands required to
     * execute it.
     */
    public CommandParser(String script)
            throws CommandException
    {
        // Each convenience overload passes null for the factory and/or context, and the main
        // constructor then supplies defaults.
        this(script, null, null);
    }

    public CommandParser(String script, CommandFactory factory)
            throws CommandException
    {
        this(script, factory, null);
    }

    /**
     *  Parse the supplied command script and create the stack of internal commands.
     *
     *  @param script Script file name.
     */
    public CommandParser(String script, CommandContext context)
            throws CommandException
    {
        this(script, null, context);
    }

    /**
     *  Parse the supplied command script and create the stack of internal commands.
     *
     *  @param script Script file name.
     */
    public CommandParser(String script, CommandFactory factory, CommandContext context) throws CommandException
    {
        // The script is a file name opened by readScript; null is rejected before any field is
        // set.
        if (script == null)
            throw new IllegalArgumentException("invalid null script name");

        // The default factory returns null for every line, so any name create does not handle
        // becomes an "unknown command" error.
        if (factory == null) factory = new CommandFactory() {
            @Override
            public Command create(Command command) throws CommandException {
                return null;
            }
        };

        // These fields must be set before readScript runs, because readScript and create read
        // factory and context during parsing.
        this.script = script;
        this.factory = factory;

        // This one context is used for @name@ substitution, is updated by define, and is stored on
        // every parsed command.
        this.context = (context != null) ? context : new CommandContext();
        this.commands = readScript(script);
    }

    /**
     * Maps built-in command names to their Command classes after checking the sub-command and the
     * required parameters. It returns null for names it does not know, and for create or java
     * forms it does not handle, so readScript can fall back to the factory. The define command has
     * its effect here and returns Command.NULL.
     */
    private Command create(Command command, CommandContext context)
            throws CommandException
    {
        String cmd          = command.cmd;
        String subcmd       = command.subcmd;

        // execute a separate command script (used to allow executing multiple script
        // files from the same master script)
        if (cmd.equals("invoke"))
        {
            // Built-in commands other than create, set, get, inc, dec and java reject any
            // sub-command with this same error.
            if (subcmd != null)
                throw new CommandException(cmd, null, command.script, command.line, command.num, "unexpected sub-command '"+subcmd+"'");

            String s = command.getString("script");
            if (s == null)
                throw new CommandException("script", command, "missing invoke script");

            // When the script parameter is a variable name, the InvokeCommand receives this parser
            // instead of a parsed list. Otherwise the named file is parsed now by readScript, so
            // errors in it are reported while the master script is parsed.
            if (command.isVariableName("script"))
                return new InvokeCommand(command, this);

            return new InvokeCommand(command, readScript(s));
        }

        if (cmd.equals("exit"))
        {
            if (subcmd != null)
                throw new CommandException(cmd, null, command.script, command.line, command.num, "unexpected sub-command '"+subcmd+"'");

            // Both exit parameters are optional and are passed through as strings, possibly null.
            return new ExitCommand(command,
                                   command.getString("exception"),
                                   command.getString("string"));
        }

        if (cmd.equals("define"))
        {
            if (subcmd != null)
                throw new CommandException(cmd, null, command.script, command.line, command.num, "unexpected sub-command '"+subcmd+"'");

            // define does its work at parse time: it stores the value in the context and yields
            // Command.NULL instead of a runnable command.
            String name = command.getKeywordName("keyword");
            if (name == null)
                throw new CommandException("keyword", command, "missing keyword name");

            String value = command.getString("value");
            // The literal text "null" stores a null value rather than the four-character string.
            if ("null".equals(value)) value = null;

            // Lines parsed after this one see the new value in their @name@ substitutions, because
            // parseParms runs for each line after the previous line's create.
            context.put(name, value);
            return Command.NULL;
        }

        if (cmd.equals("is") || cmd.equals("if") ||
            cmd.equals("while") || cmd.equals("dowhile"))
        {
            if (subcmd != null)
                throw new CommandException(cmd, null, command.script, command.line, command.num, "unexpected sub-command '"+subcmd+"'");

            // A condition is given either as a "condition" parameter or as a var/test/value
            // triple; a "condition" parameter takes precedence.
            boolean var         = command.containsKey("var");
            String  ts          = command.getString("test");
            boolean value       = command.containsKey("value");

            if (!command.containsKey("condition"))
            {
                // When none of var, test or value is present, the error is reported as a missing
                // condition rather than as one of the specific missing parameters below.
                if (!var && ts == null && !value)
                    throw new CommandException("condition", command, "missing condition");

                // make a condition, parsing the parameters into the condition test

                int test;

                if (!var)
                    throw new CommandException("var", command, "missing variable");

                if (ts == null)
                    throw new CommandException("test", command, "missing test operator");

                // The "defined" operator needs only var; every other operator also requires a
                // value parameter.
                if (ts.equals("defined"))
                    command.getVariableName("var");
                else
                // the "defined" operator does not require a value
                if (!value)
                    throw new CommandException("value", command, "missing value");

                // These codes are the ones Condition.eval tests for. For example,
                // "test=less-equal" gives 3, and "test=defined" gives 5.
                if (ts.equals("equal"))
                    test = 0;
                else
                if (ts.equals("less"))
                    test = 1;
                else
                if (ts.equals("greater"))
                    test = 2;
                else
                if (ts.equals("less-equal"))
                    test = 3;
                else
                if (ts.equals("greater-equal"))
                    test = 4;
                else
                if (ts.equals("defined"))
                    test = 5;
                else
                if (ts.equals("instanceof"))
                    test = 6;
                else
                if (ts.equals("same"))
                    test = 7;
                else
                    throw new CommandException("test", command, "unknown test operator: "+ts);

                // The same operator code goes to whichever of the four conditional commands was
                // named.
                if (cmd.equals("is"))
                    return new IsCommand(command, test);

                if (cmd.equals("if"))
                    return new IfCommand(command, test);

                if (cmd.equals("while"))
                    return new WhileCommand(command, test);

                if (cmd.equals("dowhile"))
                    return new DoWhileCommand(command, test);
            }
            else
            {
                // make up a condition

                if (cmd.equals("is"))
                    return new IsCommand(command);

                if (cmd.equals("if"))
                    return new IfCommand(command);

                if (cmd.equals("while"))
                    return new WhileCommand(command);

                if (cmd.equals("dowhile"))
                    return new DoWhileCommand(command);
            }
        }

        if (cmd.equals("continue"))
        {
            if (subcmd != null)
                throw new CommandException(cmd, null, command.script, command.line, command.num, "unexpected sub-command '"+subcmd+"'");

            return new ContinueCommand(command);
        }

        if (cmd.equals("break"))
        {
            if (subcmd != null)
                throw new CommandException(cmd, null, command.script, command.line, command.num, "unexpected sub-command '"+subcmd+"'");

            return new BreakCommand(command);
        }

        if (cmd.equals("comment"))
        {
            if (subcmd != null)
                throw new CommandException(cmd, null, command.script, command.line, command.num, "unexpected sub-command '"+subcmd+"'");

            return new CoreCommentCommand(command);
        }

        if (cmd.equals("doall"))
        {
            if (subcmd != null)
                throw new CommandException(cmd, null, command.script, command.line, command.num, "unexpected sub-command '"+subcmd+"'");

            return new DoAllCommand(command);
        }

        if (cmd.equals("waitall"))
        {
            if (subcmd != null)
                throw new CommandException(cmd, null, command.script, command.line, command.num, "unexpected sub-command '"+subcmd+"'");

            return new WaitAllCommand(command);
        }

        if (cmd.equals("switch"))
        {
            if (subcmd != null)
                throw new CommandException(cmd, null, command.script, command.line, command.num, "unexpected sub-command '"+subcmd+"'");

            // switch needs only var at parse time; its other parameters are read by SwitchCommand.
            if (!command.containsKey("var"))
                throw new CommandException("var", command, "missing variable");

            return new SwitchCommand(command);
        }

        if (cmd.equals("create"))
        {
            // Unlike most built-ins, create must have a sub-command; it names the kind of object
            // to build.
            if (subcmd == null)
                throw new CommandException(cmd, null, command.script, command.line, command.num, "missing sub-command");

            // File needs file and URL needs url; Reader and InputStream accept either file or
            // text; Locale and Currency need neither. Any other sub-command returns null so the
            // factory can handle it.
            if ("File".equals(subcmd))
            {
                if (!command.containsKey("file"))
                    throw new CommandException("file", command, "missing filename");
            }
            else
            if ("URL".equals(subcmd))
            {
                if (!command.containsKey("url"))
                    throw new CommandException("url", command, "missing URL string");
            }
            else
            // File ("file") or string ("text") source
            if ("Reader".equals(subcmd))
            {
                if (!command.containsKey("file") && !command.containsKey("text"))
                    throw new CommandException("file", command, "missing filename");
            }
            else
            // File ("file") or string ("text") source
            if ("InputStream".equals(subcmd))
            {
                if (!command.containsKey("file") && !command.containsKey("text"))
                    throw new CommandException("file", command, "missing filename");
            }
            else
            // From text specification
            if ("Locale".equals(subcmd) || "Currency".equals(subcmd))
            {
            }
            else
                return null;

            // Every create form needs var, the context key under which CreateCommand stores the
            // object it builds.
            String var = command.getVariableName("var");
            if (var == null)
                throw new CommandException("var", command, "missing variable");

            return new CreateCommand(command, var);
        }

        if (cmd.equals("set"))
        {
            // No sub-command or one of the listed type names is accepted. Any other sub-command is
            // an error here rather than being passed to the factory.
            if (subcmd == null || subcmd.equals("boolean") ||
                                  subcmd.equals("character") ||
                                  subcmd.equals("byte") ||
                                  subcmd.equals("short") ||
                                  subcmd.equals("integer") ||
                                  subcmd.equals("long") ||
                                  subcmd.equals("biginteger") ||
                                  subcmd.equals("float") ||
                                  subcmd.equals("double") ||
                                  subcmd.equals("bigdecimal") ||
                                  subcmd.equals("string")
                                  )
            {
            }
            else
                throw new CommandException(cmd, null, command.script, command.line, command.num, "unknown sub-command '"+subcmd+"'");

            // set requires both value and var.
            if (!command.containsKey("value"))
                throw new CommandException("value", command, "missing value");

            String var = command.getVariableName("var");
            if (var == null)
                throw new CommandException("var", command, "missing variable");

            return new SetCommand(command, var);
        }

        if (cmd.equals("get"))
        {
            // get accepts the same sub-commands as set and also requires value and var.
            if (subcmd == null || subcmd.equals("boolean") ||
                                  subcmd.equals("character") ||
                                  subcmd.equals("byte") ||
                                  subcmd.equals("short") ||
                                  subcmd.equals("integer") ||
                                  subcmd.equals("long") ||
                                  subcmd.equals("biginteger") ||
                                  subcmd.equals("float") ||
                                  subcmd.equals("double") ||
                                  subcmd.equals("bigdecimal") ||
                                  subcmd.equals("string")
                                  )
            {
            }
            else
                throw new CommandException(cmd, null, command.script, command.line, command.num, "unknown sub-command '"+subcmd+"'");

            if (!command.containsKey("value"))
                throw new CommandException("value", command, "missing value");

            String var = command.getVariableName("var");
            if (var == null)
                throw new CommandException("var", command, "missing variable");

            return new GetCommand(command, var);
        }

        if (cmd.equals("inc"))
        {
            // inc and dec accept only the integer sub-command and require var.
            if (subcmd == null)
                throw new CommandException(cmd, null, command.script, command.line, command.num, "missing sub-command");
            else
            if (!subcmd.equals("integer"))
                throw new CommandException(cmd, null, command.script, command.line, command.num, "unknown sub-command '"+subcmd+"'");

            String var = command.getVariableName("var");
            if (var == null)
                throw new CommandException("var", command, "missing variable");

            return new IncCommand(command, var);
        }

        if (cmd.equals("dec"))
        {
            if (subcmd == null)
                throw new CommandException(cmd, null, command.script, command.line, command.num, "missing sub-command");
            else
            if (!subcmd.equals("integer"))
                throw new CommandException(cmd, null, command.script, command.line, command.num, "unknown sub-command '"+subcmd+"'");

            String var = command.getVariableName("var");
            if (var == null)
                throw new CommandException("var", command, "missing variable");

            return new DecCommand(command, var);
        }

        if (cmd.equals("java"))
        {
            if (subcmd == null)
                throw new CommandException(cmd, null, command.script, command.line, command.num, "missing sub-command");
            else
            if (!subcmd.equals("new") && !subcmd.equals("method"))
                throw new CommandException(cmd, null, command.script, command.line, command.num, "unknown sub-command '"+subcmd+"'");

            // var is required only for "java new". For "java method" it may be null and is passed
            // on unchanged.
            String var = command.getVariableName("var");

            if (subcmd.equals("new"))
            {
                if (var == null)
                    throw new CommandException("var", command, "missing variable");

                return new JavaCtorCommand(command, var);
            }
            else
            if (subcmd.equals("method"))
                return new JavaMethodCommand(command, var);
        }

        // Unrecognized command names fall through to here, and readScript then asks the factory.
        return null;
    }

    /**
     *  Read and parse the supplied script and create the internal stack of commands.
     */
    LinkedList readScript(String script)
            throws CommandException
    {
        // Holds only top-level commands; commands nested inside a block are stored in that
        // BlockCommand instead.
        final LinkedList commands = new LinkedList();

        // Stays null if opening fails, so the finally block closes only a reader that was actually
        // opened.
        LineNumberReader reader = null;

        try
        {
            try
            {
                reader = new LineNumberReader(new FileReader(script));
            }
            catch (IOException e)
            {
                throw new CommandException(script, "unable to open script", e);
            }

            // Stack of open BlockCommands with the innermost first; each readScript call,
            // including a nested invoke, has its own stack.
            LinkedList blocks = new LinkedList();

            String oline = null;
            String line  = null;
            // Each pass of the outer loop builds one command. The inner loop returns the finished
            // list at end of file.
            for(;;)
            {
                oline = null;
                line  = null;

                for(;;)
                {
                    try
                    {
                        oline = reader.readLine();
                    }
                    catch (IOException e)
                    {
                        throw new CommandException(script, reader.getLineNumber(), "unable to read next script line", e);
                    }
                    if (oline == null)
                        return commands;

                    // reads multiple physical lines that end with a line continuation
                    // character
                    while (oline.endsWith(CONT_CHAR))
                    {
                        // The trailing backslash is dropped and the next physical line is appended
                        // with no separator, so "ab\" followed by "cd" gives "abcd".
                        String nline = null;

                        try
                        {
                            nline = reader.readLine();
                        }
                        catch (IOException e)
                        {
                            throw new CommandException(script, reader.getLineNumber(), "unable to read next script line", e);
                        }

                        if (nline == null)
                        {
                            // If the file ends right after a continuation, the backslash is kept
                            // and a newline is appended before leaving the loop.
                            oline = oline+'\n';
                            break;
                        }

                        // discard the continuation character
                        oline = oline.substring(0, oline.length()-1)+nline;
                    }

                    // oline keeps the untrimmed text for error messages and for Command.line,
                    // while line is the trimmed text that gets parsed.
                    line = oline.trim();

                    // skip empty lines and comments
                    if (line.length() == 0 ||
                        line.charAt(0) == COMMENT_CHAR)
                    {
                        continue;
                    }

                    break;
                }

                // The first space ends the command name. For "set integer [var=i, value=1]",
                // subIndex is 3 and openIndex is 12, giving cmd "set" and subcmd "integer".
                int subIndex  = line.indexOf(' ');
                int openIndex = line.indexOf(OPEN_CHAR);
                // The line is rejected if it has no '[', if the last ']' comes before the first
                // '[', or if it has no space or the first space falls after the '['. For example,
                // "exit[]" fails because it has no space.
                int closeIndex = line.lastIndexOf(CLOSE_CHAR);

                // make sure the command is in the correct format

                if (openIndex == -1 || closeIndex < openIndex || subIndex == -1 || subIndex > openIndex)
                    throw new CommandException(script, oline, reader.getLineNumber(), "invalid command format");

                String cmd    = line.substring(0, subIndex);
                String subcmd = line.substring(subIndex+1, openIndex).trim();
                // substring never returns null, so an empty sub-command is turned into null; the
                // checks in create rely on that.
                if (subcmd != null && subcmd.length() == 0) subcmd = null;

                // Substitution happens here, before create runs for this line, so it uses the
                // context as it stands after all earlier lines.
                Map parms = parseParms(script,
                                       oline,reader.getLineNumber(), cmd, subcmd,
                                       line, openIndex+1, closeIndex, context);

                // A placeholder that carries this line's parsed fields. create and the factory
                // build the real command from it.
                Command dummy = new Command()
                {
                    @Override
                    public void run(CommandInterpretor interpretor, CommandContext context) throws CommandException {}
                };
                dummy.script = script;
                dummy.line   = oline;
                dummy.num    = reader.getLineNumber();
                dummy.cmd    = cmd;
                dummy.subcmd = subcmd;

                dummy.parms  = Collections.unmodifiableMap(parms);
                dummy.context = context;

                // check the 'exception' parameter - a valid class name unless it starts
                // with a '%'
                String es = (String)(parms.get("exception"));
                // Unless the exception parameter is empty or starts with '%', its class must load
                // now. A LinkageError and any other failure, such as ClassNotFoundException, are
                // reported with different messages.
                if (es != null && es.length() > 0 && !es.startsWith("%"))
                {
                    try
                    {
                        Class.forName(es);
                    }
                    catch (LinkageError e)
                    {
                        throw new CommandException("exception", dummy, "unable to link the exception class: "+es, e);
                    }
                    catch (Exception e)
                    {
                        throw new CommandException("exception", dummy, "invalid exception class: "+es, e);
                    }
                }

                Command c;

                // Built-in commands are tried first; the factory is consulted only when create
                // returns null.
                if ((c = create(dummy, context)) == null)
                {
                    c = factory.create(dummy);
                    if (c == null)
                        throw new CommandException(dummy, "unknown command");
                    else
                    if (c != Command.NULL)
                    {
                        c.script = script;
                        c.line   = oline;
                        c.num    = reader.getLineNumber();
                        c.cmd    = cmd;
                        c.subcmd = subcmd;
                        c.parms  = dummy.parms;
                        c.context = dummy.context;
                    }
                }

                // When a block is open, the command, including Command.NULL, is offered to the
                // innermost block. If addLast returns true, that block is closed and popped. At
                // top level, Command.NULL is dropped.
                if (!blocks.isEmpty())
                {
                    BlockCommand block = (BlockCommand)(blocks.getFirst());
                    if (block.addLast(c))
                        blocks.removeFirst();
                }
                else
                if (c != Command.NULL)
                    commands.addLast(c);

                // A block is pushed only after it has been added to its parent, so its own line
                // belongs to the enclosing level and the lines after it go inside it.
                if (c instanceof BlockCommand)
                    blocks.addFirst(c);
            }
        }
        finally
        {
            // Runs on every exit, including the normal return at end of file; errors while closing
            // are ignored.
            if (reader != null)
                try { reader.close(); } catch (IOException e) {}
        }
    }

    /**
     *  Return the script name.
     */
    public final String getScript()
    {
        return script;
    }

    /**
     * Wraps the stream in an auto-flushing PrintWriter with a two-space indent, then prints the
     * command tree.
     */
    public final void list(PrintStream out)
    {
        out.println("## Command parser");
        out.println("## Script: "+script);

        list(new IndentingPrintWriter(new PrintWriter(out, true), "  "), commands);
    }

    public final void list(PrintWriter out)
    {
        out.println("## Command parser");
        out.println("## Script: "+script);

        // make sure to use (potentially) our own indenting version of the PrintWriter
        IndentingPrintWriter ipw = (out instanceof IndentingPrintWriter) ? (IndentingPrintWriter)out : new IndentingPrintWriter(out, "  ");

        // Reusing a writer that is already indenting keeps the caller's current indent level for
        // the nested listing.
        list(ipw, commands);
    }
}
