/*
 * Abstract entry point for building documentation of a Project. newInstance returns the internal
 * implementation; callers adjust getPreferences before calling buildDocumentation.
 */
package com.mia.gen.doc;

import com.mia.gen.internal.doc.DocumentationBuilderImpl;

import scriptor.generic.Scriptor;
import scriptor.generic.kernel.Project;

public abstract class DocumentationBuilder {
    public static final DocumentationBuilder newInstance(Scriptor scriptor) {
        return new DocumentationBuilderImpl(scriptor);
    }

    protected DocumentationBuilder(){
    }
    
    public abstract DocumentationPreferences getPreferences();
    
    public abstract void buildDocumentation(Project project) throws DocumentationException;
}
