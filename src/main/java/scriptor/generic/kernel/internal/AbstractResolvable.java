package scriptor.generic.kernel.internal;

import com.mia.common.Resolvable;
import com.mia.common.ResolveException;
import com.mia.common.ResolveManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * Defines behaviour provided by some elements of the model. This comprises the resolution system,
 * the modification system and property change management
 */
public abstract class AbstractResolvable extends RootEntity implements Resolvable {

	protected String documentation;

	/**
	 * The listeners of this resolvable
	 */
	private List listeners;

	private boolean isResolvable;

	/**
	 * The last error appeared during resolution
	 */
	private ResolveException lastError;

	/**
	 * The resolve manager attached with this resolvable
	 */
	private ResolveManager resolveManager;

	/** Default constructor */
	AbstractResolvable() { setResolvable(false); }

	public void addPropertyChangeListener(PropertyChangeListener l) {
		if (getResolveManager() != null)
			getResolveManager().addPropertyChangeListener(this, l);
	}

	/**
	 * Fire a "property changed" notification
	 */
	protected final void firePropertyChanged(
			String propertyName,
			boolean resolvableProperty,
			Object oldValue,
			Object newValue) {
		// With no resolve manager the event is dropped. Listeners are registered on the manager,
		// not on this object.
		if (getResolveManager() != null) {
			PropertyChangeEvent event =
					new PropertyChangeEvent(this, propertyName, oldValue, newValue);
			getResolveManager().propertyChanged(event, resolvableProperty);
		}
	}

	public String getDocumentation() {
		if (documentation != null)
			return documentation;
		return ""; //$NON-NLS-1$
	}

	public ResolveException getLastError() {
		// Non-resolvable elements never report an error, so hasError and hasWarning are false for
		// them.
		if (!isResolvable()) {
			return null;
		}
		return lastError;
	}

	/**
	 * Return the listeners
	 */
	private List getListeners() {
		return listeners;
	}

	public boolean isRemoved() {
		if (getContainer() == null) {
			return true;
		}
		return false;
	}

	public boolean hasError() {
		if (getLastError() != null)
			return true;
		return false;
	}

	public boolean hasWarning() {
		// A warning is stored as the last error, so hasWarning implies hasError.
		if (hasError() && getLastError().isWarning())
			return true;
		return false;
	}

	public boolean isDocumentable() {
		return true;
	}

	public boolean isResolvable() {
		return isResolvable;
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		if (getResolveManager() != null)
			getResolveManager().removePropertyChangeListener(this, l);
	}

	/**
	 * Executed when the object is modified. Marks the object as modified.
	 */
	protected void hasBeenModified() {
		setModified(true);
	}

	/**
	 * Initiate or revert object modifications. The state is propagated to the
	 * container when access can be checked and the object is not removed.
	 */
	protected void setModified(boolean modified) {
		// The state lives in the container. Nothing is recorded when there is no manager, when
		// access can't be checked, or when the element is removed (it has no container).
		if ((getResolveManager() != null)
				&& getResolveManager().canCheckAccess()
				&& (!isRemoved())) {
			getContainer().setModified(modified);
		}
	}

	public boolean isModified() {
		if ((getResolveManager() != null)
				&& getResolveManager().canCheckAccess()
				&& (!isRemoved())
		) {
			return getContainer().isModified();
		}
		return false;
	}

	/**
	 * Returns the container of this resolvable
	 *
	 * @return the {@link ResolvableContainer container}
	 */
	protected abstract ResolvableContainer getContainer();

	public void setDocumentation(String documentation) {
		String oldValue = getDocumentation();
		// Setting null stores null, which getDocumentation then reports as "".
		if (oldValue.equals(documentation))
			return;
		this.documentation = documentation;
		firePropertyChanged("documentation", false, oldValue, documentation); //$NON-NLS-1$

		hasBeenModified();
	}

	protected void setLastError(ResolveException newError) {

		// Unchanged errors (both null, or equal) fire no event and don't touch the container.
		if ((lastError == null) && (newError == null))
			return;
		if ((lastError != null) && (newError != null)
				&& lastError.equals(newError))
			return;

		ResolveException oldValue = lastError;
		lastError = newError;

		// The container is updated first, so its child error state is current when listeners get
		// the event.
		if (getContainer() != null) {
			getContainer().updateChildError();
		}

		firePropertyChanged("lastError", true, oldValue, newError); //$NON-NLS-1$

	}

	/**
	 * Sets this implementation resolvable or not
	 * @param isResolvable depends of the implementation
	 */
	public void setResolvable(boolean isResolvable) {
		this.isResolvable = isResolvable;
	}

	public ResolveManager getResolveManager() {
		return resolveManager;
	}

	public void setResolveManager(ResolveManager resolveManager) {
		this.resolveManager = resolveManager;
	}
}
