/*
 * Builds the cartography model in memory: each create method returns a new private nested object,
 * and callers connect objects through setters and through the lists that getters hand out. The
 * lists are created with their owner and returned live, so adding to or removing from a returned
 * list changes the model itself. Only two setters keep both ends of a link in step:
 * PackageElement.setPackage updates the owning package's ownedElements, and
 * PackageDependency.setSource updates the source package's dependencies. All other references
 * (extends, target, redefines, service) are one-way. No class overrides equals, so list lookups
 * compare objects by identity.
 */
package com.mia.studio.generation.discovery.metamodel.gendisco;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.util.UniqueEList;
import org.eclipse.emf.ecore.EClass;

/**
 * The plain implementation of the cartography model: {@link IGendiscoFactory#eINSTANCE} and one
 * nested class per kind of element.
 */
class GendiscoFactory implements IGendiscoFactory {

    /**
     * Every create method returns a fresh object whose lists are empty and whose other fields are
     * null; it is linked to nothing until a setter or a list add connects it.
     */
    @Override
    public IDomain createDomain() {
        return new Domain();
    }

    @Override
    public IProject createProject() {
        return new Project();
    }

    @Override
    public IPackage createPackage() {
        return new Package();
    }

    @Override
    public IPackageGroup createPackageGroup() {
        return new PackageGroup();
    }

    @Override
    public IPackageDependency createPackageDependency() {
        return new PackageDependency();
    }

    @Override
    public IParameter createParameter() {
        return new Parameter();
    }

    @Override
    public IScenario createScenario() {
        return new Scenario();
    }

    @Override
    public IProfile createProfile() {
        return new Profile();
    }

    @Override
    public IProfileElement createProfileElement() {
        return new ProfileElement();
    }

    @Override
    public IService createService() {
        return new Service();
    }

    @Override
    public IPreAction createPreAction() {
        return new PreAction();
    }

    @Override
    public IPostAction createPostAction() {
        return new PostAction();
    }

    @Override
    public IPostWriteAction createPostWriteAction() {
        return new PostWriteAction();
    }

    @Override
    public IMacro createMacro() {
        return new Macro();
    }

    @Override
    public ITemplate createTemplate() {
        return new Template();
    }

    /**
     * The base of the named kinds; the name stays null until set and is not checked for uniqueness
     * anywhere here.
     */
    private abstract static class NamedElement implements INamedElement {

        private String name;

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * The root of the model; its four lists are filled directly through the getters, since no add
     * methods exist.
     */
    private static class Domain implements IDomain {

        private final List<IProject> projects = new ArrayList<IProject>();

        private final List<IPackage> packages = new ArrayList<IPackage>();

        private final List<IPackageGroup> packagesGroups = new ArrayList<IPackageGroup>();

        private final List<IProfile> profiles = new ArrayList<IProfile>();

        /**
         * Stored as a plain name string; nothing here looks the name up or checks that a resolver
         * of that name exists.
         */
        private String referenceResolver;

        @Override
        public List<IProject> getProjects() {
            return projects;
        }

        @Override
        public List<IPackage> getPackages() {
            return packages;
        }

        @Override
        public List<IPackageGroup> getPackagesGroups() {
            return packagesGroups;
        }

        @Override
        public List<IProfile> getProfiles() {
            return profiles;
        }

        @Override
        public String getReferenceResolver() {
            return referenceResolver;
        }

        @Override
        public void setReferenceResolver(String name) {
            this.referenceResolver = name;
        }
    }

    private static class Project extends NamedElement implements IProject {

        private String metamodel;

        private String location;

        /**
         * The content accepts any named element, so the list's type does not limit what a project
         * may hold.
         */
        private final List<INamedElement> content = new ArrayList<INamedElement>();

        @Override
        public String getMetamodel() {
            return metamodel;
        }

        @Override
        public void setMetamodel(String metamodel) {
            this.metamodel = metamodel;
        }

        @Override
        public String getLocation() {
            return location;
        }

        @Override
        public void setLocation(String location) {
            this.location = location;
        }

        @Override
        public List<INamedElement> getContent() {
            return content;
        }
    }

    private static class Package extends NamedElement implements IPackage {

        private String location;

        /**
         * One-way: setting it changes nothing on the extended package, and nothing here rejects a
         * package that extends itself or a cycle.
         */
        private IPackage extended;

        private final List<IProject> projects = new ArrayList<IProject>();

        /**
         * setPackage on an element keeps this list in step; adding to this list directly does not
         * set the element's package, so the two ends can disagree.
         */
        private final List<IPackageElement> ownedElements = new ArrayList<IPackageElement>();

        private final List<IPackageDependency> dependencies = new ArrayList<IPackageDependency>();

        @Override
        public String getLocation() {
            return location;
        }

        @Override
        public void setLocation(String location) {
            this.location = location;
        }

        /**
         * Returns the bare name with no prefix from an extended package or a group, so two
         * packages with the same name get the same qualified name.
         */
        @Override
        public String getQualifiedName() {
            return getName();
        }

        @Override
        public IPackage getExtends() {
            return extended;
        }

        @Override
        public void setExtends(IPackage extended) {
            this.extended = extended;
        }

        @Override
        public List<IProject> getProjects() {
            return projects;
        }

        @Override
        public List<IPackageElement> getOwnedElements() {
            return ownedElements;
        }

        @Override
        public List<IPackageDependency> getDependencies() {
            return dependencies;
        }
    }

    private abstract static class PackageElement extends NamedElement implements IPackageElement {

        private IPackage aPackage;

