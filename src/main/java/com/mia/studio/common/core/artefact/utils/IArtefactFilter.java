package com.mia.studio.common.core.artefact.utils;

import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;

/**
 * Selects artefacts during artefact discovery.
 */
public interface IArtefactFilter {

    /**
     * Lets the visitor see the filter when it is of a kind the visitor knows, so that a search can
     * be narrowed before any artefact is read; filters of other kinds do nothing.
     */
    void accept(Visitor visitor);

    /**
     * @return true to keep the artefact
     */
    boolean accept(MSArtefact artefact);

    /**
     * Sees the filters that narrow a search to one bundle.
     */
    interface Visitor {

        void visit(SymbolicName filter);
    }

    /**
     * Keeps every artefact; subclasses redefine {@link #accept(MSArtefact)}.
     */
    class Default implements IArtefactFilter {

        public void accept(Visitor visitor) {
        }

        public boolean accept(MSArtefact artefact) {
            return true;
        }
    }

    /**
     * Keeps the artefacts of one logical name (the package or profile name).
     */
    class LogicalName implements IArtefactFilter {
        private final String name;

        public LogicalName(String name) {
            this.name = name;
        }

        public void accept(Visitor visitor) {
        }

        public boolean accept(MSArtefact artefact) {
            return name != null && name.equals(artefact.getName());
        }
    }

    /**
     * Keeps the artefacts of one bundle.
     */
    class SymbolicName implements IArtefactFilter {
        private final String bundleSymbolicName;

        public SymbolicName(String bundleSymbolicName) {
            this.bundleSymbolicName = bundleSymbolicName;
        }

        public String getBundleSymbolicName() {
            return bundleSymbolicName;
        }

        public void accept(Visitor visitor) {
            visitor.visit(this);
        }

        public boolean accept(MSArtefact artefact) {
            return bundleSymbolicName != null && bundleSymbolicName.equals(artefact.getBundleSymbolicName());
        }
    }
}
