package scriptor.generic.kernel.internal;

import com.mia.core.context.MapEditor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import scriptor.generic.kernel.RichContext;

/**
 * Class implementing a context of variables and values used during the
 * execution of macro actions or of imbricated macro action.
 */
public class RichContextImpl extends ResolvableElement implements RichContext {

	/**
	 * Receives setModified(true) after every change. Copies made by copy() have no container, and
	 * basicRemove sets it back to null.
	 */
	private ResolvableContainer container;
	// the real values
	private Map values = new HashMap();
	// the values editor
	private Editor editor;

	/**
	 * Inner class implementing the editor.
	 */
	protected class Editor implements MapEditor {

		public void clear() {
			RichContextImpl.this.clear();
		}

		public Object getValue(String key) {
			return RichContextImpl.this.getValue(key);
		}

		public boolean isCommonKey(String key) {
			// Goes through hasLocalValue, so a key mapped to null does not count as common.
			return RichContextImpl.this.hasLocalValue(key);
		}

		public boolean isOverrideSystemKey(String key) {
			// isSystemKey always returns false, so this method always returns false as well.
			if (isSystemKey(key)) {
				if (isCommonKey(key)) {
					return true;
				}
			}
			return false;
		}

		public boolean isSystemKey(String key) {
			// all keys are considered as versatile and written by the user ...
			return false;
		}

		public Set<String> keySet() {
			return RichContextImpl.this.keySet();
		}

		public void removeKey(String key) {
			RichContextImpl.this.remove(key);
		}

		public void setValue(String key, Object value) {
			RichContextImpl.this.setValue(key, value);
		}

		public int size() {
			return keySet().size();
		}
	}

	/**
	 * Constructor.
	 */
	private RichContextImpl() {
		values = new HashMap();
	}

	/**
	 * Constructor.
	 * 
	 * @param container
	 *            the container of the RichContext.
	 */
	public RichContextImpl(ResolvableContainer container) {
		this.container = container;
	}

	/**
	 * {@inheritDoc}
	 */
	public MapEditor getEditor() {
		// Created on first use, then the same editor is returned on every later call.
		if (editor == null) {
			editor = new Editor();
		}
		return editor;
	}

	/**
	 * Access the map containing the key/value pairs holded by the Context. This
	 * Map is closer to the internal way of working than the MapEditor. The
	 * MapEditor, although giving the same work, is capable of making some other
	 * treatments.
	 * 
	 * @return the Map used to hold the keys values holded by the Context.
	 */
	public Map<String, Object> getValues() {
		return (Map<String, Object>) values;
	}

	/**
	 * {@inheritDoc}
	 */
	public void clear() {
		getValues().clear();
		if (container != null) {
			container.setModified(true);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Object getValue(String key) {
		return getValues().get(key);
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean hasLocalValue(String key) {
		// A key whose value is null answers false, the same as a key that is absent.
		if (getValues().get(key) != null) {
			return true;
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getString(String key) {
		Object value = getValue(key);
		// A missing key and a null value both read as an empty string, never as null.
		return (value != null) ? value.toString() : "";
	}

	/**
	 * {@inheritDoc}
	 */
	public String get(String key) {
		return getString(key);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setValue(String key, Object value) {
		getValues().put(key, value);
		if (container != null) {
			container.setModified(true);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void remove(String key) {
		getValues().remove(key);
		if (container != null) {
			container.setModified(true);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public Set<String> keySet() {
		// Returns a new set, so callers can change it without touching the context's map.
		Set<String> keys = new HashSet<String>();
		keys.addAll(getValues().keySet());
		return keys;
	}

	/**
	 * {@inheritDoc}
	 */
	public Collection values() {
		Collection values = new ArrayList();
		values.addAll(getValues().values());
		return values;
	}

	/**
	 * {@inheritDoc}
	 */
	public int size() {
		// Counts keys, including keys whose value is null.
		return keySet().size();
	}

	/**
	 * {@inheritDoc}
	 */
	protected void basicRemove() {
		container = null;
	}

	/**
	 * {@inheritDoc}
	 */
	protected ResolvableContainer getContainer() {
		return container;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getName() {
		return (container != null) ? container.getName() : null;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isLightweightResolvable() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean resolve() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getKind() {
		return "RichContext";
	}

	/**
	 * {@inheritDoc}
	 */
	public String getKinds() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getQualifiedName() {
		return getName();
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isModified() {
		// Always false, whatever the container's own flag says.
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public void cut() {
	}

	/**
	 * {@inheritDoc}
	 */
	public RichContext copy() {
		// A shallow copy: the values are shared, not cloned, and the copy has no container.
		RichContextImpl context = new RichContextImpl();
		for (String key : getValues().keySet()) {
			// the copy has no container to notify, so values are stored directly
			context.getValues().put(key, getValue(key));
		}
		return context;
	}

	/**
	 * {@inheritDoc}
	 */
	public RichContext copyTo(RichContext otherContext) {
		// Goes through otherContext.setValue, so the target runs its own notifications. Keys that
		// exist only in the target are kept.
		for (String key : getValues().keySet()) {
			otherContext.setValue(key, getValue(key));
		}
		return otherContext;
	}

}
