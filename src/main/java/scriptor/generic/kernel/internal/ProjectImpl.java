/*
 * Holds one generation project: an ordered list of project units (packages, package extensions and
 * profiles, with the metamodel's system package added first), a metamodel scripts manager, a
 * basic-profiles manager and a map of profile-extended EClasses. Units come in through addPackage,
 * addPackageExtension and addProfile, or through loadArtefact, which reads an artefact's stream,
 * removes any same-named package, builds the unit and then stamps it with bundle name, artefact
 * and workspace timestamp. Each single-element add or remove on the unit list fires a
 * "containedElementsCount" property change. Every load path turns access checking off on the
 * resolve manager and restores the previous value in a finally block. Queries over scenarios,
 * actions, package elements and metaobjects walk the unit list and filter it by type.
 */
package scriptor.generic.kernel.internal;

import com.mia.core.util.AbortedException;
import com.mia.core.util.Filter;
import com.mia.core.util.FilteredIterator;
import com.mia.core.util.Iterators;
import com.mia.metamodel.MetamodelDefinition;
import com.mia.resource.NoSuchMetaObjectException;
import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.artefact.utils.IArtefactFilter;
import com.mia.studio.common.core.artefact.utils.IArtefactUtils;
import com.mia.studio.common.core.artefact.utils.IArtefactUtilsExtension;
import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.MiaGenerationPlugin;
import com.mia.studio.generation.artefact.metamodel.generation.MSGenerationArtefact;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;
import com.mia.studio.generation.artefact.metamodel.generation.MSProfile;
import com.mia.studio.kernel.compiler.CompileException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.util.UniqueEList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.core.plugin.PluginRegistry;

import scriptor.generic.Scriptor;
import scriptor.generic.common.VisibilityKind;
import scriptor.generic.io.PackageReader;
import scriptor.generic.io.ProfileReader;
import scriptor.generic.io.internal.UnsupportedVersionException;
import scriptor.generic.io.internal.XMLBasicProfilesReader;
import scriptor.generic.kernel.DuplicateNameException;
import scriptor.generic.kernel.FileTemplate;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.MetamodelScriptsManager;
import scriptor.generic.kernel.Package;
import scriptor.generic.kernel.PackageElement;
import scriptor.generic.kernel.PackageExtension;
import scriptor.generic.kernel.Profile;
import scriptor.generic.kernel.Project;
import scriptor.generic.kernel.ProjectLoadingHandler;
import scriptor.generic.kernel.ProjectManager;
import scriptor.generic.kernel.ProjectUnit;
import scriptor.generic.kernel.Scenario;
import scriptor.generic.kernel.StatisticsProperties;
import scriptor.generic.packages.BasicPackage;
import scriptor.generic.packages.PackageBuilder;
import scriptor.generic.packages.PackageReadResult;
import scriptor.generic.packages.TypeException;

/**
 * A ResolvableRootContainer whose contained elements are its non-system packages and profiles;
 * whether it has been removed is read from the manager field alone.
 */
public class ProjectImpl  extends ResolvableRootContainer implements Project {
	
    /**
     * Set in the constructor and set to null by remove(), which is exactly what isRemoved() tests.
     */
    private ProjectManagerImpl manager;
    /**
     * This container contains the metamodel elements (Scripts, Functions, metaobjects,...)
     */
    private MetamodelScriptsManager mmScriptsContainer;
    /**
     * Reads the profile artefact's content with XMLBasicProfilesReader into the basic profiles
     * manager. getProfile(MSProfile, ...) and reloadArtefact call it right before loadArtefact
     * builds the Profile unit. A CoreException while opening the stream is printed and the method
     * returns without reading; the stream is closed in finally whenever it was opened.
     */
    public void preBuildProfile(MSProfile artefactAdded) throws IOException {
    	InputStream is = null;
    	try {
			is = IArtefactUtils.INSTANCE.getInputStream(artefactAdded);
			(new XMLBasicProfilesReader()).fileIn(getBasicProfilesManager(), new BufferedInputStream(is));
    	} catch (CoreException e) {
    		e.printStackTrace();
    		return;
    	} finally {
    		if (is != null) {
			is.close();
    		} 
		}
    }
    /**
     * Display name; starts equal to the bundle symbolic name and can change through setName, while
     * bundleSymbolicName stays fixed.
     */
    private String name;

    /**
     * Created lazily by basicGetProjectUnits; holds units in insertion order, so the system
     * package added by the constructor comes first.
     */
    private List<ProjectUnit> projectUnits;
    /**
     * Filled by preBuildProfile and cleared by remove().
     */
    private BasicProfilesManager profilesManager;
    
	private String bundleSymbolicName;
	/**
	 * Cached install location from the PDE plugin registry; it stays null, and the registry is
	 * asked again on each call, as long as no model is found.
	 */
	private String bundleLocation;
    /**
     * Maps a model element to the profile EClass that overrides its own eClass(); created lazily
     * as a WeakHashMap, so an entry does not keep its EObject key alive.
     */
    private Map<EObject, EClass> extendedEClassByEObject;

