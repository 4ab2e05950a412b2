/*
 * Root for built-in elements: supplies the read-only SecurityException, ignores listeners, never
 * reports a change, and makes cut a no-op.
 */
package scriptor.generic.kernel.internal;

import com.mia.common.Manageable;

import java.beans.PropertyChangeListener;

/**
 * Common root for System* elements.
 */
abstract class SystemElement extends RootEntity implements Manageable {
  SecurityException newReadOnlyException() {
    // For kind "Category" and name "default" the message reads: The Category "default" is
    // read-only and can't be modified.
    return new SecurityException("The " + getKind() + " \"" + getName() + "\" is read-only and can't be modified");
  }

  public void addPropertyChangeListener(PropertyChangeListener l) {
  }

  public void removePropertyChangeListener(PropertyChangeListener l) {
  }

  public boolean isModified() {
    return false;
  }

  public void cut() {
  }
}
