package scriptor.generic.common;

import java.io.File;

/**
 * Interface an object must implement if it can be stored in a file
 * 
 * @stereotype marker
 * @opt attributes
 */
public interface StorableElement {

    public String getName();

    public File getFile();

    /**
     * Callers should check this before writing the element to getFile().
     */
    public boolean canBeSaved();
}// end-of-file
