/*
 * Represents one element of a profile, a named extension whose meta name is the standard parent's
 * qualified name, a colon and the element name, and keeps that name in step with its metaobject
 * facade, the owning profile and the project's basic profiles manager. Construction registers the
 * metaobject, and renaming, moving and removing each walk the sub-element tree through
 * getSubElements. Moves and removals are guarded by checkCanMove and checkCanRemove, which throw
 * SecurityException. After any change the profile is flagged as modified, and removal clears the
 * profile reference so that isRemoved reports true.
 */
package scriptor.generic.kernel.internal;

import com.mia.gen.util.MiaGenEcoreUtil;
import com.mia.resource.MiaResource;
import com.mia.resource.NoSuchMetaObjectException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.eclipse.emf.ecore.EObject;

import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.Profile;
import scriptor.generic.kernel.ProfileElement;

/**
 * Sub-elements are found by asking the profile for those under this element's metaobject, so most
 * operations recurse through the tree rather than holding child references.
 */
class ProfileElementImpl implements ProfileElement {
   /**
    * Joins the standard parent name and the element name into a meta name, for example "Class" and
    * "Entity" give "Class:Entity".
    */
   public static final char   PROFILE_NAME_SEPARATOR     = ':';

   /** the profile this element belongs to */
   private ProfileImpl        profile;

   /**
    * Normalised through the metaobject facade when one exists, so it holds the facade's qualified
    * name rather than the raw name given.
    */
   private String             standardParentQualifiedName;

   private String             name;

   /**
    * Null when the element hangs directly under a standard metaobject; otherwise the name of the
    * profile element it extends.
    */
   private String             profileParentName;

   /** property change listeners, created lazily */
   private List<PropertyChangeListener> listeners;

   /**
    * The standard parent is set before the name because setName builds the meta name from it, and
    * the profile parent name is set before setName because it is passed on to the basic profiles
    * manager; registerMetaObject comes last as it needs all three.
    */
   ProfileElementImpl(ProfileImpl profile, String standardParentName, String name, String profileParentName) {
      this.profile = profile;
      setStandardParentName(standardParentName);
      this.profileParentName = profileParentName;
      setName(name);
      registerMetaObject();
   }

   public String getKind() {
      return "Profile element";
   }

   public String getKinds() {
      return "Profile elements";
   }

   public void addPropertyChangeListener(PropertyChangeListener l) {
      if (listeners == null) {
         listeners = new ArrayList<PropertyChangeListener>(1);
      }
      getListeners().add(l);
   }

   /**
    * The event is built once and handed to every listener in list order; nothing happens while no
    * listener has been added.
    */
   protected final void firePropertyChanged(String propertyName, boolean resolvableProperty, Object oldValue,
   Object newValue) {
      PropertyChangeEvent event = new PropertyChangeEvent(this, propertyName, oldValue, newValue);

      if (getListeners() != null) {
         synchronized (getListeners()) {
            for (Iterator i = getListeners().iterator(); i.hasNext();) {
               ((PropertyChangeListener) i.next()).propertyChange(event);
            }
         }
      }
   }

   private List<PropertyChangeListener> getListeners() {
      return this.listeners;
   }

   public void removePropertyChangeListener(PropertyChangeListener l) {
      if (getListeners() != null) {
         getListeners().remove(l);
      }
   }

