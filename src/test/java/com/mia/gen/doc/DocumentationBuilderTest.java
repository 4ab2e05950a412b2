/*
 * Builds the HTML documentation of the example generator and checks the files it writes. Each test
 * boots a headless workspace, imports the example project, points a DocumentationBuilder at a
 * folder under target and builds from the project the Scriptor loads. The first test clears its
 * folder itself, then checks the overview, a summary and frame per package, the exact pages of the
 * docgen package, and that every stylesheet or image a page links exists. The second test leaves a
 * stale file behind and relies on the clean-up preference to remove it. The helpers pages and read
 * list and decode the written HTML.
 */
package com.mia.gen.doc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mia.studio.generation.HeadlessRun;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import scriptor.generic.Scriptor;
import scriptor.generic.ScriptorEdition;
import scriptor.generic.kernel.Project;
import scriptor.generic.kernel.ProjectLoadingHandler;

/**
 * The HTML documentation of the example generator (example/com.mia.example.docgen), loaded in the
 * host by a Scriptor of an edition allowing the Ecore metamodel.
 */
class DocumentationBuilderTest {

    /** The stylesheet and icons a page links: link href and img src. */
    private static final Pattern RESOURCE = Pattern.compile("(?:<link [^>]*href|<img src)='([^']*)'");

    @Test
    void documentsTheExampleGeneratorWithTheResourcesItsPagesLink() throws Exception {
        // The workspace is booted before the project is imported into it; both tests repeat these
        // two calls before creating their Scriptor.
        HeadlessRun.boot(new File("target/workspace"));
        HeadlessRun.importProject(new File("example/com.mia.example.docgen"));
        File output = new File("target/documentation").getAbsoluteFile();
        // Output from an earlier run is deleted so the page list holds only this build's files; a
        // child path sorts after its parent, so reverse order deletes files before their folders,
        // and File.delete fails on a folder that is not empty.
        if (output.exists()) {
            try (Stream<Path> paths = Files.walk(output.toPath())) {
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }

        Scriptor scriptor = new Scriptor(ScriptorEdition.ARCHITECT_ENT);
        // Package names are copied into this list before the finally block closes the Scriptor;
        // the assertions below use only the list and the written files.
        List<String> packages = new ArrayList<String>();
        try {
            Project project = scriptor.getProjectManager().loadProject("com.mia.example.docgen",
                    ProjectLoadingHandler.NULL_HANDLER);
            // getPackages gives a raw Iterator, so each item is cast; the cast uses the qualified
            // name because the simple name Package would mean java.lang.Package.
            for (Iterator<?> i = project.getPackages(); i.hasNext();) {
                packages.add(((scriptor.generic.kernel.Package) i.next()).getName());
            }
            DocumentationBuilder builder = DocumentationBuilder.newInstance(scriptor);
            builder.getPreferences().setOutputDirectory(output);
            builder.buildDocumentation(project);
        } finally {
            // close() sits in finally so it runs even when loading or building throws.
            scriptor.close();
        }

        // pages is sorted, which lets the docgen list below be compared in exact order:
        // docgen.EClass_Entity sorts before ecore.EClass because 'd' comes before 'e'.
        List<String> pages = pages(output);
        // the overview and the profile docgen
        assertTrue(pages.containsAll(Arrays.asList("overview-frame.html", "overview-summary.html", "Profile_docgen.html")),
                pages.toString());
        // a summary and a frame per package (docgen and the system package)
        assertTrue(packages.contains("docgen"), packages.toString());
        // Every loaded package gets both pages, the system package included, not only docgen.
        for (String name : packages) {
            assertTrue(pages.containsAll(Arrays.asList(name + "/package-summary.html", name + "/package-frame.html")),
                    name + ": " + pages);
        }
        // a page per metaclass with scripts in docgen: the profiled EClass:Entity has the macro "kind"
        assertEquals(Arrays.asList("docgen/docgen.EClass_Entity.html", "docgen/ecore.EClass.html",
                "docgen/ecore.EPackage.html", "docgen/package-frame.html", "docgen/package-summary.html"),
                pages.stream().filter(page -> page.startsWith("docgen/")).collect(Collectors.toList()));
        assertTrue(read(new File(output, "docgen/ecore.EPackage.html")).contains("<a name='generate'>"));

        List<String> linked = new ArrayList<String>();
        for (String page : pages) {
            File file = new File(output, page);
            // RESOURCE captures the single-quoted path of each link href or img src; the path is
            // resolved against the page's own folder, so href='../stylesheet.css' in docgen/x.html
            // resolves, after getCanonicalFile removes the '..', to output/stylesheet.css.
            Matcher matcher = RESOURCE.matcher(read(file));
            while (matcher.find()) {
                File resource = new File(file.getParentFile(), matcher.group(1)).getCanonicalFile();
                assertTrue(resource.isFile(), page + " links the missing " + matcher.group(1));
                // The path is made relative to the output and '/'-separated so the expected names
                // below also match where the separator is a backslash.
                linked.add(output.toPath().relativize(resource.toPath()).toString().replace(File.separatorChar, '/'));
            }
        }
        // containsAll passes however often each resource is linked; only the presence of each one
        // is checked.
        assertTrue(linked.containsAll(Arrays.asList("stylesheet.css", "resources/logo.gif", "resources/scenario.gif",
                "resources/file_template.gif", "resources/macro.gif", "resources/service.gif",
                "resources/profile.gif")), linked.toString());
    }

    /**
     * A file the build never writes must disappear when setCleanUpOutputDirectory(true) is set,
     * while the build itself still writes its overview.
     */
    @Test
    void cleanUpEmptiesTheOutputDirectoryBeforeTheBuild() throws Exception {
        HeadlessRun.boot(new File("target/workspace"));
        HeadlessRun.importProject(new File("example/com.mia.example.docgen"));
        File output = new File("target/documentation-cleaned").getAbsoluteFile();
        // mkdirs comes first because Files.write creates the file but not its missing parent
        // folders.
        new File(output, "old").mkdirs();
        Files.write(new File(output, "old/stale.html").toPath(), new byte[0]);

        Scriptor scriptor = new Scriptor(ScriptorEdition.ARCHITECT_ENT);
        try {
            DocumentationBuilder builder = DocumentationBuilder.newInstance(scriptor);
            builder.getPreferences().setOutputDirectory(output);
            builder.getPreferences().setCleanUpOutputDirectory(true);
            builder.buildDocumentation(scriptor.getProjectManager().loadProject("com.mia.example.docgen",
                    ProjectLoadingHandler.NULL_HANDLER));
        } finally {
            scriptor.close();
        }

        // The whole old folder must be gone, not only the stale file inside it.
        assertFalse(new File(output, "old").exists());
        assertTrue(new File(output, "overview-summary.html").isFile());
    }

    /**
     * @return the HTML files under the folder, '/'-separated paths relative to it, sorted
     */
    private static List<String> pages(File folder) throws IOException {
        // Files.walk also yields the folder itself, whose relative path is empty and is dropped by
        // the .html filter; try-with-resources closes the directory handles the stream holds.
        try (Stream<Path> paths = Files.walk(folder.toPath())) {
            return paths.map(path -> folder.toPath().relativize(path).toString().replace(File.separatorChar, '/'))
                    .filter(name -> name.endsWith(".html")).sorted().collect(Collectors.toList());
        }
    }

    private static String read(File file) throws IOException {
        // The pages are decoded as UTF-8 before the text checks and the RESOURCE search run on
        // them.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
