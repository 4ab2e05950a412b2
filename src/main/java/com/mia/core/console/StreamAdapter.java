package com.mia.core.console;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Output stream onto a console: the bytes are decoded with the platform charset (that of a
 * PrintStream built on it) and written to the console a line at a time, and what is left of a
 * line on flush or close.
 */
public class StreamAdapter extends OutputStream {

    private final Console console;

    private final ByteArrayOutputStream line = new ByteArrayOutputStream();

    public StreamAdapter(Console console) {
        this.console = console;
    }

    @Override
    public synchronized void write(int b) {
        line.write(b);
        if (b == '\n') {
            flush();
        }
    }

    /**
     * Writes the bytes received since the last line end to the console.
     */
    @Override
    public synchronized void flush() {
        if (line.size() > 0) {
            console.write(new String(line.toByteArray(), Charset.defaultCharset()));
            line.reset();
        }
    }

    @Override
    public void close() {
        flush();
    }
}
