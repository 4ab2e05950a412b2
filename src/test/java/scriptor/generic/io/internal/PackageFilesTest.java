/*
 * Checks reading and writing of package, profile and project files through the engine's reader and
 * writer factories, using the demo.pkg, demo-v2.pkg, demo.prf and legacy.prx resources beside this
 * class. Packages are read, written to memory and read again, so anything lost on the way shows. A
 * locked package is written through BasicEncrypter and must read back the same. Project files are
 * read both plain and encrypted. BasicPackageComparator is checked on added, removed and modified
 * scripts, on names with equal hash codes and on script properties.
 */
package scriptor.generic.io.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mia.internal.core.resource.ProjectUnitLock;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import scriptor.generic.Scriptor;
import scriptor.generic.ScriptorEdition;
import scriptor.generic.io.PackageReader;
import scriptor.generic.io.ResourceReaderFactory;
import scriptor.generic.io.ResourceWriterFactory;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.ProjectImage;
import scriptor.generic.packages.BasicAction;
import scriptor.generic.packages.BasicPackage;
import scriptor.generic.packages.BasicScenario;
import scriptor.generic.packages.comparison.BasicPackageComparator;
import scriptor.generic.packages.comparison.BasicPackageComparison;
import scriptor.generic.profiles.BasicProfile;

/**
 * Reading and writing the package, profile and project files.
 */
class PackageFilesTest {

    /**
     * A new engine for each test, since JUnit creates a fresh instance for every test method by
     * default.
     */
    private final Scriptor scriptor = new Scriptor(ScriptorEdition.ARCHITECT_ENT);

    private final ResourceReaderFactory readers = scriptor.getResourceReaderFactory();

    private final ResourceWriterFactory writers = scriptor.getResourceWriterFactory();

    /**
     * Reads a classpath resource beside this class and closes the stream after parsing.
     */
    private BasicPackage readPackage(String resource) throws IOException {
        try (InputStream in = getClass().getResourceAsStream(resource)) {
            return readers.createPackageReader().fileIn(in);
        }
    }