    // Constructor
    ProjectImpl(ProjectManagerImpl manager, Scriptor scriptor, MetamodelDefinition metaModelDefinition, String bundleSymbolicName) throws IOException {
        // The system package is registered before the profiles manager exists and before the lock
        // check. When the scriptor properties lock the tool on another bundle, an IOException is
        // thrown after all fields have been set up. Example: locked on bundle X, constructing for
        // bundle Y throws; constructing for X, or with no lock, passes.
        this.manager = manager;
        setResolveManager(new BasicResolveManager(this));
        this.name = bundleSymbolicName; 
        this.bundleSymbolicName = bundleSymbolicName;
        this.mmScriptsContainer = new MetamodelScriptsManagerImpl(metaModelDefinition, scriptor, this);
        
        // Goes through basicGetProjectUnits, so this first add already fires
        // containedElementsCount from 0 to 1.
        basicGetProjectUnits().add(getMMScriptsContainer().getSystemPackage());
        
        this.profilesManager = new BasicProfilesManager(this);
        
        if (manager.getScriptor().getProperties().isLockedOnProject() &&
        	!bundleSymbolicName.equals(manager.getScriptor().getProperties().getLockedOnProject())) {
        	throw new IOException(new StringBuilder(String.valueOf(Scriptor.getToolName())).append(" is locked on project ").append(manager.getScriptor().getProperties().getLockedOnProject()).append(".\n You can not load another project.").toString());
        }
        
    }
    
	public String getBundleSymbolicName() {
		return bundleSymbolicName;
	}

	public String getBundleLocation() {
		// Lookup happens only while nothing is cached and a symbolic name exists; a null symbolic
		// name always yields null.
		if(bundleLocation == null){
			if(bundleSymbolicName != null){
				IPluginModelBase plugin = PluginRegistry.findModel(bundleSymbolicName);
				
				if(plugin != null){
					bundleLocation = plugin.getInstallLocation();
				}
			}
		}
		return bundleLocation;
	}

    /**
     * The four overrides report the old and new list sizes as the containedElementsCount property
     * after each single add or remove. Bulk methods such as addAll or clear, and removal through
     * an iterator, are not overridden and fire nothing.
     */
    private List<ProjectUnit> basicGetProjectUnits() {
        if (projectUnits == null) {
            projectUnits = new ArrayList<ProjectUnit>() {
                public boolean add(ProjectUnit unit) {
                    int oldSize = size();
                    boolean result = super.add(unit);
                    firePropertyChanged("containedElementsCount", false, oldSize, size());
                    return result;
                }
                
                public void add(int index, ProjectUnit element) {
                    int oldSize = size();
                    super.add(index, element);
                    firePropertyChanged("containedElementsCount", false, oldSize, size());
                }

                public ProjectUnit remove(int index) {
                    int oldSize = size();
                    ProjectUnit result = super.remove(index);
                    firePropertyChanged("containedElementsCount", false, oldSize, size());
                    return result;
                }

                public boolean remove(Object object) {
                    int oldSize = size();
                    boolean result = super.remove(object);
                    firePropertyChanged("containedElementsCount", false, oldSize, size());
                    return result;
                }
            };
        }
        return projectUnits;
    }

    /**
     * Builds a fresh list from packages then profiles and drops the system package, so the
     * container never reports it among its elements.
     */
    protected Collection<ProjectUnit> basicGetContainedElements() {
        List<ProjectUnit> list = new ArrayList<ProjectUnit>();
        Iterators.addAll(list, getPackages());
        Iterators.addAll(list, getProfiles());
        list.remove(getMMScriptsContainer().getSystemPackage());
        return list;
    }
    
	public boolean isRemoved() {
		// The manager reference doubles as the removal flag; there is no separate boolean.
		if(manager == null){
			return true;
		}
		return false;
	}

	/**
	 * Left empty; the project's own cleanup runs in remove() around super.remove().
	 */
	protected void basicRemove() {
	}
	
	public void removeUnit(ProjectUnit unit) {
		basicGetProjectUnits().remove(unit);
	}
	
	/**
	 * Turns resolution off on the action manager while clearing all actions and running the
	 * superclass removal, then restores the previous flag in finally even when those steps throw.
	 * The profiles manager is cleared and manager nulled only after that. A second call sees
	 * isRemoved() true and does nothing.
	 */
	public void remove() {
		if (!isRemoved()) {
            boolean isResolutionRequired = getMMScriptsContainer().getActionManager().isResolutionRequired();
            try {
                getMMScriptsContainer().getActionManager().setResolutionStatus(false);
                getMMScriptsContainer().getActionManager().clearAll();
                super.remove();
            } 
            finally {
                getMMScriptsContainer().getActionManager().setResolutionStatus(isResolutionRequired);
            }
            getBasicProfilesManager().clear();
            manager = null;
        }
	}

	  /**
	   * Reports success without doing any work at project level.
	   */
	  public boolean resolve() {
	        return true;
	    }
	   
