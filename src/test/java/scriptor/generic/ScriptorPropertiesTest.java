package scriptor.generic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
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

    @BeforeEach
    void useTemporaryUserDirectory() {
        System.setProperty(Scriptor.USER_DIRECTORY_PROPERTY, userDirectory.toString());
    }

    @AfterEach
    void clearProperties() {
        System.clearProperty(Scriptor.USER_DIRECTORY_PROPERTY);
        System.clearProperty(ScriptorProperties.MIA_GENERATION_DIRECTORY);
    }

    private static void saveUserProperty(String key, String value) throws IOException {
        ScriptorProperties properties = new Scriptor(ScriptorEdition.ARCHITECT_ENT).getProperties();
        properties.getUserProperties().setProperty(key, value);
        properties.save();
    }

    @Test
    void valueSavedUnderAnOldKeyIsReadUnderItsNewKey() throws IOException {
        saveUserProperty("scriptor.generation.directory", "/old/generation");

        ScriptorProperties properties = new Scriptor(ScriptorEdition.ARCHITECT_ENT).getProperties();
        assertEquals("/old/generation", properties.getGenerationDirectory());
    }

    @Test
    void commandLinePropertiesOverrideSavedValues() throws IOException {
        saveUserProperty(ScriptorProperties.MIA_GENERATION_DIRECTORY, "/saved/generation");
        System.setProperty(ScriptorProperties.MIA_GENERATION_DIRECTORY, "/command/line");

        ScriptorProperties properties = new Scriptor(ScriptorEdition.ARCHITECT_ENT).getProperties();
        assertEquals("/command/line", properties.getGenerationDirectory());
    }
}
