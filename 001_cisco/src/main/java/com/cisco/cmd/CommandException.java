/*
 * Checked exception for script errors that carries where the error happened: parameter, command
 * and subcommand, script, line number and line text. Every constructor ends in the eight-argument
 * one, which appends a suffix built from these fields to the message. The constructors that take a
 * Command copy its fields. A nested exception kept in detail is added to getMessage and to both
 * printStackTrace forms.
 */
package com.cisco.cmd;

import java.io.PrintStream;
import java.io.PrintWriter;

public class CommandException
    extends Exception
{
    /**
     * Nested cause, not passed to the superclass; reported through getMessage and printStackTrace.
     */
    public Throwable detail;
    public String    script;
    public String    line;
    /**
     * Script line number, or -1 when unknown, in which case it is left out of the message.
     */
    public int       num;
    public String    cmd;
    public String    subcmd;
    public String    parm;

    /**
     * For parm "x", cmd "set", script "a.scr" and num 4 this gives tab-indented lines "for
     * parameter: x", "of command: set", "in script: a.scr", "at line: 4"; without a parameter the
     * command line starts "for command:", and subcmd is printed only after a command.
     */
    private static String suffix( String parm, String cmd, String subcmd, String script, String line, int num ) {
        StringBuffer buf = new StringBuffer();
        boolean      started = false;
        if ( parm != null ) {
            buf.append( "\n\tfor parameter: " ).append( parm );
            started = true;
        }
        if ( cmd != null ) {
            if ( started ) {
                buf.append( "\n\tof command: " );
            }
            else {
                buf.append( "\n\tfor command: " );
                started = true;
            }
            buf.append( cmd );
            if ( subcmd != null ) {
                buf.append( " " ).append( subcmd );
            }
        }
        if ( script != null ) {
            buf.append( "\n\tin script: " ).append( script );
        }
        if ( num >= 0 ) {
            buf.append( "\n\tat line: " ).append( num );
        }
        if ( line != null ) {
            buf.append( "\n\tline: " ).append( line );
        }
        return buf.toString();
    }

    /**
     * With no message the text starts with "null", because string concatenation turns a null msg
     * into that word.
     */
    public CommandException() {
        this( null, null, null, null, null, -1, null, null );
    }

    public CommandException( String msg ) {
        this( null, null, null, null, null, -1, msg, null );
    }

    public CommandException( String msg, Throwable e ) {
        this( null, null, null, null, null, -1, msg, e );
    }

    public CommandException( String script, String msg ) {
        this( null, null, null, script, null, -1, msg, null );
    }

    public CommandException( String script, String msg, Throwable e ) {
        this( null, null, null, script, null, -1, msg, e );
    }

    public CommandException( String script, int num, String msg ) {
        this( null, null, null, script, null, num, msg, null );
    }

    public CommandException( String script, int num, String msg, Throwable e ) {
        this( null, null, null, script, null, num, msg, e );
    }

    public CommandException( String script, String line, int num, String msg ) {
        this( null, null, null, script, line, num, msg, null );
    }

    public CommandException( String script, String line, int num, String msg, Throwable e ) {
        this( null, null, null, script, line, num, msg, e );
    }

    public CommandException( String cmd, String subcmd, String script, String line, int num, String msg ) {
        this( null, cmd, subcmd, script, line, num, msg, null );
    }

    public CommandException( String cmd, String subcmd, String script, String line, int num, String msg, Throwable e ) {
        this( null, cmd, subcmd, script, line, num, msg, e );
    }

    public CommandException( String parm, String cmd, String subcmd, String script, String line, int num, String msg ) {
        this( parm, cmd, subcmd, script, line, num, msg, null );
    }

    public CommandException( String parm, String cmd, String subcmd, String script, String line, int num, String msg, Throwable e ) {
        super( msg  + suffix( parm, cmd, subcmd, script, line, num ) );
        this.script = script;
        this.line   = line;
        this.num    = num;
        this.cmd    = cmd;
        this.subcmd = subcmd;
        this.parm   = parm;
        this.detail = e;
    }

    public CommandException( Command command, String msg ) {
        this( command, msg, null );
    }

    public CommandException( Command command, String msg, Throwable e ) {
        // command must not be null, since its fields are read directly.
        this( null, command.cmd, command.subcmd, command.script, command.line, command.num, msg, e );
    }

    public CommandException( String parm, Command command, String msg ) {
        this( parm, command, msg, null );
    }

    public CommandException( String parm, Command command, String msg, Throwable e ) {
        this( parm, command.cmd, command.subcmd, command.script, command.line, command.num, msg, e );
    }

    public String getMessage() {
        if ( detail == null ) {
            return super.getMessage();
        }
        else {
            return super.getMessage() + "; nested exception is: \n\t" + detail.toString();
        }
    }

    public void printStackTrace() {
        printStackTrace( System.err );
    }

    public void printStackTrace( PrintStream ps ) {
        // Holding the stream's lock across both traces keeps the nested trace right after the
        // outer one.
        synchronized( ps ) {
            super.printStackTrace( ps );
            if ( detail != null ) {
                ps.print( "\n\tnested stack trace is: \n\t" );
                detail.printStackTrace( ps );
            }
        }
    }

    public void printStackTrace( PrintWriter pw) {
        synchronized( pw ) {
            super.printStackTrace( pw );
            if ( detail != null ) {
                pw.print( "\n\tnested stack trace is: \n\t" );
                detail.printStackTrace( pw );
            }
        }
    }

}
