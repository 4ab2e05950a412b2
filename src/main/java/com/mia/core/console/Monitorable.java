package com.mia.core.console;

/**
 * A job that reports to, and takes requests from, a console.
 */
public interface Monitorable {

    Console getConsole();

    void setConsole(Console console);
}