		/**
		 * Rejects an empty name and any name already used by a Package unit, extensions and the
		 * system package included; a null name fails with NullPointerException at length(). The
		 * unit is added to the list, registered with the resolve manager, then marked unmodified.
		 */
		public Package addPackage(String packageName) {
			if (packageName.length() == 0) {
	            throw new IllegalArgumentException("Empty Package name");
	        }
	        if (getPackage(packageName) != null) {
	            throw new DuplicateNameException(packageName);
	        }
	        Package projectUnit = new PackageImpl(this, packageName);
	        basicGetProjectUnits().add(projectUnit);
	        getResolveManager().add(projectUnit);
	        projectUnit.setModified(false);
	        return projectUnit;
		}
		/**
		 * Same checks as addPackage plus a required super package; the name checks run first, so a
		 * duplicate name with a null super package reports DuplicateNameException. The extension
		 * is built from the super package but stored as its own unit.
		 */
		public Package addPackageExtension(String packageName, Package superPackage) {
	        if (packageName.length() == 0) {
	            throw new IllegalArgumentException("Empty Package name");
	        }
	        if (getPackage(packageName) != null) {
	            throw new DuplicateNameException(packageName);
	        }
	        if (superPackage == null) {
	            throw new IllegalArgumentException("Super Package not specified");
	        }
	        Package projectUnit = new PackageExtensionImpl(this, packageName, superPackage);
	        basicGetProjectUnits().add(projectUnit);
	        getResolveManager().add(projectUnit);
	        projectUnit.setModified(false);
	        return projectUnit;
		}
		/**
		 * checkCanCreateProfile throws SecurityException for a metamodel without profile support
		 * before the duplicate-name check runs. The caller's profile object itself is stored and
		 * returned.
		 */
		public Profile addProfile(Profile profile) {
	    	checkCanCreateProfile();
	        if (getProfile(profile.getName()) != null) {
	            throw new DuplicateNameException(profile.getName());
	        }
	        basicGetProjectUnits().add(profile);
	        getResolveManager().add(profile);
	        profile.setModified(false);
	        return profile;
		}
	    private void checkCanCreateProfile() {
	        // Vérifier si le metamodel supporte les profiles
	        if (! getMMScriptsContainer().canUseProfile()) {
	            throw new SecurityException("Profile mechanism is not available for the " + getMMScriptsContainer().getMetamodelDefinition().getName() + " metamodel");            
	        }
	
	    }
	    /**
	     * Only parses the stream into a BasicPackage; closing the stream and touching the unit
	     * list are left to loadArtefact.
	     */
	    private BasicPackage readPackage(InputStream inputStream) throws IOException {
	    	PackageReader packageReader = getManager().getScriptor().getResourceReaderFactory().createPackageReader();
	        return packageReader.fileIn(inputStream);
	    }
	    /**
	     * Access checking stays off for the whole build and is restored in finally. When a super
	     * package name is given, the first accessible artefact with that logical name is turned
	     * into a Package through getPackage, which can load it from another bundle into this
	     * project. Loading stops with TypeException if no such artefact exists or if the super
	     * package already has an extension. The result itself comes from PackageBuilder.
	     */
	    private PackageReadResult loadPackage(BasicPackage basicPackage) throws TypeException {
	        boolean canCheckAccess = getResolveManager().canCheckAccess();
            try {
            	getResolveManager().setCanCheckAccess(false);

            	Package superPackage = null;
            	// Both a null and an empty super package name mean a plain package with no super
            	// package.
            	if (basicPackage.getSuperPackageName() != null && basicPackage.getSuperPackageName().length() > 0) {
            		List<MSArtefact> accessiblesArtefacts = ((IArtefactUtilsExtension)IArtefactUtils.INSTANCE).computeAccessibleArtefacts(getManager().getScriptor(), getBundleSymbolicName(), new IArtefactFilter.LogicalName(basicPackage.getSuperPackageName()), null);
            		if (accessiblesArtefacts.isEmpty()){
	            		throw new TypeException(new StringBuilder("Loading aborted.\nThe Package '").append(basicPackage.getName()).append("' can not be loaded \n").
	            				append("because the Super ").append("Package").append(" '").append(basicPackage.getSuperPackageName()).append("' is not found.").toString());
            		}
            		// Si le parent est defini dans une autre brique, le resoudre et le rajouter a la brique courante
            		superPackage = getPackage((MSPackage)accessiblesArtefacts.get(0));
            		if (superPackage.isExtended()) {
	            		throw new TypeException(new StringBuilder("Loading aborted. The Package '").append(basicPackage.getSuperPackageName()).append("' is already extended.").toString());
            		}
            	} 
            	PackageBuilder builder = new PackageBuilder(getManager().getScriptor(), this);
	            return builder.getPackageReadResult(basicPackage, getManager().getScriptor());
            } catch (UnsupportedVersionException exception) {
                throw exception;
            } finally {
            	getResolveManager().setCanCheckAccess(canCheckAccess);
            }

	    }
	    /**
	     * Public variant that parses the stream itself, then runs the same super-package checks
	     * and build as the private overload. Unlike it, it closes the stream in finally, so the
	     * caller must not use the stream afterwards.
	     */
	    public PackageReadResult loadPackage(InputStream inputStream) throws IOException, TypeException, CompileException {
	    	boolean canCheckAccess = getResolveManager().canCheckAccess();
	    	PackageReader packageReader = getManager().getScriptor().getResourceReaderFactory().createPackageReader();
            try {
            	getResolveManager().setCanCheckAccess(false);

                BasicPackage basicPackage = packageReader.fileIn(inputStream);
            	Package superPackage = null;
            	if (basicPackage.getSuperPackageName() != null && basicPackage.getSuperPackageName().length() > 0) {
            		List<MSArtefact> accessiblesArtefacts = ((IArtefactUtilsExtension)IArtefactUtils.INSTANCE).computeAccessibleArtefacts(getManager().getScriptor(), getBundleSymbolicName(), new IArtefactFilter.LogicalName(basicPackage.getSuperPackageName()), null);
            		if (accessiblesArtefacts.isEmpty()){
	            		throw new TypeException(new StringBuilder("Loading aborted.\nThe Package '").append(basicPackage.getName()).append("' can not be loaded \n").
	            				append("because the Super ").append("Package").append(" '").append(basicPackage.getSuperPackageName()).append("' is not found.").toString());
            		}
            		// Si le parent est defini dans une autre brique, le resoudre et le rajouter a la brique courante
            		superPackage = getPackage((MSPackage)accessiblesArtefacts.get(0));
            		if (superPackage.isExtended()) {
	            		throw new TypeException(new StringBuilder("Loading aborted. The Package '").append(basicPackage.getSuperPackageName()).append("' is already extended.").toString());
            		}
            	} 
            	PackageBuilder builder = new PackageBuilder(getManager().getScriptor(), this);
	            return builder.getPackageReadResult(basicPackage, getManager().getScriptor());
            } catch (UnsupportedVersionException exception) {
                throw exception;
            } finally {
            	getResolveManager().setCanCheckAccess(canCheckAccess);
            	if (inputStream != null)
            		inputStream.close();
            }
	    }
	    /**
	     * Walks to the last extension of the chain before pckg.remove(), so its workspace file is
	     * known before the package is gone. The package is then reloaded from its own file, the
	     * last extension from its file afterwards, and only the package's result is returned.
	     * Example: for A extended by B extended by C, A is removed, A's file is loaded, then C's
	     * file.
	     */
	    public PackageReadResult reloadPackage(Package pckg) throws IOException, TypeException,  CompileException, CoreException {
	    	IFile file = IArtefactUtils.INSTANCE.getWorkspaceFile(pckg.getArtefact());
	    	IFile artefactFile = null;
	    	PackageExtension pe = null;
	    	if (pckg.isExtended()) {
	    		// the last extension of the chain is reloaded after the package itself
	    		pe = pckg.getExtension();
	    		while(pe.isExtended())
					pe = pe.getExtension();
	    		artefactFile = IArtefactUtils.INSTANCE.getWorkspaceFile(pe.getArtefact());
	    	}
	    	
	        pckg.remove();
	        
			PackageReadResult res = loadPackage(file.getContents());
			if (artefactFile != null)
				loadPackage(artefactFile.getContents());
			
			return res;
	
	
	    }
	    /**
	     * The empty profile is registered through addProfile before reading, so a duplicate name
	     * or a metamodel without profiles fails before the reader runs. The reader then fills that
	     * registered profile in place, with access checking off until finally restores it and
	     * closes the stream.
	     */
	    public Profile loadProfile(InputStream inputStream, String profileName) throws IOException, TypeException, CompileException {
	        Profile newProfile = new ProfileImpl(this, profileName);
	
	        Profile profile = addProfile(newProfile);
	        boolean canCheckAccess = getResolveManager().canCheckAccess();
	    	ProfileReader profileReader = getManager().getScriptor().getResourceReaderFactory().createProfileReader();
            try {
            	getResolveManager().setCanCheckAccess(false);
	            profileReader.fileIn(profile, inputStream, this);
	            return profile;
	        } finally {
	        	getResolveManager().setCanCheckAccess(canCheckAccess);
		        inputStream.close();
	        }
	    }

