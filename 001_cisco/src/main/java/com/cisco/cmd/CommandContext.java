package com.cisco.cmd;

import java.util.HashMap;
import java.util.Map;

/**
 * The variables and keywords of a script run, by name. The parser stores the "define" keywords in
 * it and the commands their "%name%" variables.
 */
public class CommandContext
{
    private final Map values = new HashMap();

    public CommandContext()
    {
    }

    public Object get( String name )
    {
        return values.get( name );
    }

    public void put( String name, Object value )
    {
        values.put( name, value );
    }

}
