package com.mia.core.log;

import java.io.PrintStream;

import com.mia.core.console.Console;

/**
 * Owns the engine's consoles: the out and evaluation consoles write to the standard output, the
 * err console to the standard error.
 */
public class LogManager {

    private final Console outConsole = new StandardConsole(false);

    private final Console errConsole = new StandardConsole(true);

    private final Console evaluationConsole = new StandardConsole(false);

    public LogManager() {
    }

    /**
     * Returns the console of general messages.
     */
    public Console getOutConsole() {
        return outConsole;
    }

    /**
     * Returns the console of errors.
     */
    public Console getErrConsole() {
        return errConsole;
    }

    /**
     * Returns the console of the evaluation (generation progress).
     */
    public Console getEvaluationConsole() {
        return evaluationConsole;
    }

    /**
     * Console writing to the standard output or error stream current at each call. It has no
     * user to take requests from, so it never reports one.
     */
    private static class StandardConsole implements Console {

        private final boolean error;

        StandardConsole(boolean error) {
            this.error = error;
        }

        private PrintStream stream() {
            return error ? System.err : System.out;
        }

        public int read() {
            return 0;
        }

        public void submitRequest(String message) {
            PrintStream stream = stream();
            if (message != null && message.endsWith("\n")) {
                stream.print(message);
            } else {
                stream.println(message);
            }
            stream.flush();
        }

        public void submitRequest(String requestKind, String message) {
            submitRequest(message);
        }

        public void write(String text) {
            PrintStream stream = stream();
            stream.print(text);
            stream.flush();
        }
    }
}
