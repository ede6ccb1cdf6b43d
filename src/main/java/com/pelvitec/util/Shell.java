/*
 * Runs external commands as separate processes, optionally through su -c, and reports either a
 * success flag or the captured text. ShellCommand batches go through execCommands, which turns
 * each argv into a list, wraps it for superuser when asked, and hands it to runProcess. In waiting
 * mode runProcess drains the output and judges by exit code. execWithOneLineResult and
 * execWithCompleteResult return text instead: the first keeps only the first stdout line, and the
 * second gathers both streams on StreamGobbler threads. Every process that is waited for is
 * destroyed in a finally block.
 */
package com.pelvitec.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Shell {
    private static Logger logger =
            Logger.getLogger(Shell.class);
    public static final String NF_CONNTRACK = "nfconntrack";
    public static final String RESET_SOCKET = "resetsocket";

    /**
     * Waits for each process; a command succeeds only when it exits with 0.
     */
    public static boolean exec(ShellCommand sc) {
        return execCommands(sc, false, true);
    }

    public static boolean exec(ShellCommand sc, boolean asSuperuser) {
        return execCommands(sc, asSuperuser, true);
    }

    /**
     * The async variants do not wait. runProcess reports every command as succeeding in that mode,
     * so the result says nothing about exit codes or whether exec worked.
     */
    public static boolean execByAsync(ShellCommand sc) {
        return execCommands(sc, false, false);
    }

    public static boolean execAsSuperuserAsync(ShellCommand sc) {
        return execCommands(sc, true, false);
    }

    private static Process execProcess(String[] commandArray) throws IOException {
        return Runtime.getRuntime().exec(commandArray);
    }

    /**
     * Returns the first stdout line. Returns null when the process prints nothing or anything
     * throws (the exception is logged). A nonzero exit is only logged, and the line is still
     * returned.
     */
    public static String execWithOneLineResult(List<String> commands) {
        String result = null;
        Process process = null;
        try {
            if(Logger.isDebug()) logger.debug("Executing: " + joinCommand(commands));
            String comms[] = new String[commands.size()];
            commands.toArray(comms);

            process = execProcess(comms);

            // Standard error is read on its own thread, only to log it, while standard output is read.
            Thread errLog = logStreamInBackground(process.getErrorStream(), "Error Output :: ");

            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 8192);
            result = reader.readLine();
            while (reader.readLine() != null);
            // The stderr logger finishes before the exit code is collected, so its lines come
            // before the result in the log.
            errLog.join();

            int exit_value = process.waitFor();

            if (result != null && exit_value == 0) {
                if(Logger.isDebug()) logger.debug("Execution result: " + result);
            } else {
                if(Logger.isDebug()) logger.debug("Unable to obtain result for: " + joinCommand(commands) + "\n" + result);
            }
        } catch (Exception e) {
            if(Logger.isError()) logger.error(String.format("Exception during: %s %s", joinCommand(commands), e));
            if (e.getCause() != null) {
                if(Logger.isError()) logger.error(String.format("Exception cause %s", e.getCause()));
            }
        } finally {
            if (process != null)
                process.destroy();
        }
        return result;
    }

    /**
     * Returns stdout, a newline, then stderr, with each captured line ending in '\n'. For example,
     * stdout "a" and an empty stderr give "a\n\n". Returns null only when an exception is thrown;
     * a nonzero exit still returns the text.
     */
    public static String execWithCompleteResult(List<String> commands) {
        String result = null;
        Process process = null;
        try {
            if(Logger.isDebug()) logger.debug("Executing: " + joinCommand(commands));
            String comms[] = new String[commands.size()];
            commands.toArray(comms);

            process = execProcess(comms);

            StreamGobbler er = new StreamGobbler(process.getErrorStream());
            StreamGobbler out = new StreamGobbler(process.getInputStream());
            er.start();
            out.start();

            int exit_value = process.waitFor();
            // the readers finish the streams before the output is taken
            er.join();
            out.join();

            result = out.output + '\n' + er.output;

            if (exit_value == 0) {
                if(Logger.isDebug()) logger.debug("Execution result: " + result);
            } else {
                if(Logger.isDebug()) logger.debug("Unable to obtain result for: " + joinCommand(commands) + "\n" + result);
            }
        } catch (Exception e) {
            if(Logger.isError()) logger.error(String.format("Exception during: %s %s", joinCommand(commands), e));
        } finally {
            if (process != null)
                process.destroy();
        }
        return result;
    }

    /**
     * Runs the commands in stored order. With stopOnSuccess set, the first success returns true at
     * once. Otherwise all of them run, and the result is true if any one succeeded. An empty
     * ShellCommand returns false.
     */
    private static boolean execCommands(ShellCommand sc, boolean asSuperUser, boolean wait) {
        boolean result = true;
        int ncmd = sc.size();
        boolean atLeastOneSuccess = false;
        for (int i = 0  ; i  < ncmd ; i++) {
            String cmdarray[] = sc.getNthCommandArray(i);
            List<String> commands = new ArrayList<String> ();
            for (int j = 0; j < cmdarray.length ; j++) {
                commands.add(cmdarray[j]);
            }
            String comment = sc.getNthComment(i);
            if(Logger.isInfo()) logger.info(String.format("Exec comment: %s", comment));
            // The comment string is only logged; the argv list alone decides what runs.
            result = runProcess(asSuperUser ? wrapWithSu(commands) : commands, wait);
            if (result) {
                if (sc.getStopOnSuccess()) {
                    return true;
                }
                atLeastOneSuccess = true;
            }
        }
        return atLeastOneSuccess;
    }

    /**
     * The arguments become one su -c string; only the first output line comes back.
     */
    public static String execWithResultAsSuperuser(List<String> commands) {
        commands = wrapWithSu(commands);
        return execWithOneLineResult(commands);
    }

    /**
     * In waiting mode, success means exit value 0. exitValue stays -1 when exec or the wait
     * throws, which gives false. In non-waiting mode the process is neither read nor destroyed,
     * and the method returns true.
     */
    private static boolean runProcess(List<String> commands, boolean bWaitProcess) {
        Process process = null;
        boolean returnValue;
        int exitValue = -1;
        try {
            if(Logger.isDebug()) logger.debug("Executing w/PB: " + commands);
            String comms[] = new String[commands.size()];
            commands.toArray(comms);

            process = execProcess(comms);

            if (bWaitProcess) {
                // Stderr is drained on a second thread while stdout is read here, so neither pipe
                // can fill and stall the child.
                Thread errLog = logStreamInBackground(process.getErrorStream(),  "Error Output :: ");
                logStream(process.getInputStream(),  "Output :: ");
                errLog.join();

                exitValue = process.waitFor();
            }

        } catch (IOException e) {
            if(Logger.isError()) logException(e, "execWithPB FAILED: ");
        } catch (InterruptedException e) {
            if(Logger.isError()) logException(e, "execWithPB FAILED: ");
        } finally {
            if (bWaitProcess && process != null) {
                process.destroy();
            }
        }

        if (!bWaitProcess || (exitValue == 0)) {
            if(Logger.isInfo()) logger.info("execWithPB SUCCESS, bWaitProcess:" + bWaitProcess);
            returnValue = true;
        } else {
            if(Logger.isError()) logger.error("execWithPB FAILED: " + " exitValue:"  + exitValue);
            returnValue = false;
        }

        return returnValue;
    }

    /**
     * Reads its stream to the end and keeps every line in output, each followed by '\n'. Callers
     * read output only after join, which makes the writes visible to them. After an IOException
     * the text read so far is kept.
     */
    static class StreamGobbler extends Thread
    {
        InputStream is;
        String output = "";

        StreamGobbler(InputStream is)
        {
            this.is = is;
        }

        public void run()
        {
            try
            {
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                String line=null;
                while ( (line = br.readLine()) != null) {
                    output += line;
                    output += '\n';
                }
            } catch (IOException ioe)
            {
                ioe.printStackTrace();
            }
        }
    }

    /**
     * Callers join the returned thread before calling waitFor.
     */
    private static Thread logStreamInBackground(final InputStream stream, final String prefix) {
        Thread t = new Thread() {
            public void run() {
                logStream(stream, prefix);
            }
        };
        t.start();
        return t;
    }

    /**
     * Reads to the end even when debug logging is off, which keeps the pipe drained. A null stream
     * is ignored.
     */
    private static void logStream(InputStream stream, String prefix) {
        if (stream == null) return;
        String line = null;
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(stream), 4096);
            while ((line = reader.readLine()) != null) {
                if(Logger.isDebug()) logger.debug(prefix + line);
            }
        } catch (Exception e) {
            if(Logger.isError()) logger.error("Error in logStreamData ", e);
        }
    }

    /**
     * Joins the argv with spaces into one argument for su -c. For example, ["ls","-l"] becomes
     * ["su","-c","ls -l"]. Arguments are not quoted, so one that holds spaces reaches su as
     * several words.
     */
    private static List<String> wrapWithSu(List<String> commands) {
        List<String> wrapped = new ArrayList<String>();
        wrapped.add("su");
        wrapped.add("-c");
        wrapped.add(joinCommand(commands));
        return wrapped;
    }

    /**
     * Appends each element plus a space, then drops the final space. This expects at least one
     * element, because an empty list would set the length to -1, which throws.
     */
    private static String joinCommand(List<String> commands) {
        StringBuffer cmd = new StringBuffer();
        for (int i = 0 ; i < commands.size() ; i++) {
            cmd.append(commands.get(i)).append(" ");
        }
        cmd.setLength(cmd.length() - 1);
        return cmd.toString();
    }

    /**
     * Message and cause are appended straight after the prefix, with no separator.
     */
    private static void logException(Exception e, String msg) {
        msg += e.getMessage();
        Throwable cause = e.getCause();
        if (cause != null) {
            msg += cause;
        }
        logger.error(msg);
    }
}
