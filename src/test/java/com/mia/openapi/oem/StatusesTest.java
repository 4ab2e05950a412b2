/*
 * Checks the name round trip of file and code-portion statuses: getStatus must map each status's
 * getName() back to that very instance, no two statuses may share a name, and an unknown or null
 * name must give NEW.
 */
package com.mia.openapi.oem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The statuses of generated files and code portions are saved in the generation history by
 * getName() and read back by getStatus(String) (AbstractGenerationManager).
 */
class StatusesTest {

    @Test
    void fileStatusNamesRoundTrip() {
        GenerationFileStatus[] statuses = { GenerationFileStatus.NEW, GenerationFileStatus.MODIFIED,
                GenerationFileStatus.UNMODIFIED, GenerationFileStatus.MODIFIED_FORMAT };
        Set<String> names = new HashSet<String>();
        for (GenerationFileStatus status : statuses) {
            names.add(status.getName());
            // assertSame requires the identical instance, not an equal one; the status name is the
            // failure message.
            assertSame(status, GenerationFileStatus.getStatus(status.getName()), status.getName());
        }
        // The set shrinks when names collide: if two of the four file statuses shared a name, its
        // size would be 3 and this check would fail.
        assertEquals(statuses.length, names.size(), "names must differ: " + names);
    }

    @Test
    void portionStatusNamesRoundTrip() {
        GenerationCodePortionStatus[] statuses = { GenerationCodePortionStatus.NEW,
                GenerationCodePortionStatus.UNMODIFIED, GenerationCodePortionStatus.MODIFIED,
                GenerationCodePortionStatus.MODIFIED_FORMAT, GenerationCodePortionStatus.MODIFIED_PLUS,
                GenerationCodePortionStatus.MODIFIED_LESS };
        Set<String> names = new HashSet<String>();
        for (GenerationCodePortionStatus status : statuses) {
            names.add(status.getName());
            assertSame(status, GenerationCodePortionStatus.getStatus(status.getName()), status.getName());
        }
        assertEquals(statuses.length, names.size(), "names must differ: " + names);
        // Lost delimiters are reloaded with this literal name.
        assertSame(GenerationCodePortionStatus.NEW, GenerationCodePortionStatus.getStatus("New"));
    }

    @Test
    void unknownOrMissingNameGivesNew() {
        assertSame(GenerationFileStatus.NEW, GenerationFileStatus.getStatus("no such status"));
        // A null name must give NEW rather than throw.
        assertSame(GenerationFileStatus.NEW, GenerationFileStatus.getStatus(null));
        assertSame(GenerationCodePortionStatus.NEW, GenerationCodePortionStatus.getStatus("no such status"));
        assertSame(GenerationCodePortionStatus.NEW, GenerationCodePortionStatus.getStatus(null));
    }
}
