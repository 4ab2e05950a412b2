/*
 * Builds license-manager listeners that report module license events in batch runs to the Scriptor
 * output and error consoles. Constructing the factory makes it the shared instance through the
 * superclass constructor. Each listener it creates keeps the Scriptor and module passed in.
 * Failures and refusals go to the error console. Opened, closed and expiry notices go to the
 * output console.
 */
package com.mia.gen.modules.licenses;

import com.mia.core.modules.licenses.ModuleLmConnectionListener;
import com.mia.gen.modules.Module;

import java.text.MessageFormat;

import scriptor.generic.Scriptor;

/**
 * Provides the standard {@link ModuleConnectionListenerFactory} implementation<br/>
 * for batch execution, reporting to the Scriptor consoles.
 */
public class BatchModuleConnectionListenerFactory
	extends ModuleConnectionListenerFactory {

	
	/**
	 * Given to every listener this factory creates; close() sets it to null, so no listener should
	 * be created after closing.
	 */
	protected Scriptor scriptor;
	
	
	protected static class LmModuleStandardConnectionListener implements ModuleLmConnectionListener {
		private Scriptor scriptor;
		private Module module;
		
		public LmModuleStandardConnectionListener(Scriptor scriptor, Module module) {
			this.scriptor = scriptor;
			this.module = module;
		}

		/**
		 * Closes the module connection before writing the message, with a header line, to the
		 * error console.
		 */
		public void failed(String message) {
			// close the module connection before reporting the error
			scriptor.closeModuleConnection(module);
			scriptor.getLogManager().getErrConsole().submitRequest(new StringBuilder("License Manager Error \n").append(message).toString());
		}

		public void refused(String message) {
			scriptor.getLogManager().getErrConsole().submitRequest(message);
		}

	    /**
	     * Builds the default refusal text with the module's display name (for the analysis module,
	     * "Analysis" fills both {0} slots) and reports it through refused(String).
	     */
	    public void refused() {
        	refused(MessageFormat.format(
        			// do not NLS following message
        			"No license of MIA-{0} module could be retrieved. Please contact support to order a registered version of MIA-{0}", 
        			module.getName()));
	    }
	    
	    protected Module getModule() {
	        return module;
	    }

		/**
		 * Reports only from 0 to 99 remaining days: 2 to 99 gives a count, 1 says tomorrow and 0
		 * says tonight. Negative values, or 100 and more, print nothing.
		 */
		public void evaluation(int nbDays) {
 			if (nbDays>=2 && nbDays<=99) {
 				scriptor.getLogManager().getOutConsole().submitRequest(MessageFormat.format(
	            		"License information : this license of Mia-{0} will expired in {1} days.", 
	            		module.getName(), 
	            		nbDays));
				
 			} else if (nbDays==1) {
				scriptor.getLogManager().getOutConsole().submitRequest(MessageFormat.format(
	            		"License information : this license of Mia-{0} will expired tomorrow.", 
	            		module.getName()));
				
				
 			} else if (nbDays==0) {
				scriptor.getLogManager().getOutConsole().submitRequest(MessageFormat.format(
	            		"License information : this license of Mia-{0} will expired tonight at midnight.", 
	            		module.getName()));
			}
		}
	 	
	    public void opened() {
	    	// Uses the licence name, not the display name. For a module whose licence name is
	    	// null, StringBuilder appends the text "null".
	    	opened(new StringBuilder("[License Module information] Obtained feature ").append(module.getLicenceName()).toString());
	    }
	    
	    public void opened(String message) {
	    	scriptor.getLogManager().getOutConsole().submitRequest(message);
	    }

	    public void closed() {
			closed(new StringBuilder("[License Module information] Released feature ").append(module.getLicenceName()).toString());
	    }
	    
	    public void closed(String message) {
	    	scriptor.getLogManager().getOutConsole().submitRequest(message);
	    }
	}
	
	public BatchModuleConnectionListenerFactory(Scriptor scriptor) {
		this.scriptor = scriptor;
	}
	
	
	/**
	 * Return the standard BATCH listener for licence checkout of FREE/LICENSED modules 
	 */
	@Override
	protected ModuleLmConnectionListener createStandardModuleConnectionListener(
			Module module) {
		// Returns a new listener on every call; none is cached.
		return new LmModuleStandardConnectionListener(scriptor, module);
	}
	
	
	@Override
	public void close() {
		// The superclass close() clears the shared factory, so
		// ModuleConnectionListenerFactory.getInstance() returns null afterwards.
		super.close();
		scriptor = null;
	}

}
