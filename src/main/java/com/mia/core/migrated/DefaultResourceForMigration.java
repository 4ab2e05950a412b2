package com.mia.core.migrated;

import com.mia.openapi.DefaultMIAModel;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;

/**
 * A resource holding a model migrated from the legacy engine, with the legacy (migrated) model
 * its objects send their script calls to.
 */
public class DefaultResourceForMigration extends ResourceImpl {

    private final DefaultMIAModel attachedMiaModel;

    public DefaultResourceForMigration(URI uri, DefaultMIAModel attachedMiaModel) {
        super(uri);
        this.attachedMiaModel = attachedMiaModel;
    }

    public DefaultMIAModel getAttachedMiaModel() {
        return attachedMiaModel;
    }
}
