/*
 * Writes the documentation tree for a Project into the output directory held in its own
 * preferences object. buildDocumentation first validates the preferences, optionally empties the
 * output directory, and copies the static resources from the Scriptor documentation-resources
 * directory. It then runs page builders: two for the project, two per package, one per type in
 * each package, and one per profile.
 */
package com.mia.gen.internal.doc;

import com.mia.common.io.Files;
import com.mia.gen.doc.DocumentationBuilder;
import com.mia.gen.doc.DocumentationException;
import com.mia.gen.doc.DocumentationPreferences;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

import scriptor.generic.Scriptor;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.Profile;
import scriptor.generic.kernel.Project;

public class DocumentationBuilderImpl extends DocumentationBuilder {
    private Scriptor scriptor;
    private DocumentationPreferences preferences;
    
    public DocumentationBuilderImpl(Scriptor scriptor) {
        this.scriptor = scriptor;
        // A fresh preferences object has no output directory, so buildDocumentation fails in
        // checkPreferences until one is set through getPreferences.
        this.preferences = new DocumentationPreferencesImpl();
    }

    public DocumentationPreferences getPreferences() {
        return preferences;
    }

    /**
     * Checks run before copying, so a bad output path fails before anything is written. The
     * output directory is emptied first when the preferences ask for it.
     */
    private void prepareBuild() throws DocumentationException {
        checkPreferences();
        if (preferences.isCleanUpOutputDirectory()) {
            cleanUpDirectory(preferences.getOutputDirectory());
        }
        copyResources();
    }

    private void checkPreferences() throws DocumentationException {
        // A File with an empty name, such as new File(""), counts as unset.
        if (preferences.getOutputDirectory() == null ||
            preferences.getOutputDirectory().getName().length() == 0) {
            throw new DocumentationException("No output directory specified");
        }
        // A path that does not exist yet passes here; copyResources creates it later with mkdirs.
        if (preferences.getOutputDirectory().exists() && !preferences.getOutputDirectory().isDirectory()) {
            throw new DocumentationException("\"" + preferences.getOutputDirectory() + "\" is not a directory");
        }
    }

    
    /**
     * Empties the tree below directory but keeps directory itself.
     */
    private void cleanUpDirectory(File directory) {
        File[] resources = directory.listFiles();
        // listFiles returns null when the path is not a directory or cannot be read, so a missing
        // output directory is skipped without error.
        if (resources != null) {
            for (int i = 0; i < resources.length; i++) {
                if (resources[i].isDirectory()) {
                    // Children go first because File.delete fails on a non-empty directory. Delete
                    // results are ignored, so entries that cannot be removed are left without
                    // notice.
                    cleanUpDirectory(resources[i]);
                    resources[i].delete();
                }
                else {
                    resources[i].delete();
                }
            }
        }
    }
    
    private void copyResources() throws DocumentationException {
        File sourceDirectory = scriptor.getDirectories().getDocumentationResources();
        copyResources(sourceDirectory, preferences.getOutputDirectory());
    }
    
    private void copyResources(File sourceDirectory, File targetDirectory)
            throws DocumentationException {
        // On the first call this also creates the output root. The mkdirs result is ignored, so a
        // failure shows up only when a file is opened below.
        if (!targetDirectory.exists()) {
            targetDirectory.mkdirs();
        }
        File[] resources = sourceDirectory.listFiles();
        if (resources != null) {
            for (int i = 0; i < resources.length; i++) {
                if (resources[i].isDirectory()) {
                    // Recursion mirrors the source tree, with one target subdirectory per source
                    // subdirectory.
                    copyResources(resources[i], new File(targetDirectory, resources[i].getName()));
                }
                else {
                    try {
                        OutputStream os = new BufferedOutputStream(new FileOutputStream(new File(targetDirectory, resources[i].getName())));
                        try {
                            Files.copy(resources[i], os);
                        }
                        finally {
                            // Closed in finally so the file is released even when the copy throws.
                            os.close();
                        }
                    }
                    catch (IOException e) {
                        // The message names the output root, not the subdirectory being written.
                        throw new DocumentationException("Unable to copy " + resources[i] + " to " + preferences.getOutputDirectory() + ":\n" + e);
                    }
                }
            }
        }
    }

    public void buildDocumentation(Project project) throws DocumentationException {
        // Any DocumentationException from validation or copying aborts before any page builder
        // runs.
        prepareBuild();
        new ProjectFrameBuilder(preferences, project).build();
        new ProjectSummaryBuilder(preferences, project).build();
        // Raw iterator. Each element is cast to Package, so any other element type fails with
        // ClassCastException.
        Iterator i = project.getPackages();
        while (i.hasNext()) {
            scriptor.generic.kernel.Package unit = (scriptor.generic.kernel.Package)i.next();
            new PackageSummaryBuilder(preferences, unit).build();

            new PackageFrameBuilder(preferences, unit).build();

            // One summary page per type, written after the package's own summary and frame pages.
            List<MetaObjectFacade> types = Util.getMetaObjects(unit);
            for (MetaObjectFacade type : types) {
                new MetaObjectSummaryBuilder(preferences, unit, type).build();
            }
        }
        
        // Profiles are handled only after every package is done.
        Iterator i1 = project.getProfiles();
        while (i1.hasNext()) {
            Profile profile = (Profile)i1.next();
            new ProfileSummaryBuilder(preferences, profile).build();
        }
    }
}
