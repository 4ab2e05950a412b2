/*
 * Reports a file as a FileResult whose error, warning, modification and precondition flags are all
 * false, and whose status is always NEW. Removal clears the file field: after remove, isRemoved is
 * true and both name getters return "Removed" instead of reading the file. Listener registration
 * and cut do nothing.
 */
package scriptor.generic.generation;

import com.mia.openapi.oem.GenerationFileStatus;

import java.beans.PropertyChangeListener;
import java.io.File;

public class NotRegeneratedFile implements FileResult {

    private File file;

    /**
     * The labels returned by getKind and getKinds are static, so every instance shares them.
     */
    private static String KIND = "Not Regenerated File";

    private static String KINDS = "Not Regenerated Files";

    public NotRegeneratedFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return this.file;
    }

    public void setFile(File value) {
        this.file = value;
    }

    private static String getKIND() {
        return KIND;
    }

    private static void setKIND(String value) {
        KIND = value;
    }

    private static String getKINDS() {
        return KINDS;
    }

    private static void setKINDS(String value) {
        KINDS = value;
    }

    @Override
    public String getName() {
        // This check comes first so that a removed result, whose file is null, never reaches
        // getFile().getName().
        if (isRemoved())
            return "Removed";
        return getFile().getName();
    }

    @Override
    public String getQualifiedName() {
        if (isRemoved())
            return "Removed";
        return getFile().getPath();
    }

    @Override
    public boolean hasError() {
        return false;
    }

    @Override
    public boolean isFailedPrecondition() {
        return false;
    }

    @Override
    public boolean hasWarning() {
        return false;
    }

    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public boolean isManuallyModified() {
        return false;
    }

    @Override
    public boolean isManuallyModifiable() {
        return false;
    }

    @Override
    public boolean isRemoved() {
        if (getFile() == null)
            return true;
        return false;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {}

    @Override
    public void cut() {}

    @Override
    public void remove() {
        this.file = null;
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {}

    @Override
    public String getKind() {
        return KIND;
    }

    @Override
    public String getKinds() {
        return KINDS;
    }

    @Override
    public GenerationFileStatus getFileStatus() {
        return GenerationFileStatus.NEW;
    }

    @Override
    public boolean isSourceSameAsOutput() {
        return false;
    }

}
