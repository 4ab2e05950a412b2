/*
 * Plain mutable holder behind DocumentationBuilderImpl's preferences. Defaults are a null output
 * directory and both flags false, so cleanup is off unless enabled, and a build fails its check
 * until setOutputDirectory is called.
 */
package com.mia.gen.internal.doc;

import com.mia.gen.doc.DocumentationPreferences;

import java.io.File;

class DocumentationPreferencesImpl implements DocumentationPreferences {
    private File outputDirectory;
    private boolean exportSources;
    private boolean cleanUp;
    
    public File getOutputDirectory() {
        return outputDirectory;
    }
    
    public void setOutputDirectory(File outputDirectory) {
        this.outputDirectory = outputDirectory;
    }
    
    public boolean isExportSources() {
        return exportSources;
    }

    public void setExportSources(boolean value) {
        this.exportSources = value;
    }

    public boolean isCleanUpOutputDirectory() {
        return cleanUp;
    }

    public void setCleanUpOutputDirectory(boolean value) {
        this.cleanUp = value;
    }
}
