/*
 * Abstract HTMLBuilder subtype with no behaviour of its own; passes preferences and the file name
 * straight up.
 */
package com.mia.gen.internal.doc;

import com.mia.gen.doc.DocumentationException;
import com.mia.gen.doc.DocumentationPreferences;

abstract class FrameBuilder extends HTMLBuilder {
    public FrameBuilder(DocumentationPreferences preferences, String baseName) throws DocumentationException {
        super(preferences, baseName);
    }
}
