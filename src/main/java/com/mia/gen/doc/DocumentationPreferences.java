/*
 * Settings read by documentation builders: output directory, cleanup flag, source export flag.
 */
package com.mia.gen.doc;

import java.io.File;

public interface DocumentationPreferences {
    File getOutputDirectory();
    void setOutputDirectory(File directory);

    boolean isCleanUpOutputDirectory();
    void setCleanUpOutputDirectory(boolean flag);
    
    boolean isExportSources();
    void setExportSources(boolean flag);
    
}
