package com.mia.studio.generation.cartography.internal;

import com.mia.openapi.oem.cartography.ReferenceResolver;

/**
 * A reference resolver as the registry offers it: its name, its strategy and its documentation.
 */
public class ResolverInfo
{
    private String            name;

    private ReferenceResolver strategy;

    private String            doc;

    public ResolverInfo ()
    {
    }

    /**
     * @param strategy
     *            the resolver; null for the entry that resolves nothing
     */
    public ResolverInfo ( String name, ReferenceResolver strategy, String doc )
    {
        this.name = name;
        this.strategy = strategy;
        this.doc = doc;
    }

    public String getName ()
    {
        return name;
    }

    public void setName ( String name )
    {
        this.name = name;
    }

    /**
     * @return the resolver, or null for the entry that resolves nothing
     */
    public ReferenceResolver getStrategy ()
    {
        return strategy;
    }

    public void setStrategy ( ReferenceResolver strategy )
    {
        this.strategy = strategy;
    }

    public void setDoc ( String doc )
    {
        this.doc = doc;
    }
}