   /**
    * The metaobject and sub-element list are captured first because changing the standard parent
    * changes getMetaName, and the metaobject is looked up by that name until setMetaObjectName
    * renames it.
    */
   protected void basicSetParent(MetaObjectFacadeImpl parent) {

      ProfileMetaObject metaObject = getMetaObject();
      // Memorize sub elements to update them afterwards
      List<ProfileElement> subElements = getSubElements();

      setParentMetaObject(metaObject, parent);

      // Update the new parent meta name
      ProfileElement parentElement = getProfile().getElement(parent);
      // A parent that is not a profile element is a standard metaobject, so it becomes the
      // standard parent; otherwise this element inherits that element's standard parent and
      // records it as its profile parent.
      if (parentElement == null) {
         setStandardParentName(parent.getMetaObjectQualifiedName());
         setProfileParentName(null);
      }
      else {
         setStandardParentName(parentElement.getStandardParentQName());
         setProfileParentName(parentElement.getName());
      }

      setMetaObjectName(metaObject, getMetaName());

      // Update sub elements
      for (Iterator<ProfileElement> i = subElements.iterator(); i.hasNext();) {
         ProfileElementImpl child = (ProfileElementImpl) i.next();
         // Children are re-parented onto this element's metaobject so their standard parent
         // follows the move.
         child.basicSetParent(metaObject);
      }
   }

   /** Indicates if the metaobject has at least one instance within the models of the resource set. */
   private boolean existInstances(String metaObjectName) {
      boolean result = false;
      for (MiaResource model : profile.getScriptor().getMiaResourceSet().getModels()) {
         try {
            List<EObject> elts = MiaGenEcoreUtil.getAllInstancesOfClass(metaObjectName, model, profile.getProject());
            result = result || !elts.isEmpty();
            if (result) {
               break;
            }
         }
         catch (NoSuchMetaObjectException e) {
         }
      }
      return result;
   }

   /**
    * A move that keeps the same standard parent, whether the target is a profile element or the
    * standard metaobject itself, is allowed at once; otherwise existing instances or scenarios
    * block it, and every sub-element is checked against the same target.
    */
   protected void checkCanMove(MetaObjectFacade parent) {
      ProfileElement element = getProfile().getElement(parent);
      if (element != null) {
         if (getStandardParentQName().equals(element.getStandardParentQName())) {
            return;
         }
      }
      else if (getStandardParentQName().equals(parent.getMetaObjectQualifiedName())) {
         return;
      }

      if (existInstances(getMetaName())) {
         throw new SecurityException(getMetaName() + " has instances and can't be moved");
      }

      if (!getScenarioInvokers().isEmpty()) {
         throw new SecurityException(getMetaName() + " has attached scenarios and can't be moved");
      }

      for (Iterator<ProfileElement> i = getSubElements().iterator(); i.hasNext();) {
         ProfileElementImpl child = (ProfileElementImpl) i.next();
         child.checkCanMove(parent);
      }
   }

   /**
    * Checks if this element can be removed: no non-system action of the project may depend on its metaobject and no
    * scenario may be attached to it. Sub-elements are checked too if requested.
    * @throws SecurityException when the element can't be removed.
    */
   protected void checkCanRemove(boolean checkSubElements) {
      // Without a resolvable metaobject nothing is checked and the removal is allowed.
      MetaObjectFacade metaObject = getMetaObject();

      if (metaObject != null) {

         for (Iterator iterator = getProfile().getProject().getActions().iterator(); iterator.hasNext();) {
            MOFAction action = (MOFAction) iterator.next();
            // System actions never block removal; any other project action depending on the
            // metaobject does.
            if (!action.isSystem() && action.isDependentOn(metaObject)) {
               throw new SecurityException(metaObject.getMetaObjectQualifiedName()
               + " has attached scripts and can't be removed.\n" + "Unload attached scripts first.\n"
               + "Services that have the profiled return type must also be removed.");
            }
         }

         if (!getScenarioInvokers().isEmpty()) {
            throw new SecurityException(metaObject.getMetaObjectQualifiedName()
            + " has attached scenarios and can't be removed.\n" + "Unload attached scenarios first.");
         }

         if (checkSubElements) {
            // Check all the children
            for (Iterator<ProfileElement> i = getSubElements().iterator(); i.hasNext();) {
               ProfileElementImpl child = (ProfileElementImpl) i.next();
               child.checkCanRemove(checkSubElements);
            }
         }
      }
   }

