package com.mia.common;

/**
 * A problem found in a source file, with its line.
 */
public interface ISourceProblem {

    String getMessage();

    int getLineNumber();
}
