package com.mia.gen.modules.licenses;

import com.mia.core.modules.licenses.ModuleLmConnectionListener;
import com.mia.gen.modules.Module;

/**
 * Each product launcher should create a specific module listener factory to
 * handle obtained/released triggers.<br>
 */
public abstract class ModuleConnectionListenerFactory {

	/**
	 * The last constructed factory wins. close() resets the field to null, so getInstance()
	 * returns null until another factory is built.
	 */
	protected static ModuleConnectionListenerFactory moduleListenerFactory;
		
	protected ModuleConnectionListenerFactory() {
		moduleListenerFactory = this;
	}
	
	/**
	 * Return the factory previously defined by a Scriptor launcher.
	 */
	public static ModuleConnectionListenerFactory getInstance() {
		return moduleListenerFactory;
	}

	
	/**
	 * Return a standard {@link ModuleLmConnectionListener} according to the launcher
	 * environment
	 * 
	 */
	protected abstract ModuleLmConnectionListener createStandardModuleConnectionListener(Module module);
	
	/**
	 * Return the {@link ModuleLmConnectionListener} of a specific module.<br/>
	 * The module is identified by the <i>module</i> argument.
	 * 
	 * @param module
	 */
	public ModuleLmConnectionListener createModuleConnectionListener(Module module) {
		final ModuleLmConnectionListener moduleConnectionListener;
		// analysis falls through to default. To give a module its own listener, add a case with
		// its own body before default.
		switch (module) {			
		case analysis:
		// modules without a specific handler use the standard listener
		default: {
			moduleConnectionListener = createStandardModuleConnectionListener(module);
			break;
		}
		}
		return moduleConnectionListener;		
	}
	
	
	/**
	 * Request to close the factory
	 */
	public void close() {
		moduleListenerFactory = null;
	}
}