        /**
         * Nothing in this class adds to this list; callers fill it, and it is not kept in step
         * with any other list.
         */
        private final List<IPackageElement> isReferencedBy = new ArrayList<IPackageElement>();

        @Override
        public IPackage getPackage() {
            return aPackage;
        }

        /**
         * For example, moving an element from package A to package B removes it from A's
         * ownedElements, sets the field, then adds it to B's list. Setting the same package again
         * does nothing, so the element is never added twice. Passing null only detaches it. This
         * relies on getOwnedElements returning the live list, as Package does.
         */
        @Override
        public void setPackage(IPackage newPackage) {
            if (newPackage != aPackage) {
                if (aPackage != null) {
                    aPackage.getOwnedElements().remove(this);
                }
                aPackage = newPackage;
                if (newPackage != null) {
                    newPackage.getOwnedElements().add(this);
                }
            }
        }

        @Override
        public List<IPackageElement> getIsReferencedBy() {
            return isReferencedBy;
        }
    }

    /**
     * Holds the fields shared by every script kind; the six subclasses below add no state, so the
     * kind is known only from the concrete class and its interface.
     */
    private abstract static class Script extends PackageElement implements IScript {

        private EClass metaObject;

        private String category;

        private String returnType;

        /**
         * Returned live; parameter order is the order in which callers add them, and duplicate
         * names are not rejected.
         */
        private final List<IParameter> parameters = new ArrayList<IParameter>();

        private String documentation;

        private String code;

        /**
         * One-way: the redefined script does not learn which scripts redefine it.
         */
        private IScript redefines;

        @Override
        public EClass getMetaObject() {
            return metaObject;
        }

        @Override
        public void setMetaObject(EClass metaObject) {
            this.metaObject = metaObject;
        }

        @Override
        public String getCategory() {
            return category;
        }

        @Override
        public void setCategory(String category) {
            this.category = category;
        }

        @Override
        public String getReturnType() {
            return returnType;
        }

        @Override
        public void setReturnType(String returnType) {
            this.returnType = returnType;
        }

        @Override
        public List<IParameter> getParameters() {
            return parameters;
        }

        @Override
        public String getDocumentation() {
            return documentation;
        }

        @Override
        public void setDocumentation(String documentation) {
            this.documentation = documentation;
        }

        @Override
        public String getCode() {
            return code;
        }

        @Override
        public void setCode(String code) {
            this.code = code;
        }

        @Override
        public IScript getRedefines() {
            return redefines;
        }

        @Override
        public void setRedefines(IScript redefined) {
            this.redefines = redefined;
        }
    }

    /**
     * Like the five classes that follow, this one exists only to give the script its kind through
     * its interface.
     */
    private static class Macro extends Script implements IMacro {
    }

    private static class Service extends Script implements IService {
    }

    private static class PreAction extends Script implements IPreAction {
    }

    private static class PostAction extends Script implements IPostAction {
    }

    private static class PostWriteAction extends Script implements IPostWriteAction {
    }

    private static class Template extends Script implements ITemplate {
    }

    private static class Scenario extends PackageElement implements IScenario {

        /**
         * One-way, and not checked to belong to the same package as the scenario.
         */
        private IService service;

        @Override
        public IService getService() {
            return service;
        }

        @Override
        public void setService(IService service) {
            this.service = service;
        }
    }

    private static class Parameter extends NamedElement implements IParameter {

        private String type;

        @Override
        public String getType() {
            return type;
        }

        @Override
        public void setType(String type) {
            this.type = type;
        }
    }

    private static class PackageDependency implements IPackageDependency {

        private IPackage source;

        private IPackage target;

        /**
         * Returned live and filled by callers; nothing checks that the elements belong to the
         * target package.
         */
        private final List<IPackageElement> usedElements = new ArrayList<IPackageElement>();

        @Override
        public IPackage getSource() {
            return source;
        }

        /**
         * Mirrors setPackage: the dependency moves from the old source's dependencies list to the
         * new one's, the same source is a no-op, and null only detaches it.
         */
        @Override
        public void setSource(IPackage newSource) {
            if (newSource != source) {
                if (source != null) {
                    source.getDependencies().remove(this);
                }
                source = newSource;
                if (newSource != null) {
                    newSource.getDependencies().add(this);
                }
            }
        }

        @Override
        public IPackage getTarget() {
            return target;
        }

        /**
         * One-way: the target package's dependencies list never holds this dependency, because
         * that list only collects dependencies whose source is that package.
         */
        @Override
        public void setTarget(IPackage target) {
            this.target = target;
        }

        @Override
        public List<IPackageElement> getUsedElements() {
            return usedElements;
        }
    }

    private static class PackageGroup extends NamedElement implements IPackageGroup {

        /**
         * A UniqueEList ignores an add of a package it already holds, so each package appears once
         * in a group; since equals is not overridden, "already holds" means the same object.
         */
        private final List<IPackage> content = new UniqueEList<IPackage>();

        @Override
        public List<IPackage> getContent() {
            return content;
        }
    }

    private static class Profile extends NamedElement implements IProfile {

        /**
         * Unlike package elements, profile elements keep no reference back to their profile, so
         * membership is recorded only in this list.
         */
        private final List<IProfileElement> ownedElements = new ArrayList<IProfileElement>();

        @Override
        public List<IProfileElement> getOwnedElements() {
            return ownedElements;
        }
    }

    private static class ProfileElement extends NamedElement implements IProfileElement {

        private EClass metaObject;

        @Override
        public EClass getMetaObject() {
            return metaObject;
        }

        @Override
        public void setMetaObject(EClass metaObject) {
            this.metaObject = metaObject;
        }
    }
}
