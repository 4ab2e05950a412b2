package com.mia.studio.generation;

import com.mia.internal.core.resource.ProjectUnitLock;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;

import scriptor.generic.Scriptor;
import scriptor.generic.packages.BasicPackage;

/**
 * Generator projects of the test workspace, made as a user makes one: a plug-in project holding
 * locked packages, as the licence grants no plain one.
 */
public final class GeneratorProjects {

    private GeneratorProjects() {
    }

    /**
     * @return a new open plug-in project of that bundle symbolic name, built by the generator's
     *         builder and requiring the given bundles, replacing one of that name
     */
    public static IProject create(String symbolicName, String... requiredBundles) throws Exception {
        IProject generator = ResourcesPlugin.getWorkspace().getRoot().getProject(symbolicName);
        if (generator.exists()) {
            generator.delete(true, null);
        }
        generator.create(null);
        generator.open(null);
        IProjectDescription description = generator.getDescription();
        description.setNatureIds(new String[] { "org.eclipse.pde.PluginNature" });
        ICommand builder = description.newCommand();
        builder.setBuilderName("com.mia.studio.generation.generationBuilder");
        description.setBuildSpec(new ICommand[] { builder });
        generator.setDescription(description, null);
        generator.getFolder("META-INF").create(true, true, null);
        String manifest = "Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-SymbolicName: " + symbolicName
                + "\nBundle-Version: 1.0.0\n"
                + (requiredBundles.length > 0 ? "Require-Bundle: " + String.join(",", requiredBundles) + "\n" : "");
        generator.getFile("META-INF/MANIFEST.MF")
                .create(new ByteArrayInputStream(manifest.getBytes(StandardCharsets.UTF_8)), true, null);
        return generator;
    }

    /**
     * Writes a plain package, locked by the Scriptor's locked-package writer, into the file.
     */
    public static void writeLocked(IFile file, String plainPackage, String metamodel, Scriptor scriptor) throws Exception {
        BasicPackage scripts = scriptor.getResourceReaderFactory().createPackageReader()
                .fileIn(new ByteArrayInputStream(plainPackage.getBytes(StandardCharsets.UTF_8)));
        scripts.setLock(ProjectUnitLock.LOCKED);
        ByteArrayOutputStream locked = new ByteArrayOutputStream();
        scriptor.getResourceWriterFactory().createPackageWriter(scripts.getLock()).fileOut(scripts, metamodel, locked);
        if (file.exists()) {
            file.setContents(new ByteArrayInputStream(locked.toByteArray()), true, false, null);
        } else {
            file.create(new ByteArrayInputStream(locked.toByteArray()), true, null);
        }
    }
}