   /**
    * Orders by standard parent first, then places a parent before its direct child, for example
    * "Class:A" sorts before "Class:B" when B's parent meta name is "Class:A"; unrelated elements
    * fall back to meta name order, and non-profile objects compare as equal.
    */
   public int compareTo(Object o) {
      if (o instanceof ProfileElement) {
         ProfileElement other = (ProfileElement) o;

         if (!getStandardParentQName().equals(other.getStandardParentQName())) {
            return getStandardParentQName().compareTo(other.getStandardParentQName());
         }

         if (getParentMetaName().equals(other.getMetaName())) {
            return 1;
         }
         else if (other.getParentMetaName().equals(getMetaName())) {
            return -1;
         }
         else {
            return getMetaName().compareTo(other.getMetaName());
         }
      }
      else {
         return 0;
      }
   }

   /**
    * @see scriptor.generic.kernel.ProfileElement#getAllSubElements()
    */
   public List<ProfileElement> getAllSubElements() {
      // Depth-first pre-order: each child is followed by its own whole subtree.
      List<ProfileElement> elements = new Vector<ProfileElement>();
      for (ProfileElement child : getSubElements()) {
         elements.add(child);
         elements.addAll(child.getAllSubElements());

      }
      return elements;
   }

   /**
    * @see scriptor.generic.kernel.ProfileElement#getMetaName()
    */
   public String getMetaName() {
      // Null until a name has been set, which is the case while the constructor runs.
      String result = null;

      if (getName() != null) {
         result = ProfileElementImpl.getMetaName(getStandardParentQName(), getName());
      }

      return result;
   }

   protected static String getMetaName(String standardParent, String name) {
      return standardParent + PROFILE_NAME_SEPARATOR + name;
   }

   public ProfileMetaObject getMetaObject() {
      return (ProfileMetaObject) getMetaObject(getMetaName());
   }

   /**
    * An unknown meta name yields null rather than an exception, so callers test for null.
    */
   public MetaObjectFacade getMetaObject(String metaName) {
      try {
         return profile.getMetamodelScriptsManager().getMetaObjectFacade(metaName);
      }
      catch (NoSuchMetaObjectException e) {
         return null;
      }
   }

   public String getQualifiedName() {
      // Profile name and element name joined by a backslash, distinct from the colon-joined meta
      // name.
      return getProfile().getName() + "\\" + getName();
   }

   /**
    * @see scriptor.generic.kernel.ProfileElement#getName()
    */
   public String getName() {
      return name;
   }

   /**
    * @see scriptor.generic.kernel.ProfileElement#getParentMetaName()
    */
   public String getParentMetaName() {
      String result = null;

      // With no profile parent the parent is the standard metaobject; otherwise it is the profile
      // parent's meta name, for example "Class" and "Entity" give "Class:Entity".
      if (getProfileParentName() == null) {
         result = getStandardParentQName();
      }
      else {
         result = ProfileElementImpl.getMetaName(getStandardParentQName(), getProfileParentName());
      }

      return result;
   }

   public MetaObjectFacade getParentMetaObject() {
      return getMetaObject(getParentMetaName());
   }

   public Profile getProfile() {
      return profile;
   }

   public String getProfileParentName() {
      return profileParentName;
   }

   /**
    * @return the invokers of this element; currently always an empty set.
    */
   protected Set getScenarioInvokers() {
      Set scenarios = new HashSet();

      getMetaObject();

      return scenarios;
   }

   /**
    * @see scriptor.generic.kernel.ProfileElement#getStandardParentQName()
    */
   public String getStandardParentQName() {
      return this.standardParentQualifiedName;
   }

   public String getStandardParentUnambiguousName() {
      // Falls back to the stored qualified name when no facade is known for it.
      MetaObjectFacade metaObject = getMetaObject(this.standardParentQualifiedName);
      if (metaObject != null) {
         return metaObject.getMetaObjectUnambiguousName();
      }
      else {
         return this.standardParentQualifiedName;
      }
   }