    /**
     * Writes with the package's own lock, for the ecore metamodel, into memory; a LOCKED package
     * gives encrypted bytes, as the locked test shows.
     */
    private byte[] writePackage(BasicPackage basicPackage) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writers.createPackageWriter(basicPackage.getLock()).fileOut(basicPackage, "ecore", out);
        return out.toByteArray();
    }

    private BasicPackage readPackage(byte[] content) throws IOException {
        return readers.createPackageReader().fileIn(new ByteArrayInputStream(content));
    }

    /**
     * Linear search by exact name: returns the first match, or null when no action has that name.
     */
    private static BasicAction action(BasicPackage basicPackage, String name) {
        for (BasicAction action : basicPackage.getBasicActions()) {
            if (action.getName().equals(name)) {
                return action;
            }
        }
        return null;
    }

    @Test
    void packageWrittenAndReadAgainKeepsItsContent() throws IOException {
        // Read, written and read again, so any field the writer drops or changes shows in the
        // assertions below.
        BasicPackage read = readPackage(writePackage(readPackage("demo.pkg")));

        assertEquals("demo", read.getName());
        BasicScenario scenario = read.getBasicScenario("all");
        assertEquals("EPackage", scenario.getApplicableType());
        assertEquals("classFile", scenario.getGenerationSteps().get(0).getName());

        BasicAction classFile = action(read, "classFile");
        assertEquals("class [[name]]", classFile.getText());
        // A file template keeps its Filename property as a separate script whose text is the Java
        // that builds the name.
        assertEquals(List.of("Filename"), classFile.getBasicProperties());
        assertEquals("return current.getName() + \".txt\";", classFile.getBasicProperty("Filename").getText());

        BasicAction greet = action(read, "greet");
        assertEquals("return \"Hello \" + who;", greet.getText());
        // greet is a macro with one String parameter named who, which its body uses.
        ManageableAction.Parameter[] parameters = greet.getParameters();
        assertEquals(1, parameters.length);
        assertEquals("who", parameters[0].getName());
        assertEquals("String", parameters[0].getType().getTypeName());
    }

    @Test
    void readerUsedAgainReadsTheElementTypesOfTheNewCall() throws IOException {
        // One reader is used for two calls to check that the element types asked for in the first
        // call do not carry over to the second.
        XMLBasicPackageReader reader = new XMLBasicPackageReader();
        byte[] content;
        try (InputStream in = getClass().getResourceAsStream("demo.pkg")) {
            content = in.readAllBytes();
        }
        // Asking for Scenario elements alone gives the scenario and no actions.
        BasicPackage scenarios = reader.fileIn(new ByteArrayInputStream(content), PackageReader.ElementType.Scenario);
        assertEquals(1, scenarios.getBasicScenarios().size());
        assertEquals(0, scenarios.getBasicActions().size());

        // Template and Source together give the actions, including the greet macro, and no
        // scenario.
        BasicPackage templates = reader.fileIn(new ByteArrayInputStream(content), PackageReader.ElementType.Template,
                PackageReader.ElementType.Source);
        assertEquals(0, templates.getBasicScenarios().size());
        assertEquals("return \"Hello \" + who;", action(templates, "greet").getText());
    }

    @Test
    void malformedPackageIsRefused() {
        // SCRIPT is not closed before </PACKAGE>, so the XML is malformed and reading must throw a
        // runtime exception.
        byte[] content = "<?xml version=\"1.0\"?>\n<PACKAGE NAME=\"demo\">\n<SCRIPT NAME=\"x\">\n</PACKAGE>"
                .getBytes(StandardCharsets.UTF_8);
        assertThrows(RuntimeException.class, () -> readPackage(content));
    }

    @Test
    void lockedPackageReadsBackLockedAndATamperedOneIsRefused() throws Exception {
        BasicPackage basicPackage = readPackage("demo.pkg");
        basicPackage.setLock(ProjectUnitLock.LOCKED);
        byte[] locked = writePackage(basicPackage);
        // A locked package is not written as XML, so its first byte is not '<'.
        assertNotEquals('<', (char) locked[0]);

        BasicPackage read = readPackage(locked);
        assertSame(ProjectUnitLock.LOCKED, read.getLock());
        assertEquals("return \"Hello \" + who;", action(read, "greet").getText());

        // Decrypting the written bytes gives the package text; after a literal in it is changed
        // and the text is encrypted again, reading must throw IOException, so a locked package
        // changed outside the writer is refused.
        String content = new String(BasicEncrypter.getInstance().decrypt(locked), StandardCharsets.UTF_8);
        String tamperedContent = content.replace("\"Hello \"", "\"Hacked \"");
        // Ensures the replacement really changed the text; otherwise the final assertion would
        // prove nothing.
        assertNotEquals(content, tamperedContent);
        byte[] tampered = BasicEncrypter.getInstance().encrypt(tamperedContent.getBytes(StandardCharsets.UTF_8));
        assertThrows(IOException.class, () -> readPackage(tampered));
    }

    @Test
    void profileReadAndWritten() throws IOException {
        BasicProfile profile;
        try (InputStream in = getClass().getResourceAsStream("demo.prf")) {
            profile = readers.createProfileReader().fileIn(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writers.createProfileWriter().fileOut(profile, out);
        // The profile is read, written and read again before checking: the second element, Root,
        // has Entity as parent and EClass as meta type, and the first has no parent.
        BasicProfile read = readers.createProfileReader().fileIn(new ByteArrayInputStream(out.toByteArray()));

        assertEquals("demoProfile", read.getName());
        assertEquals("ecore", read.getMetamodelName());
        assertEquals("Entities", read.getDocumentation());
        assertEquals(2, read.getElements().size());
        assertEquals("Root", read.getElements().get(1).getName());
        assertEquals("Entity", read.getElements().get(1).getParent());
        assertEquals("EClass", read.getElements().get(1).getMeta());
        assertNull(read.getElements().get(0).getParent());
    }

    @Test
    void legacyProjectReadPlainAndEncrypted(@TempDir Path folder) throws Exception {
        byte[] content;
        try (InputStream in = getClass().getResourceAsStream("legacy.prx")) {
            content = in.readAllBytes();
        }
        // The same legacy project content is stored twice, once plain and once encrypted under
        // another name.
        File plain = folder.resolve("legacy.prx").toFile();
        Files.write(plain.toPath(), content);
        File encrypted = folder.resolve("standalone.prx").toFile();
        Files.write(encrypted.toPath(), BasicEncrypter.getInstance().encrypt(content));

        ProjectImage image = new ProjectImage(plain);
        assertEquals("legacy", image.getAttribute(ProjectImage.ATTRIBUTE_NAME));
        assertEquals("ecore", image.getAttribute(ProjectImage.ATTRIBUTE_METAMODEL));
        assertEquals("0.9", image.getAttribute(ProjectImage.FILEHEADER_TOOLVERSION));
        // The plain file has an empty standalone attribute, while the encrypted one reads as
        // "true".
        assertEquals("", image.getAttribute(ProjectImage.ATTRIBUTE_STANDALONE));
        // profiles first, scenarios last
        assertEquals(ProjectImage.ELEMENT_PROFILE, image.getElements().get(0).getType());
        assertEquals(ProjectImage.ELEMENT_PACKAGE, image.getElements().get(1).getType());
        // The package element refers to demo.pkg as a file.
        assertEquals("demo.pkg", image.getElements().get(1).getFile().getName());
        assertEquals(ProjectImage.ELEMENT_SCENARIO, image.getElements().get(2).getType());

        ProjectImage standalone = new ProjectImage(encrypted);
        // The plain and encrypted images must be equal even though their standalone attributes
        // differ.
        assertEquals(image, standalone);
        assertEquals("true", standalone.getAttribute(ProjectImage.ATTRIBUTE_STANDALONE));
        // The encrypted project carries element bodies; the package element's body is "package
        // body".
        assertEquals("package body", standalone.getElements().get(1).getStandaloneBody());
    }

    @Test
    void twoPackagesCompared() throws IOException {
        BasicPackage oldPackage = readPackage("demo.pkg");
        BasicPackage newPackage = readPackage("demo-v2.pkg");

        // Actions are matched by name: classFile exists only in the old package, farewell only in
        // the new one, and greet in both with different content.
        BasicPackageComparison comparison = new BasicPackageComparator().compare(oldPackage, newPackage);

        assertEquals(BasicPackageComparison.Status.REMOVED, comparison.getComparisonStatus(action(oldPackage, "classFile")));
        assertEquals(BasicPackageComparison.Status.ADDED, comparison.getComparisonStatus(action(newPackage, "farewell")));
        assertEquals(BasicPackageComparison.Status.MODIFIED, comparison.getComparisonStatus(action(newPackage, "greet")));
        // The added, removed and compared lists together hold three actions, one for each case
        // above.
        assertEquals(3, comparison.getAddedBasicActions().size() + comparison.getRemovedBasicActions().size()
                + comparison.getBasicActionComparisons().size());
    }

    @Test
    void scriptsWhoseNamesHaveTheSameHashStayApartAndChangedPropertiesAreReported() throws IOException {
        String demo;
        try (InputStream in = getClass().getResourceAsStream("demo.pkg")) {
            demo = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // "Aa" and "BB" have the same String hash
        String greet = demo.substring(demo.indexOf("\t<TEXT_MACRO NAME=\"greet\""), demo.indexOf("</PACKAGE>"));
        // The greet text, from its TEXT_MACRO element up to </PACKAGE>, is inserted twice, renamed
        // Aa and BB; lookup on EClass by signature Aa with one parameter must return Aa, not BB.
        BasicPackage both = readPackage(demo.replace(greet, greet.replace("greet", "Aa") + greet.replace("greet", "BB"))
                .getBytes(StandardCharsets.UTF_8));
        assertEquals("Aa", both.getBasicActionForMetaObjectBySignature("EClass", new ManageableAction.Signature("Aa", 1)).getName());

        // Naming greet Aa in one package and BB in the other: their equal hashes must not make
        // them match, so Aa is removed and BB added.
        BasicPackage withAa = readPackage(demo.replace("\"greet\"", "\"Aa\"").getBytes(StandardCharsets.UTF_8));
        BasicPackage withBB = readPackage(demo.replace("\"greet\"", "\"BB\"").getBytes(StandardCharsets.UTF_8));
        BasicPackageComparison renamed = new BasicPackageComparator().compare(withAa, withBB);
        assertEquals(BasicPackageComparison.Status.REMOVED, renamed.getComparisonStatus(action(withAa, "Aa")));
        assertEquals(BasicPackageComparison.Status.ADDED, renamed.getComparisonStatus(action(withBB, "BB")));
        // the file name property of the unchanged file template has no status
        assertNull(renamed.getComparisonStatus(action(withBB, "classFile$Filename")));

        // Changing .txt to .java changes the Filename property text; the property is found as the
        // action classFile$Filename and compares as MODIFIED.
        BasicPackage javaFiles = readPackage(demo.replace(".txt", ".java").getBytes(StandardCharsets.UTF_8));
        assertEquals(BasicPackageComparison.Status.MODIFIED, new BasicPackageComparator().compare(readPackage("demo.pkg"), javaFiles)
                .getComparisonStatus(action(javaFiles, "classFile$Filename")));
    }
}
