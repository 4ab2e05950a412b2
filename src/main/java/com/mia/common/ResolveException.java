package com.mia.common;

import java.util.Objects;

/**
 * The error (or warning) found by the resolution of a {@link Resolvable}, kept as its last error.
 * Two instances are equal when they tell the same problem (same source, message, severity, line
 * and wrapped error), so that an element resolved again with the same result fires no change.
 */
public class ResolveException extends Exception {

    private static final long serialVersionUID = 1L;

    /** Severity of an error */
    public static final int ERROR = 0;

    /** Severity of a warning */
    public static final int WARNING = 1;

    private final Resolvable source;

    private final int severity;

    /** The wrapped error of a contained element, or null */
    private final ResolveException targetException;

    private int lineNumber = -1;

    /**
     * An error of the given source.
     */
    public ResolveException(Resolvable source, String message) {
        this(source, message, ERROR);
    }

    /**
     * A problem of the given source with the given severity ({@link #ERROR} or {@link #WARNING}).
     */
    public ResolveException(Resolvable source, String message, int severity) {
        super(message);
        this.source = source;
        this.severity = severity;
        this.targetException = null;
    }

    /**
     * The error of a contained element, reported by its container with the given severity. The
     * source and message are those of the wrapped error.
     */
    public ResolveException(ResolveException target, int severity) {
        super(target.getMessage(), target);
        this.source = target.getSource();
        this.severity = severity;
        this.targetException = target;
        this.lineNumber = target.getLineNumber();
    }

    /**
     * @return the element where the problem was found (for a wrapped error, the contained element)
     */
    public Resolvable getSource() {
        return source;
    }

    /**
     * @return whether the given object is the source of this problem
     */
    public boolean isSource(Object object) {
        return source == object;
    }

    /**
     * @return the wrapped error of a contained element, or null
     */
    public ResolveException getTargetException() {
        return targetException;
    }

    public boolean isWarning() {
        return severity == WARNING;
    }

    public boolean isError() {
        return severity == ERROR;
    }

    /**
     * @return the line of the problem in the source file, or -1
     */
    public int getLineNumber() {
        return lineNumber;
    }

    public void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ResolveException)) {
            return false;
        }
        ResolveException other = (ResolveException) obj;
        return source == other.source
                && severity == other.severity
                && lineNumber == other.lineNumber
                && Objects.equals(getMessage(), other.getMessage())
                && Objects.equals(targetException, other.targetException);
    }

    @Override
    public int hashCode() {
        return Objects.hash(System.identityHashCode(source), getMessage(), severity, lineNumber, targetException);
    }
}