	    public ProjectManager getManager() {
	        return manager;
	    }
	
	    public MetamodelDefinition getMetamodelDefinition() {
	        return mmScriptsContainer.getMetamodelDefinition();
	    }
	    public MetamodelScriptsManager getMMScriptsContainer() {
	        return mmScriptsContainer;
	    }
	
	    /**
	     * Replaces the container used by all later metaobject and action-manager calls; the system
	     * package added in the constructor came from the container that existed then.
	     */
	    public void setMMScriptsContainer(MetamodelScriptsManager metamodelScriptsContainer) {
	    	this.mmScriptsContainer = metamodelScriptsContainer;
	    }
	
	    /**
	     * Copies the facades into a new list before sorting, so the container's own collection is
	     * not reordered; the sort uses the facades' natural order.
	     */
	    public List<MetaObjectFacade> getAllMetaObjects() {
	        List<MetaObjectFacade> metaObjects = new ArrayList<MetaObjectFacade>(getMMScriptsContainer().getMetaObjectFacades());
	        Collections.sort(metaObjects);
	        
	        return metaObjects;
	    }
	    
	    /**
	     * Starts from all facades and removes every facade contributed by any profile, leaving the
	     * metamodel's own metaobjects in sorted order.
	     */
	    public List<MetaObjectFacade> getStandardMetaObjects() {
	        List<MetaObjectFacade> metaObjects = new ArrayList<MetaObjectFacade>(getMMScriptsContainer().getMetaObjectFacades());
	    	if (hasProfile()) {
		        for (Iterator<Profile> iterator = getProfiles(); iterator.hasNext();) {
			        Profile profile = iterator.next();
			        metaObjects.removeAll(profile.getProfileMetaObjects());
		        }
	    	}
	        Collections.sort(metaObjects);
	        
	        return metaObjects;
	    }
	    