   public List<ProfileElement> getSubElements() {
      MetaObjectFacade metaObject = getMetaObject();
      List<ProfileElement> result = null;

      // An element whose metaobject cannot be found has no sub-elements.
      if (metaObject == null) {
         result = new Vector<ProfileElement>(0);
      }
      else {
         result = getProfile().getSubElements(metaObject);
      }

      return result;
   }

   protected void recompileActions() {
      for (Iterator<MOFAction> i = getMetaObject().getActions().iterator(); i.hasNext();) {
         MOFAction action = i.next();
         // A failing action is ignored so the remaining actions and the sub-elements are still
         // compiled.
         try {
            action.compile();
            action.checkJavaCompilationErrors();
         }
         catch (Exception e) {
         // Compilation errors are ignored here
         }
      }

      for (Iterator<ProfileElement> childIterator = getSubElements().iterator(); childIterator.hasNext();) {
         ProfileElementImpl child = (ProfileElementImpl) childIterator.next();
         child.recompileActions();
      }
   }

   /**
    * Register the meta object name which represents the element name in the meta objects map.
    */
   protected void registerMetaObject() {
      // An unresolvable parent is recorded in the project's unknown metaobjects list instead of
      // registering this element.
      String parentMetaName = getParentMetaName();
      MetaObjectFacadeImpl parentMetaObject = (MetaObjectFacadeImpl) getMetaObject(parentMetaName);
      if (parentMetaObject == null) {
         getProfile().getProject().getMMScriptsContainer().getUnknownMetaObjects().add(getParentMetaName());
      }
      else {
         String label;
         // The label is the parent's name up to its first colon, for example "Class:Entity" gives
         // "Class"; a name with no colon, or one starting with it, is used whole.
         int i = parentMetaObject.getMetaObject().getName().indexOf(':');
         if (i > 0) {
            label = parentMetaObject.getMetaObject().getName().substring(0, i);
         }
         else {
            label = parentMetaObject.getMetaObject().getName();
         }

         String qualifiedName = label + ':' + getName();
         // Registration is skipped when a facade for this qualified name already exists, so
         // constructing twice does not add the profile twice.
         if (!parentMetaObject.getMMScriptsManager().isMetaObjectFacadeCreated(qualifiedName)) {
            parentMetaObject.getMMScriptsManager().addProfile(qualifiedName, parentMetaObject, profile);
         }
      }
   }

   public boolean isRemoved() {
      if (getProfile() == null) {
         return true;
      }
      else {
         return false;
      }
   }

   public void remove() {

      if (isRemoved()) {
         return;
      }

      // The whole subtree is checked before anything is removed, so a refusal leaves the tree
      // unchanged.
      checkCanRemove(true);
      remove(true);

      getProfile().setModified(true);
      getProfile().setInvokersModified();
      // Cleared last because the calls above still need the profile; afterwards isRemoved is true
      // and further calls return at once.
      this.profile = null;
   }

   protected void remove(boolean removeSubElements) {
      ProfileMetaObject metaObject = getMetaObject();

      if (metaObject != null) {

         if (removeSubElements) {
            // Remove all the children
            List<ProfileElement> children = getSubElements();
            // Walks the children from the last entry, removing each child's subtree before this
            // element's own metaobject.
            for (int i = children.size() - 1; i >= 0; i--) {
               ProfileElementImpl child = (ProfileElementImpl) children.get(i);
               child.remove(removeSubElements);
            }
         }

         getMetaObject().getMMScriptsManager().removeProfile(getMetaObject(), profile);
         profile.remove(this);
      }
   }

   /**
    * Resolve the actions linked to this element and to its sub-elements.
    * Actions must have been compiled before calling this method.
    */
   protected void resolveActions() {
      // Only resolves; setParent compiles the actions through recompileActions before calling
      // this.
      for (MOFAction action : getMetaObject().getActions()) {
         action.resolve();
      }

      for (Iterator<ProfileElement> i = getSubElements().iterator(); i.hasNext();) {
         ProfileElementImpl child = (ProfileElementImpl) i.next();
         child.resolveActions();
      }
   }

