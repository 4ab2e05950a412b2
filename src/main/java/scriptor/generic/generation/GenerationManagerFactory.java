/*
 * Singleton that builds GenerationManager instances and tells each registered listener about every
 * new one through a PropertyChangeEvent named "generationManagers", with a null old value and the
 * new manager as the new value.
 */
package scriptor.generic.generation;

import com.mia.resource.MiaResource;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import scriptor.generic.Scriptor;
import scriptor.generic.common.ILaunchable;

/**
 * {@link GenerationManager} factory
 * 
 */
public final class GenerationManagerFactory implements IGenerationManagerFactory {

	public static final GenerationManagerFactory INSTANCE = new GenerationManagerFactory();
	private static final String GENERATION_MANAGERS = "generationManagers";

	private GenerationManagerFactory() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see scriptor.generic.generation.IGenerationManagerFactory#createInstance
	 * (scriptor.generic.Scriptor,
	 * scriptor.generic.common.ILaunchable,
	 * com.mia.resource.MiaResource)
	 */
	public GenerationManager createInstance(Scriptor scriptor, ILaunchable launchConfiguration, MiaResource model) {
		GenerationManager newInstance = new GenerationManager(scriptor, launchConfiguration, model);
		// Listeners are told synchronously, in registration order, before the manager is returned.
		for (PropertyChangeListener listener : listeners)
			listener.propertyChange(new PropertyChangeEvent(this, GENERATION_MANAGERS, null, newInstance));
		return newInstance;
	}

	/**
	 * Only grows; duplicates are kept and are notified once per registration.
	 */
	private List<PropertyChangeListener> listeners = new ArrayList<PropertyChangeListener>();

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * scriptor.generic.generation.IGenerationManagerFactory#addListener(java.
	 * beans.PropertyChangeListener)
	 */
	public void addListener(PropertyChangeListener listener) {
		listeners.add(listener);
	}
}
