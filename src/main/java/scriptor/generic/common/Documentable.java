/*
 * Contract for objects that carry a documentation string and accept property change listeners, so
 * that documentation changes can be reported under the shared property name.
 */
package scriptor.generic.common;

import java.beans.PropertyChangeListener;

/**
 * @stereotype interface
 */
public interface Documentable {
	public static final String PROPERTY_DOCUMENTATION = "documentation";

	public void addPropertyChangeListener(PropertyChangeListener l);

	public String getDocumentation();

	public boolean isDocumentable();

	public void removePropertyChangeListener(PropertyChangeListener l);

	public void setDocumentation(String idocumentation);
}
