/*
 * Checks how an edition is chosen from a feature name, which editions may use the analysis module,
 * and that the batch licence listener prints its messages to standard output and error. The last
 * test swaps System.out and System.err for in-memory streams, creates the listener factory for an
 * engine, drives a module listener through its events, and restores the consoles in finally before
 * reading what was printed.
 */
package scriptor.generic;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mia.core.modules.licenses.ModuleLmConnectionListener;
import com.mia.gen.modules.Module;
import com.mia.gen.modules.licenses.BatchModuleConnectionListenerFactory;
import com.mia.gen.modules.licenses.ModuleLicenseInfo;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/**
 * The editions and the licence of the engine.
 */
class ScriptorEditionTest {

    /**
     * The four editions, each checked against its own feature name.
     */
    private static final ScriptorEdition[] EDITIONS = { ScriptorEdition.ARCHITECT_COM, ScriptorEdition.ARCHITECT_ENT,
            ScriptorEdition.DEVELOPER_COM, ScriptorEdition.DEVELOPER_ENT };

    @Test
    void selectEditionOnEachFeatureNameAndAnUnknownOne() {
        for (ScriptorEdition edition : EDITIONS) {
            String featureName = new String(edition.getFeatureName());
            assertSame(edition, ScriptorEdition.selectEdition(featureName));
            // A name with a suffix such as "-2" after the feature name still selects the same
            // edition.
            assertSame(edition, ScriptorEdition.selectEdition(featureName + "-2"));
        }
        // A name that matches no edition falls back to ARCHITECT_COM.
        assertSame(ScriptorEdition.ARCHITECT_COM, ScriptorEdition.selectEdition("UNKNOWN_FEATURE"));
    }

    @Test
    void onlyEnterpriseEditionsCanUseTheAnalysisModule() {
        // Both ENT editions are allowed the analysis module, and both COM editions are refused it.
        assertTrue(new Scriptor(ScriptorEdition.ARCHITECT_ENT).canUseModule(Module.analysis));
        assertTrue(new Scriptor(ScriptorEdition.DEVELOPER_ENT).canUseModule(Module.analysis));
        assertFalse(new Scriptor(ScriptorEdition.ARCHITECT_COM).canUseModule(Module.analysis));
        assertFalse(new Scriptor(ScriptorEdition.DEVELOPER_COM).canUseModule(Module.analysis));
    }

    @Test
    void batchLicenceListenerMessagesReachTheConsoles() {
        PrintStream systemOut = System.out;
        PrintStream systemErr = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        // Autoflushing streams, so each printed line reaches the buffers before they are read.
        System.setOut(new PrintStream(out, true));
        System.setErr(new PrintStream(err, true));
        // The factory is built for an enterprise engine before the listener is obtained, and it is
        // closed in finally together with restoring the consoles.
        BatchModuleConnectionListenerFactory factory = new BatchModuleConnectionListenerFactory(
                new Scriptor(ScriptorEdition.ARCHITECT_ENT));
        try {
            ModuleLmConnectionListener listener = new ModuleLicenseInfo(Module.analysis).getListener();
            // Each event fires once: opened and evaluation(1) print to output, refused and failed
            // to error, as the assertions below check.
            listener.opened();
            listener.evaluation(1);
            listener.refused();
            listener.failed("server down");
        } finally {
            factory.close();
            System.setOut(systemOut);
            System.setErr(systemErr);
        }
        // The buffers are read only after the original consoles are back in place.
        assertTrue(out.toString().contains("Obtained feature"));
        assertTrue(out.toString().contains("will expired tomorrow"));
        assertTrue(err.toString().contains("No license of MIA-Analysis module could be retrieved"));
        assertTrue(err.toString().contains("License Manager Error \nserver down"));
    }
}
