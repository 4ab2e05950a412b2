/*
 * Checks how the engine's properties read the generation directory from a user.properties file in
 * a temporary user directory and from system properties. Before each test, the user directory
 * property points at the temporary folder. After each test it is restored and the generation
 * directory property is cleared, so settings do not leak between tests.
 */
package scriptor.generic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The engine's settings.
 */
class ScriptorPropertiesTest {

    @TempDir
    Path userDirectory;

    /**
     * Previous value of the user directory property, or null if none was set; restoreProperties
     * clears the property on null instead of restoring it.
     */
    private String runUserDirectory;

    @BeforeEach
    void useTemporaryUserDirectory() {
        runUserDirectory = System.setProperty(Scriptor.USER_DIRECTORY_PROPERTY, userDirectory.toString());
    }

    @AfterEach
    void restoreProperties() {
        if (runUserDirectory != null) {
            System.setProperty(Scriptor.USER_DIRECTORY_PROPERTY, runUserDirectory);
        } else {
            System.clearProperty(Scriptor.USER_DIRECTORY_PROPERTY);
        }
        System.clearProperty(ScriptorProperties.MIA_GENERATION_DIRECTORY);
    }

    private void saveUserProperty(String key, String value) throws IOException {
        // Writes a single key=value line to userdata/user.properties, creating userdata if needed
        // and replacing any earlier file.
        Path file = Files.createDirectories(userDirectory.resolve("userdata")).resolve("user.properties");
        Files.writeString(file, key + "=" + value + "\n");
    }

    @Test
    void valueSavedUnderAnOldKeyIsReadUnderItsNewKey() throws IOException {
        // scriptor.generation.directory is an old key, and its value must still be read as the
        // generation directory.
        saveUserProperty("scriptor.generation.directory", "/old/generation");

        ScriptorProperties properties = new Scriptor(ScriptorEdition.ARCHITECT_ENT).getProperties();
        assertEquals("/old/generation", properties.getGenerationDirectory());
    }

    @Test
    void commandLinePropertiesOverrideSavedValues() throws IOException {
        saveUserProperty(ScriptorProperties.MIA_GENERATION_DIRECTORY, "/saved/generation");
        // The system property, as set by a -D option, must win over the value saved in the file.
        System.setProperty(ScriptorProperties.MIA_GENERATION_DIRECTORY, "/command/line");

        ScriptorProperties properties = new Scriptor(ScriptorEdition.ARCHITECT_ENT).getProperties();
        assertEquals("/command/line", properties.getGenerationDirectory());
    }
}