   protected void setMetaObjectName(ProfileMetaObject metaObject, String metaName) {
      if (metaObject != null) {
         metaObject.getMMScriptsManager().renameProfile(metaObject, metaName);
      }
   }

   /**
    * @param name The name to set.
    */
   public void setName(String name) {
      String oldValue = getName();

      // Setting the current name again does nothing, not even a notification.
      if (oldValue != null && oldValue.equals(name)) {
         return;
      }

      if (name == null || name.length() == 0) {
         throw new IllegalArgumentException("Empty name");
      }

      // Built from the new name while getMetaObject below still finds the metaobject under the old
      // name, since the field is only assigned afterwards.
      String metaName = getMetaName(getStandardParentQName(), name);

      // Update sub-elements
      for (Iterator<ProfileElement> i = getSubElements().iterator(); i.hasNext();) {
         ProfileElementImpl child = (ProfileElementImpl) i.next();
         child.setProfileParentName(name);
      }

      setMetaObjectName(getMetaObject(), metaName);

      this.name = name;

      if (!name.equals(oldValue)) {
         // The basic profiles manager entry is keyed by the root meta name; during construction
         // there is no old entry to remove.
         String rootMetaName = BasicProfilesManager.getRootMetaName(metaName);
         if (oldValue != null) {
            getBasicProfilesManager().removeElement(rootMetaName, oldValue);
         }
         getBasicProfilesManager().addElementWithoutDuplicateCheck(getName(), getProfile().getName(), rootMetaName,
         getProfileParentName());
      }

      // Notify !
      firePropertyChanged("name", false, oldValue, name);

      getProfile().setModified(true);
      getProfile().setInvokersModified();
   }

   /**
    * Set the parent of the element and update the references to the new parent in the dependent entities (sub-elements) This method recompile
    * actions to test their validity, and resolve actions if needed.
    * @param newParent The parent to set.
    */
   public void setParent(MetaObjectFacade newParent) {
      checkCanMove(newParent);

      // Both root names are taken before the move, because afterwards the metaobject's qualified
      // name has changed.
      String oldRootMetaName = BasicProfilesManager.getRootMetaName(getMetaObject().getMetaObjectQualifiedName());
      String newRootMetaName = BasicProfilesManager.getRootMetaName(newParent.getMetaObjectQualifiedName());

      // Update hierarchical links
      basicSetParent((MetaObjectFacadeImpl) newParent);

      // Recompile all the actions to  test their validity
      recompileActions();

      // Resolve actions if needed
      if (profile.getMetamodelScriptsManager().getActionManager().isResolutionRequired()) {
         resolveActions();
      }

      // Update the references to the new parent in the basic profiles manager
      getBasicProfilesManager().removeElement(oldRootMetaName, getName());
      getBasicProfilesManager().addElementWithoutDuplicateCheck(getName(), getProfile().getName(), newRootMetaName,
      getProfileParentName());

      getProfile().setModified(true);
      getProfile().setInvokersModified();
   }

   protected void setParentMetaObject(ProfileMetaObject child, MetaObjectFacadeImpl parent) {
      child.setParent(parent);
   }

   protected void setProfileParentName(String profileParentName) {
      this.profileParentName = profileParentName;
   }

   protected void setStandardParentName(String standardParentName) {
      // It may have been yet moved to a standard meta object, or not.
      MetaObjectFacade stdMetaObject = getMetaObject(standardParentName);
      if (stdMetaObject != null) {
         this.standardParentQualifiedName = stdMetaObject.getMetaObjectQualifiedName();
      }
      else {
         this.standardParentQualifiedName = standardParentName;
      }
   }

   @Override
   public String toString() {
      return getMetaName();
   }

   public boolean isModified() {
      return false;
   }

   public void cut() {
   }

   /**
    * Looked up through the profile each time, so it must not be called after remove has cleared
    * the profile.
    */
   private BasicProfilesManager getBasicProfilesManager() {
      return getProfile().getProject().getBasicProfilesManager();
   }
}