	    /**
	     * Filters the unit list down to Profile units in list order; the filter returns null for
	     * an element that is dropped, as in getPackages and getRootPackages.
	     */
	    public Iterator<Profile> getProfiles() {
	        return new FilteredIterator(getProjectUnits(), new Filter() {
	            public Object filter(Object object) {
	                if(object instanceof Profile){
	                	return object;
	                }
	                return null;
	            }
	        });
	    }
	    /**
	     * Linear, case-sensitive search; the first match wins and null means none. A null
	     * profileName never matches.
	     */
	    public Profile getProfile(String profileName) {
	        Profile result = null;
	        for (Iterator<Profile> iterator = getProfiles(); iterator.hasNext();) {
	            Profile profile = iterator.next();
	            if(profile.getName().equals(profileName)){
	                result = profile;
	                break;
	            }
	        }
	        return result;
	    }
	    public Profile getProfile(MSProfile artifact) {
	    	return getProfile(artifact, ProjectLoadingHandler.NULL_HANDLER);
	    }
	    /**
	     * Returns the profile that already has the artefact's name; otherwise pre-builds the basic
	     * profiles and loads the artefact. An IOException is logged as an error and null is
	     * returned; a null artefact also yields null.
	     */
	    public Profile getProfile(MSProfile artifact, ProjectLoadingHandler handler) {
	    	Profile profile = null;
	    	if(artifact != null) {
	    		profile = getProfile(artifact.getName());
	    		if(profile == null){
	    			try {
						preBuildProfile(artifact);
						profile = (Profile)loadArtefact(artifact, handler);
					} catch (IOException ex) {
						MiaStudioLogger.logError(ex, MiaGenerationPlugin.getDefault());
					}
	    		}
	    	}
	    	return profile;
	    }
	    /**
	     * True as soon as the iterator yields one non-null profile; an empty project gives false.
	     */
	    public boolean hasProfile() {
	        boolean result = false;
	        for (Iterator<Profile> iterator = getProfiles(); iterator.hasNext();) {
	            Profile profile = iterator.next();
	            if(profile != null){
	                result = true;
	                break;
	            }
	        }
	        return result;
	    }
	    public Iterator<ProjectUnit> getProjectUnits() {
	        return basicGetProjectUnits().iterator();
	    }
	    public Iterator<Package> getPackages() {
	        return new FilteredIterator(getProjectUnits(), new Filter() {
	            public Object filter(Object object) {
	                if(object instanceof Package){
	                	return object;
	                }
	                return null;
	            }
	        });
	    }
	    /**
	     * Drops package extensions, then sorts with the system package ahead of everything and the
	     * rest in natural order. Example: units System, B, A and an extension of A give System, A,
	     * B.
	     */
	    public Iterator<Package> getRootPackages() {
	    	Iterator<Package> it = new FilteredIterator(getPackages(), new Filter() {
	            public Object filter(Object object) {
	                if(object instanceof PackageExtension){
	                	return null;
	                }
	                return object;
	            }
	        });
	    	Comparator<Package> comparator = new Comparator<Package>() {
	    		public int compare(Package p1, Package p2) {
	    			if (p1.isSystem()) {
	    				return -1;
	    			}
	    			if (p2.isSystem()) {
	    				return 1;
	    			}
	    			return p1.compareTo(p2);
	    		}
	    	};
	    	return Iterators.sort(it, comparator);
	    }
	    /**
	     * Keeps extensions and sorts the system package first and a package before its direct
	     * extension; any other pair compares as 0. Example: for A whose getExtension() is E,
	     * compare(A, E) returns -1 and compare(E, A) returns 1.
	     */
	    public Iterator<Package> getOrderedPackages() {
	    	Comparator<Package> comparator = new Comparator<Package>() {
	    		public int compare(Package p1, Package p2) {
	    			if (p1.isSystem()) {
	    				return -1;
	    			}
	    			if (p2.isSystem()) {
	    				return 1;
	    			}
	    			if (p2.equals(p1.getExtension())) {
		    			return -1;
	    			}
	    			if (p1.equals(p2.getExtension())) {
		    			return 1;
	    			}
	    			return 0;
	    		}
	    	};
	        return Iterators.sort(getPackages(), comparator);
	    }
	
	    
	    /**
	     * Collects scenarios from every non-system package, extensions included, in unit order.
	     */
	    public List<Scenario> getScenarios() {
	        List<Scenario> scenarios = new ArrayList<Scenario>();
	        for(Package aPackage : Iterators.asList(getPackages())){
	        	if(!aPackage.isSystem()){
	        		scenarios.addAll( aPackage.getScenarios());
	        	}
	        }
	        return scenarios;
	    }
	    /**
	     * Unlike getScenarios, this includes the system package's file templates too.
	     */
	    public List<FileTemplate> getFileTemplates() {
	        List<FileTemplate> fileTemplates = new ArrayList<FileTemplate>();
	        for(Package aPackage : Iterators.asList(getPackages())){
	        	fileTemplates.addAll(aPackage.getFileTemplates());
	        }
	        return fileTemplates;
	    }
	    
	    /**
	     * Compares visibility with equals on the scenario's value; a null visibility therefore
	     * matches nothing and returns an empty list.
	     */
	    public List<Scenario> getScenarios(VisibilityKind visibility) {
	        List<Scenario> scenarios = new ArrayList<Scenario>();
	        for(Scenario scenario : getScenarios()){
	        	if (scenario.getVisibility().equals(visibility)) {
	                scenarios.add(scenario);
	            }
	        }
	        return scenarios;
	    }

	    public String getQualifiedName() {
	        return getName();
	    }
	
	    /**
	     * An equal name returns silently before validation, so setting "" while the name is
	     * already empty does not throw. Otherwise a null or empty name throws. getBundleLocation()
	     * fills the location cache, which depends on bundleSymbolicName and not on name, before
	     * the change is fired with old and new values.
	     */
	    public void setName(String o) {
	        String name = getName();
	        if(name.equals(o)){
	            return;
	        }
	        if(o == null || o.length() == 0){
	            throw new IllegalArgumentException("Empty " + getKind() + " name");
	        }
	        getBundleLocation();
	        this.name = o;
	        firePropertyChanged("name", false, name, o);
	
	    }
	    public void rename(String newName) {
	    	setName(newName);
	    }
	
	    public String getKind() {
	        return "Project";
	    }

	    public String getKinds(){
	    	return "Projects";
	    }

	    public ProjectUnit getUnit(MSGenerationArtefact artefact) {
	    	return getUnit(artefact, ProjectLoadingHandler.NULL_HANDLER);
	    }
	    
	    /**
	     * Dispatches on the artefact type; any artefact that is neither a package nor a profile
	     * gives null.
	     */
	    public ProjectUnit getUnit(MSGenerationArtefact artefact, ProjectLoadingHandler handler) {
	    	ProjectUnit unit = null;
	    	if(artefact instanceof MSPackage) {
	    		unit = getPackage((MSPackage)artefact, handler);
	    	} else if(artefact instanceof MSProfile) {
	    		unit = getProfile((MSProfile)artefact, handler);
	    	}
	    	return unit;
	    }
	    
