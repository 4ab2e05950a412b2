package com.mia.core.compiler;

/**
 * The cause of a failed script evaluation, with its stack trace reduced to what concerns the
 * script's author.
 */
public class EvaluationStackTrace {

    private final Throwable cause;

    /**
     * @param cause the throwable the evaluation ended with; not null
     */
    public EvaluationStackTrace(Throwable cause) {
        this.cause = cause;
    }

    public Throwable getCause() {
        return cause;
    }

    /**
     * Returns the cause and its own causes as {@link Throwable#printStackTrace()} shows them,
     * each one's frames cut at the first reflective call: the frames below it are the engine
     * invoking the compiled script.
     */
    public String getCauseFilteredMessage() {
        StringBuilder builder = new StringBuilder();
        for (Throwable t = cause; t != null; t = t.getCause()) {
            if (t != cause) {
                builder.append("Caused by: ");
            }
            builder.append(t).append('\n');
            for (StackTraceElement frame : t.getStackTrace()) {
                if (isReflective(frame)) {
                    break;
                }
                builder.append("\tat ").append(frame).append('\n');
            }
        }
        return builder.toString();
    }

    private static boolean isReflective(StackTraceElement frame) {
        String className = frame.getClassName();
        return className.startsWith("java.lang.reflect.") || className.startsWith("jdk.internal.reflect.")
                || className.startsWith("sun.reflect.");
    }
}
