package scriptor.generic.generation;

import com.mia.resource.MiaResource;

import java.beans.PropertyChangeListener;

import scriptor.generic.Scriptor;
import scriptor.generic.common.ILaunchable;

/**
 * Interface. Used to manage Generation Manager creation.
 * 
 *
 */
public interface IGenerationManagerFactory {

	/**
	 * Default instance to use for GenerationManager creation.
	 */
	public static final IGenerationManagerFactory INSTANCE = GenerationManagerFactory.INSTANCE;

	/**
	 * Creates a new GenerationManager
	 * 
	 * @param scriptor
	 *            the scriptor for the new generation manager
	 * @return the newly created GenerationManager
	 */
	GenerationManager createInstance(Scriptor scriptor, ILaunchable launchConfiguration, MiaResource model);

	/**
	 * Listen to generation manager creation.
	 * 
	 * @param listener
	 */
	void addListener(PropertyChangeListener listener);

}