	    /**
	     * The search covers extensions and the system package as well as root packages.
	     */
	    public Package getPackage(String packageName) {
			for (Iterator<Package> iterator = getPackages(); iterator.hasNext();) {
				Package  pkge = iterator.next();
				if (pkge.getName().equals(packageName)) {
					return pkge;
				}
			}
	        return null;
	    }
	    public Package getPackage(MSPackage artefact) {
	    	return getPackage(artefact, ProjectLoadingHandler.NULL_HANDLER);
	    }
	    /**
	     * Unlike the profile variant, no pre-build step runs, and an IOException is logged only as
	     * a warning before null is returned.
	     */
	    public Package getPackage(MSPackage artefact, ProjectLoadingHandler handler) {
	    	Package pkge = null;
	    	if(artefact != null) {
	    		pkge = getPackage(artefact.getName());
	    		if(pkge == null){
	    			try {
						pkge = (Package)loadArtefact(artefact, handler);
					} catch (IOException ex) {
						MiaStudioLogger.logWarning(ex, MiaGenerationPlugin.getDefault());
					}
	    		}
	    	}
	    	return pkge;
	    }
	    
	    /**
	     * Cancellation is checked once, before anything starts, and surfaces as AbortedException.
	     * For a package, the stream is parsed first so the name is known; a same-named unit
	     * already in the project is removed before the build, so the new package takes its place.
	     * CoreException and TypeException are logged and leave the unit null, yet loadingCompleted
	     * is still reported. An exception that escapes skips loadingCompleted.
	     */
	    public ProjectUnit loadArtefact(MSArtefact artefact, ProjectLoadingHandler handler) throws IOException {
	    	if (handler.isCanceled()) {
	    		throw new AbortedException();
	    	}
	    	handler.loadingStarted((MSGenerationArtefact)artefact);
	    	ProjectUnit unit = null;
			if(artefact instanceof MSPackage) {
				PackageReadResult result = null;
				InputStream is = null;
				try {
					is = IArtefactUtils.INSTANCE.getInputStream(artefact);
					BasicPackage basicPackage = readPackage(is);
					unit = getPackage(basicPackage.getName());
					if (unit != null) {
						unit.remove();
						unit = null;
					}
					result = loadPackage(basicPackage);
				} catch (CoreException e) {
					MiaStudioLogger.logError(e, MiaGenerationPlugin.getDefault());
				} catch (TypeException e) {
					MiaStudioLogger.logError(e, MiaGenerationPlugin.getDefault());
				} finally {
					if (is != null)
						is.close();
				}
				// result stays null when parsing or building failed and was logged, so the method
				// returns null for the package.
				if (result != null) {
					unit = result.getPackage();
				}
			} else if(artefact instanceof MSProfile) {
				InputStream is = null;
				try {
					is = IArtefactUtils.INSTANCE.getInputStream(artefact);
					// loadProfile closes the stream itself in its finally once it reaches the
					// reader.
					unit = loadProfile(is, artefact.getName());
				} catch (CoreException e) {
					MiaStudioLogger.logError(e, MiaGenerationPlugin.getDefault());
				} catch (TypeException e) {
					MiaStudioLogger.logError(e, MiaGenerationPlugin.getDefault());
				} catch (CompileException e) {
					MiaStudioLogger.logError(e, MiaGenerationPlugin.getDefault());
				}
				if (is != null) {
					is.close();
				}
			}
			
			// Only AbstractProjectUnit instances get the bundle name, artefact, timestamp and
			// child-error update; a null unit after a logged failure skips the whole block.
			if(unit instanceof AbstractProjectUnit){
				AbstractProjectUnit apu = (AbstractProjectUnit)unit;
				apu.setBundleSymbolicName(getBundleSymbolicName());
				apu.setArtefact((MSGenerationArtefact)artefact);
				
				// Mettre a jour le timestamp de chargement pour les projets du workspace
				boolean isWorkspaceFile =  IProjectUtils.isWorskpaceProject(artefact.getBundleSymbolicName());
				// Only units from workspace projects get a timestamp, the IFile modification stamp
				// read at load time; a missing file leaves it unset.
				if (isWorkspaceFile) {
					IFile file = IArtefactUtils.INSTANCE.getWorkspaceFile(artefact);
					if (file != null)
					apu.setLastLoadedTimestamp(file.getModificationStamp());
				}
				apu.updateChildError();
			}
	    	handler.loadingCompleted((MSGenerationArtefact)artefact);
			return unit;
		}
		/**
		 * First scenario with that name across non-system packages, or null.
		 */
		public Scenario getScenario(String name) {
		    for (Iterator iterator = getScenarios().iterator(); iterator.hasNext();) {
		        Scenario scenario = (Scenario) iterator.next();
				if (scenario.getName().equals(name)) {
		            return scenario;
		        }
		    }
		    return null;
		}
		/**
		 * @return List<Scenario>
		 * @param name
		 */
		public List<Scenario> getScenarios(String name) {
			// Collects every scenario with that exact name, so duplicates across packages all
			// appear.
			List<Scenario> res = new ArrayList<Scenario>();
			for (Scenario scenario : getScenarios()) {
				if (scenario.getName().equals(name))
					res.add(scenario);
			}
			return res;
		}
		/**
		 * Matches the applicable type by either the metaobject's simple name or its qualified
		 * name; the first scenario whose name and type both match is returned.
		 */
		public Scenario getScenario(String name, String applicablestr) {
		    for(Scenario scenario : getScenarios()){
		        if (scenario.getName().equals(name)) {
					MetaObjectFacade applicable = scenario.getApplicableType();
		        	if (applicable.getMetaObject().getName().equals(applicablestr)
		        	|| applicable.getMetaObjectQualifiedName().equals(applicablestr)) {
			            return scenario;
					}
		        }
		    }
		    return null;
		}
	
