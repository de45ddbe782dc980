/*
 * Extends the interpretor so its log is kept in memory, giving tests a way to read the log and to
 * see whether the run failed. Static helpers write a script file line by line and parse and run it
 * in one call. The log is appended and read under the same lock.
 */
package com.cisco.cmd;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Test support: writes a script into a folder, parses it and runs it through an interpretor whose
 * log is kept.
 */
class ScriptRun extends CommandInterpretor {

    /**
     * The buffer is also used as the lock for appending and reading, so a reader never sees a
     * message half written.
     */
    final StringBuffer out = new StringBuffer();

    ScriptRun(CommandParser parser) {
        super(parser);
    }

    protected void log(String msg) {
        synchronized (out) {
            out.append(msg).append('\n');
        }
    }

    String log() {
        synchronized (out) {
            return out.toString();
        }
    }

    /**
     * Failure is detected only by the interpretor's "Interpretation failure" marker text in the
     * log.
     */
    boolean failed() {
        return log().indexOf("Interpretation failure") != -1;
    }

    /**
     * FileWriter uses the platform's default charset, and every line, including the last, ends
     * with '\n'. The path returned is the one given to the parser.
     */
    static String write(File dir, String name, String... lines) throws IOException {
        File f = new File(dir, name);
        FileWriter w = new FileWriter(f);
        for (String l : lines) {
            w.write(l);
            w.write('\n');
        }
        w.close();
        return f.getPath();
    }

    /**
     * The fixed name test.cmd is what log lines such as "test.cmd(006)" refer to. Each call
     * overwrites the previous script.
     */
    static ScriptRun run(File dir, CommandContext context, String... lines) throws Exception {
        ScriptRun run = new ScriptRun(new CommandParser(write(dir, "test.cmd", lines)));
        run.interpret(context);
        return run;
    }
}
