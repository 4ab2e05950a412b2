/*
 * Checked exception carrying a message for documentation build failures.
 */
package com.mia.gen.doc;

public class DocumentationException extends Exception {
    public DocumentationException(String msg) {
        super(msg);
    }
}
