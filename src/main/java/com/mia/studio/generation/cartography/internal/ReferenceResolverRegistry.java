/*
 * Loads reference resolver descriptors once from the "reference_resolvers" extension point of
 * "com.mia.studio.generation" and caches them in a static array. Both public lookups call
 * fetchInfos first, so the registry fills lazily on first use and is never rebuilt after that.
 * Index 0 always holds a "No Resolver" entry with a null strategy, and the entries loaded from the
 * registry follow it in registry order.
 */
package com.mia.studio.generation.cartography.internal;

import com.mia.openapi.oem.cartography.ReferenceResolver;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.RegistryFactory;

public class ReferenceResolverRegistry
{
    private static String             EXTENSION_POINT_NAME = "reference_resolvers";

    /**
     * Stays null until the first lookup, and the null check in fetchInfos depends on that.
     */
    private static ResolverInfo[]     RESOLVERS            = null;

    private static void fetchInfos ()
    {
        if ( RESOLVERS == null )
        {
            List<ResolverInfo> resolvers = new ArrayList<ResolverInfo>();
            IConfigurationElement[] elements =
                    RegistryFactory.getRegistry ().getConfigurationElementsFor ( "com.mia.studio.generation", EXTENSION_POINT_NAME );
            ResolverInfo info = null;
            String doc;
            for ( int i = 0; i < elements.length; i++ )
            {
                IConfigurationElement ice = elements[i];
                info = new ResolverInfo ();
                info.setName ( ice.getAttribute ( "name" ) );
                doc = ice.getAttribute ( "documentation" );
                if ( doc == null || doc.length () == 0 )
                {
                    doc = "No documentation";
                }
                info.setDoc ( doc );
                try
                {
                	// The entry is added only after its strategy class has been instantiated, so
                	// an element whose strategy fails with CoreException is reported on stderr and
                	// left out.
                	info.setStrategy ( (ReferenceResolver) ice.createExecutableExtension ( "strategy" ) );
                    resolvers.add ( info );
                }
                catch ( CoreException e )
                {
                    System.err.println ( "Invalid reference resolver strategy " + info.getName () + " : " + e.getMessage () );
                }
            }
            // One extra slot holds the placeholder: for example, three valid resolvers give a
            // length of 4, with the loaded entries copied into indexes 1 to 3.
            RESOLVERS = new ResolverInfo[resolvers.size () + 1];
            RESOLVERS[0] = new ResolverInfo ( "No Resolver", null, "Do not resolve references" );
            System.arraycopy ( resolvers.toArray (), 0, RESOLVERS, 1, RESOLVERS.length - 1 );
        }
    }

    public static ResolverInfo[] getResolvers ()
    {
        fetchInfos ();
        return RESOLVERS;
    }

    /**
     * Returns the first entry whose strategy's exact runtime class equals the argument, so
     * subclasses don't match. The placeholder is skipped because its strategy is null, and the
     * method returns null when nothing matches.
     */
    public static ResolverInfo getResolverByStrategy ( Class<?> strategy )
    {
        fetchInfos ();
        for ( ResolverInfo info : RESOLVERS )
        {
            ReferenceResolver anotherStrategy = info.getStrategy ();
            if ( anotherStrategy != null && strategy.equals ( anotherStrategy.getClass () ) )
            {
                return info;
            }
        }
        return null;
    }
}
