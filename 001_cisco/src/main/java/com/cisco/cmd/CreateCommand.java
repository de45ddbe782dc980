/*
 * When run, builds an object of the kind named by the sub-command from its parameters and stores
 * it in the context under the variable name fixed at parse time.
 */
package com.cisco.cmd;

import com.cisco.io.ReaderInputStream;
import com.cisco.text.LocaleFormat;
import com.cisco.util.Currency;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.StringReader;
import java.net.URL;
import java.util.Locale;

/**
 * @hidden
 */
class CreateCommand extends CoreCommand
{
    /**
     * The context key that receives the created object; the parser ensures it is non-null.
     */
    final String name;

    CreateCommand(Command command, String name)
    {
        super(command);

        this.name = name;
    }

    @Override
    public void run(CommandInterpretor interpretor, CommandContext context)
            throws Exception
    {
        // The parser constructs CreateCommand only for these six sub-commands, so one of the
        // branches below always matches.
        String Type = command.subcmd;

        if ("File".equals(Type))
        {
            // The parameter values are resolved against the run-time context, not the parse-time
            // one.
            context.put(name, new File(getString("file", context)));
        }
        else
        if ("URL".equals(Type))
        {
            context.put(name, new URL(getString("url", context)));
        }
        else
        // File ("file") or string ("text") source
        if ("Reader".equals(Type))
        {
            String file = getString("file", context);
            // file takes precedence over text. A file is opened when the command runs, so a
            // missing file raises an exception from run.
            if (file == null)
                context.put(name, new StringReader(getString("text", context)));
            else
            {
                context.put(name, new BufferedReader(new FileReader(file)));
            }
        }
        else
        // File ("file") or string ("text") source
        if ("InputStream".equals(Type))
        {
            String file = getString("file", context);
            if (file == null)
            {
                // Text is wrapped by ReaderInputStream so that a string can serve as a byte
                // stream.
                context.put(name, new ReaderInputStream(new StringReader(getString("text", context))));
            }
            else
            {
                context.put(name, new BufferedInputStream(new FileInputStream(file)));
            }
        }
        else
        // From text specification
        if ("Locale".equals(Type))
        {
            String locale = getString("locale", context);
            // Without a locale parameter the default locale is stored; otherwise the text is
            // parsed by LocaleFormat.parseLocale.
            if (locale == null)
                context.put(name, Locale.getDefault());
            else
                context.put(name, LocaleFormat.parseLocale(locale));
        }
        else
        // From text specification
        if ("Currency".equals(Type))
        {
            String c = getString("currency", context);
            // Without a currency parameter Currency.getDefault() is stored; otherwise the code
            // string goes to the Currency constructor.
            if (c == null)
                context.put(name, Currency.getDefault());
            else
                context.put(name, new Currency(c));
        }
    }
}