	    /**
	     * A null name reads as "", which setName relies on when comparing.
	     */
	    public String getName() {
	        return name != null ? name : "";
	    }
	    
	
	    /**
	     * Includes the system package's actions, unlike getTotalNumberOfScripts.
	     */
	    public Collection<MOFAction> getActions() {
	        List<MOFAction> actions = new ArrayList<MOFAction>();
	        for (Iterator<Package> iterator = getPackages(); iterator.hasNext();) {
	            Package pkg = iterator.next();
	            actions.addAll(pkg.getActions());
	        }
	        return actions;
	    }
	    
	    public Collection<PackageElement> getPackageElements() {
	    	List<PackageElement> packageElements = new LinkedList<PackageElement>();
	        for (Iterator<Package> iterator = getPackages(); iterator.hasNext();) {
	            Package pkg = iterator.next();
	            packageElements.addAll(pkg.getPackageElements());
	        }
	        return packageElements;
	    }
	    
	    /**
	     * Same as getPackageElements but skips packages whose isSystem() is true.
	     */
	    public Collection<PackageElement> getNotSystemPackageElements() {
	    	List<PackageElement> packageElements = new LinkedList<PackageElement>();
	        for (Iterator<Package> iterator = getPackages(); iterator.hasNext();) {
	            Package pkg = iterator.next();
	            if (!pkg.isSystem())
	            	packageElements.addAll(pkg.getPackageElements());
	        }
	        return packageElements;
	    }
	    
	    
	    public java.util.Collection<MOFAction> getActions(ManageableAction.Signature signature) {
	        List<MOFAction> actions = new ArrayList<MOFAction>();
	        for (Iterator<Package> iterator = getPackages(); iterator.hasNext();) {
	            Package pkg = iterator.next();
	            actions.addAll(pkg.getActions(signature));
	        }
	        return actions;
	    }
	    public java.util.Collection<MOFAction> getActions(String name) {
	        List<MOFAction> actions = new ArrayList<MOFAction>();
	        for (Iterator<Package> iterator = getPackages(); iterator.hasNext();) {
	            Package pkg = iterator.next();
	            actions.addAll(pkg.getActions(name));
	        }
	        return actions;
	    }

	    /**
	     * Counts, in non-system packages, only actions whose owner is null. Example: a package
	     * with three actions, one of them owned, adds 2.
	     */
	    public int getTotalNumberOfScripts() {
	    	int sum = 0;
	    	for(Iterator<Package> it = getPackages(); it.hasNext();){
	    		Package pack = it.next();
	    		if (!pack.isSystem()) {
		    		for(MOFAction mofAction : pack.getActions()){
		    			if (mofAction.getOwner() == null)
			    			sum++;
		    		}
	    		}
	    	}
	    	return sum;
	    }
	    /**
	     * Mixes getActions(), which includes the system package, with getScenarios(), which
	     * excludes it.
	     */
	    public StatisticsProperties getProjectProperties() {
	    	return new StatisticsPropertiesImpl(getActions(), getScenarios());
	    }
	    
	    public void cut() {
	    	
	    }
	    
	    /**
	     * Walks raw units and recognizes the system package by its SystemPackage class, while
	     * other methods here use isSystem(); the result is sorted in natural order.
	     */
	    public List<Package> getListPackages(boolean withSystemPackage){
	    	Iterator<ProjectUnit> itPU = getProjectUnits();	    	
	    	List<Package> packages = new ArrayList<Package>();
			while(itPU.hasNext()){
				ProjectUnit pu = itPU.next();
				if((pu instanceof Package) && (withSystemPackage || !(pu instanceof SystemPackage))){
					packages.add((Package)pu);
				}
			}
			Collections.sort(packages);
			return packages;
	    }
	    
	    /**
	     * Asks the element's own metaobject facade; an element without a facade is reported as not
	     * contained.
	     */
	    public boolean containsPackageElement(PackageElement e) {
	    	MetaObjectFacade meta = e.getMetaObjectFacade();
	    	if(meta == null){
	    		return false;
	    	}
	    	return meta.containsPackageElement(e);
	    }
	    
		public BasicProfilesManager getBasicProfilesManager() {
			return profilesManager;
		}
		
	    public boolean isModified(){
	    	return false;
	    }
	    
	    public String toString() {
	    	// getBundleLocation may query the PDE plugin registry on the first call.
	    	return "Project (bundle : " + getBundleLocation() + " ,metamodel : " + getMetamodelDefinition() + ")"; 
	    }
	    
	    /**
	     * Looks the current unit up by the artefact's name; any artefact that is not an MSPackage
	     * is looked up as a profile. The last extension of a package chain is found before
	     * removal. For a profile, the basic profile definitions are re-read and orphan metaobjects
	     * corrected before loading. After loading with a handler tied to the monitor, the last
	     * extension is reloaded by the same method. Example: for A extended by B extended by C, A
	     * is removed and reloaded, then C is removed and reloaded.
	     */
	    public void reloadArtefact(MSGenerationArtefact artefact, IProgressMonitor monitor) throws IOException {
			
			ProjectUnit pu = null;
			
			if (artefact instanceof MSPackage) {
				pu = getPackage(artefact.getName());
			} else {
				pu = getProfile(artefact.getName());
			}
			PackageExtension pe = null;
			if (pu instanceof Package) {
				if (((Package)pu).isExtended()) {
					pe = ((Package)pu).getExtension();
					while(pe.isExtended())
						pe = pe.getExtension();
				}
			}

			if (pu != null) {
				pu.remove();
			}
			
			if (artefact instanceof MSProfile) {
				preBuildProfile((MSProfile)artefact);
				getBasicProfilesManager().correctOrphanMetaObjects();
			}
			
			loadArtefact(artefact, new ProjectLoadingHandler.BasicHandler2(monitor));
			if (pe != null) {
				reloadArtefact(pe.getArtefact(), monitor);
			}
		}

