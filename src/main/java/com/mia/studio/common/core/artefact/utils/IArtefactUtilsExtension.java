package com.mia.studio.common.core.artefact.utils;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import scriptor.generic.Scriptor;

/**
 * Artefact discovery with a given Scriptor: its readers read the headers and its edition makes
 * the authoring filter.
 */
public interface IArtefactUtilsExtension {

    /**
     * @return the artefacts of the bundle and of the bundles it requires, directly or not, whose
     *         metamodel the Scriptor's repository serves; the bundle's own come first
     */
    List<MSArtefact> computeAccessibleArtefacts(Scriptor scriptor, String bundleSymbolicName, IProgressMonitor monitor);

    /**
     * @return the accessible artefacts (as {@link #computeAccessibleArtefacts(Scriptor, String, IProgressMonitor)})
     *         that the filter keeps
     */
    <T extends MSArtefact> List<T> computeAccessibleArtefacts(Scriptor scriptor, String bundleSymbolicName,
            IArtefactFilter filter, IProgressMonitor monitor);
}
