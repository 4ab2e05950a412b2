package com.mia.studio.generation.artefact.metamodel.generation;

import java.util.Objects;

/**
 * The plain implementation of {@link GenerationFactory} and of the artefacts it creates.
 */
class GenerationFactoryImpl implements GenerationFactory {

    public MSPackage createMSPackage() {
        return new MSPackageImpl();
    }

    public MSProfile createMSProfile() {
        return new MSProfileImpl();
    }

    public MSPackageSystem createMSPackageSystem() {
        return new MSPackageSystemImpl();
    }

    /**
     * The state shared by every generation artefact. Equality and hash code rest on the concrete
     * class (the kind), the bundle symbolic name and the path only; the header data may change
     * while the artefact stays the same file.
     */
    private abstract static class AbstractArtefact implements MSGenerationArtefact {
        private String bundleSymbolicName;
        private String path;
        private String name;
        private String documentation;
        private String metamodelName;

        public String getBundleSymbolicName() {
            return bundleSymbolicName;
        }

        public void setBundleSymbolicName(String bundleSymbolicName) {
            this.bundleSymbolicName = bundleSymbolicName;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setDocumentation(String documentation) {
            this.documentation = documentation;
        }

        public String getMetamodelName() {
            return metamodelName;
        }

        public void setMetamodelName(String metamodelName) {
            this.metamodelName = metamodelName;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (other == null || other.getClass() != getClass()) {
                return false;
            }
            AbstractArtefact artefact = (AbstractArtefact) other;
            return Objects.equals(bundleSymbolicName, artefact.bundleSymbolicName)
                    && Objects.equals(path, artefact.path);
        }

        @Override
        public int hashCode() {
            return Objects.hash(getClass(), bundleSymbolicName, path);
        }

        /**
         * The location of the artefact, for example "platform:/plugin/my.generator/packages/a.pkg".
         * Only a system package has no path; it gets "#System" after the bundle.
         */
        @Override
        public String toString() {
            StringBuilder b = new StringBuilder("platform:/plugin/").append(bundleSymbolicName).append('/');
            if (path != null) {
                b.append(path);
            } else {
                b.append("#System");
            }
            return b.toString();
        }
    }

    private static class MSPackageImpl extends AbstractArtefact implements MSPackage {
        private String extendedPackage;

        public void setExtendedPackage(String superPackageName) {
            this.extendedPackage = superPackageName;
        }
    }

    private static class MSPackageSystemImpl extends MSPackageImpl implements MSPackageSystem {
    }

    private static class MSProfileImpl extends AbstractArtefact implements MSProfile {
    }
}