	    // extendedEClassByEObject
	    
	    public void setExtendedEClassForEObject(EObject modelElement, EClass extendedType) {
	    	// The map is created only on the first put, so every reader must handle a null map.
	    	if(extendedEClassByEObject == null){
	    		extendedEClassByEObject = new WeakHashMap<EObject, EClass>();
	    	}
	    	extendedEClassByEObject.put(modelElement, extendedType);
	    }
	    
		/**
		 * Null when no map exists yet or the element has no profile EClass.
		 */
		public EClass getProfileEClass(EObject modelElement) {
			EClass result = null;
		    if(extendedEClassByEObject != null) {
		    	result = extendedEClassByEObject.get(modelElement);
		    }
	 	    return result;
		}
	    
	    
	    public void removeExtendedEClassForEObject(EObject modelElement) {
	    	if(extendedEClassByEObject != null) {
	    		extendedEClassByEObject.remove(modelElement);
	    	}
	    }
	    
	    /**
	     * Falls back to the element's own eClass() when no profile EClass is registered.
	     */
	    public EClass getExtendedEClass(EObject modelElement) {
	    	EClass extendedEclass = getProfileEClass(modelElement);
	    	if (extendedEclass == null) {
	    		extendedEclass = modelElement.eClass();
	    	}
	    	return extendedEclass;
	    }
	    
		/**
		 * A name containing ':' is first tried in each profile in order, and the first non-null
		 * result wins; otherwise, or with no match, the metamodel definition is asked and may
		 * throw NoSuchMetaObjectException. Example: "p:T" tries the profiles first, while "T" goes
		 * straight to the metamodel.
		 */
		public EClass getMetaObject(String elementName) throws NoSuchMetaObjectException{
			EClass result = null;
			if(elementName.contains(":")){
	    		for (Iterator<Profile> iterator = getProfiles(); iterator.hasNext();) {
	    			Profile profile = iterator.next();
	    			result = profile.getExtendedMetaObject(elementName);
	    			if(result != null){
	    				break;
	    			}
	    		}
			}
			if(result == null){
				result =  getMetamodelDefinition().getMetaObject(elementName);
			}
			return result;
		}
		
		/**
		 * @see scriptor.generic.kernel.Project#getMetaObject(java.lang.String)
		 * @see com.mia.metamodel.MetamodelDefinition#getAllMetaObjects()
		 */
		public List<EClass> getMetaObjects() {
			// Metamodel metaobjects come first, then each profile's in profile order; the returned
			// list is unmodifiable.
			List<EClass> metaObjects = new ArrayList<EClass>(getMetamodelDefinition().getAllMetaObjects());

			for (Iterator<Profile> iterator = getProfiles(); iterator.hasNext();) {
				Profile profile = iterator.next();
				metaObjects.addAll(profile.getMetaObjects());
			}
			
			metaObjects = Collections.unmodifiableList(metaObjects);
			return metaObjects;
		}
	    
	    
	    public boolean hasProfileEClass() {
	    	// True only when at least one element currently has a profile EClass.
	    	if((extendedEClassByEObject != null) && (extendedEClassByEObject.size() > 0)){
	    		return true;
	    	}
	    	return false;
	    } 

	    /**
	     * findAllArtefacts serves only as a callback over every artefact, since accept always
	     * returns false. Each bundle is processed once, tracked in processedProjects; it counts as
	     * dependent when any artefact with a symbolic name equal to getName() is accessible from
	     * it. The extension API, which also takes the scriptor, is used when INSTANCE implements
	     * it. UniqueEList keeps bundle names unique, and the result is unmodifiable.
	     */
	    public List<String> getDependentProjects(){
	    	final List<String> projects = new UniqueEList<String>();
	    	final Set<String> processedProjects = new HashSet<String>();
	    	IArtefactUtils.INSTANCE.findAllArtefacts(false, new IArtefactFilter() {
				public void accept(Visitor visitor) {
				}
				public boolean accept(MSArtefact artefact) {
	    			if (!processedProjects.contains(artefact.getBundleSymbolicName())) {
	    				processedProjects.add(artefact.getBundleSymbolicName());
		    			List<MSArtefact> dependentArtifacts;
		    			if (IArtefactUtils.INSTANCE instanceof IArtefactUtilsExtension) {
		    				dependentArtifacts = ((IArtefactUtilsExtension)IArtefactUtils.INSTANCE).computeAccessibleArtefacts(ProjectImpl.this.getManager().getScriptor(), artefact.getBundleSymbolicName(), new IArtefactFilter.SymbolicName(ProjectImpl.this.getName()), new NullProgressMonitor());
		    			} else {
		    				dependentArtifacts = IArtefactUtils.INSTANCE.computeAccessibleArtefacts(artefact.getBundleSymbolicName(), new IArtefactFilter.SymbolicName(ProjectImpl.this.getName()), new NullProgressMonitor());
		    			}
		    			if (!dependentArtifacts.isEmpty()) {
		    				projects.add(artefact.getBundleSymbolicName());
		    			}
    				}
	    			return false;
				}
			});
	    	
	    	return Collections.unmodifiableList(projects);
	    }
}
