/*
 * Creates the writer for each kind of resource. Package writers are chosen from the lock state of
 * the project unit, profile writers are created directly, and the metrics, trace and scripts list
 * writers require the Scriptor context given to the constructor.
 */
package scriptor.generic.io.internal;

import com.mia.internal.core.resource.ProjectUnitLock;

import scriptor.generic.Scriptor;
import scriptor.generic.generation.GenerationManager;
import scriptor.generic.io.MetricsReportWriter;
import scriptor.generic.io.PackageWriter;
import scriptor.generic.io.ProfileWriter;
import scriptor.generic.io.ResourceWriterFactory;
import scriptor.generic.io.TraceWriter;

public class DefaultResourceWriterFactory implements ResourceWriterFactory {
	/**
	 * Constructor for DefaultResourceWriterFactory.
	 */
	public DefaultResourceWriterFactory(Scriptor scriptor) {
		this.scriptor = scriptor;
	}

    /**
     * Constructor for DefaultResourceWriterFactory without context.
     */
    public DefaultResourceWriterFactory() {
       
    }

	private Scriptor getScriptor() {
		return scriptor;
	}


	/* simple factory method.
	 * @see scriptor.generic.io.ResourceWriterFactory#createPackageWriter(com.mia.internal.core.resource.ProjectUnitLock)
	 */
	public PackageWriter createPackageWriter(ProjectUnitLock plock) {
		// An unlocked unit gets the plain XML writer; any other lock state gets the locked writer.
		if (plock.isNotLocked()) {
			return new XMLBasicPackageWriter();
		} else {;
			return new XMLLockedPackageWriter();
		}
	}

	/* simple factory method.
	 * @see scriptor.generic.io.ResourceWriterFactory#createPackageStandaloneWriter()
	 */
	public PackageWriter createPackageStandaloneWriter() {
		return new XMLStandalonePackageWriter();
	}

	/* simple factory method.
	 * @see scriptor.generic.io.ResourceWriterFactory#createProfileWriter()
	 */
	public ProfileWriter createProfileWriter() {
		return new XMLProfileWriter();
	}

	/* simple factory method.
	 * @see scriptor.generic.io.ResourceWriterFactory#createProfileStandaloneWriter()
	 */
	public ProfileWriter createProfileStandaloneWriter() {
		// The standalone variant returns the same writer type as createProfileWriter.
		return new XMLProfileWriter();
	}

	public MetricsReportWriter createMetricsReportWriter()
	{
        // A factory built without context refuses to create this writer instead of handing it a
        // null Scriptor.
        if(getScriptor()==null)
         {
            throw new UnsupportedOperationException("Cannot provide Report writer : no generation engine context is given to writer factory") ;
         }
        return new XMLMetricsReportWriter(getScriptor()) ;
	}

	/**
     * Fournit un writer de trace d'exécution
	 */
	public TraceWriter createTraceWriter(GenerationManager localeProcessor) {
        // Same guard as for the metrics writer; the GenerationManager is passed through unchanged.
        if(getScriptor()==null)
        {
           throw new UnsupportedOperationException("Cannot provide Trace writer : no generation engine context is given to writer factory") ;
        }
   		return new XMLTraceWriter(getScriptor(),localeProcessor);
	}
	
	public ScriptsListWriter createScripsListWriter()
	{
       // Same guard again; only these three writers depend on the context.
       if(getScriptor()==null)
       {
           throw new UnsupportedOperationException("Cannot provide Scripts List writer : no generation engine context is given to writer factory") ;
       }
       return new ScriptsListWriter(getScriptor()) ;
   	}


	/**
	 * Null when the no-argument constructor was used; the guarded methods above rely on this
	 * check.
	 */
	private Scriptor scriptor;

}
