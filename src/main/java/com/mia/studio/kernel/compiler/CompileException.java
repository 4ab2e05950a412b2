package com.mia.studio.kernel.compiler;

import com.mia.common.ISourceProblem;

/**
 * A script that cannot be turned into Java, or a Java error of its compiled class.
 */
public class CompileException extends Exception implements ISourceProblem {

    private static final long serialVersionUID = 1L;

    private int lineNumber;

    /**
     * A problem with no known line.
     */
    public CompileException(String message) {
        this(message, -1);
    }

    /**
     * A problem at the given line of the source (-1 when unknown).
     */
    public CompileException(String message, int lineNumber) {
        super(message);
        this.lineNumber = lineNumber;
    }

    /**
     * A problem caused by another error; the message is the cause's own message.
     */
    public CompileException(Throwable cause) {
        super(cause.getMessage(), cause);
        this.lineNumber = -1;
    }

    /**
     * @return the line of the problem, or -1
     */
    public int getLineNumber() {
        return lineNumber;
    }

    public void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
    }
}
