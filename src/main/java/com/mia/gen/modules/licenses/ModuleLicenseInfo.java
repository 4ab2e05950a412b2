/*
 * Ties a module to the license info base class, built from the module's licence name and null, and
 * gets its listener from the shared factory.
 */
package com.mia.gen.modules.licenses;

import com.mia.core.modules.licenses.ModuleLmConnectionListener;
import com.mia.gen.modules.Module;

import scriptor.generic.LicenseInfo;

/**
 * License information of a Scriptor {@link Module}.
 */
public class ModuleLicenseInfo 
	extends LicenseInfo {

	private Module module;
	
	public ModuleLicenseInfo(Module module) {
		super(module.getLicenceName(), null);
		this.module = module;
	}
	
	@Override
	public ModuleLmConnectionListener getListener() {
		// Relies on a factory that has been constructed and not yet closed.
		return ModuleConnectionListenerFactory.getInstance().createModuleConnectionListener(module);
	}
	
	
	public Module getModule() {
		return module;
	}
}
