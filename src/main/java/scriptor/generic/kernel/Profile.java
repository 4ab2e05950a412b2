/*
 * Project unit holding profile elements, each linking a profile name to a meta-object facade,
 * along with extended EClasses registered against a base EClass. Elements are added by profile,
 * meta and super-profile names or by facade. They are looked up by facade or meta-object name, and
 * lists report conflicting elements and elements with an external parent.
 */
package scriptor.generic.kernel;

import com.mia.studio.generation.artefact.metamodel.generation.MSProfile;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.ecore.EClass;

public interface Profile extends ProjectUnit
{
    String KIND = "Profile";
    String KINDS = "Profiles";
    /**
     * Default file extension "prf" and default profile name "Default".
     */
    String DEFAULT_FILENAME_EXTENSION = "prf";
    String DEFAULT_NAME = "Default";

    public MSProfile getArtefact();

    /**
     * The string form returns nothing, while the facade form returns the new ProfileElement.
     */
    void add(String profileName, String metaName, String superProfileName);

    ProfileElement add(MetaObjectFacade metaObjectFacade, String profileName);

    void clear();

    boolean isEmpty();

    ProfileElement getElement(MetaObjectFacade metaObjectFacade);

    ProfileElement getElement(String mofName);

    List<ProfileElement> getElements();

    List<ProfileElement> getSubElements(MetaObjectFacade metaObjectFacade);

    Collection<MetaObjectFacade> getStandardMetaObjects();

    List<MetaObjectFacade> getProfileableMetas();

    Set<MetaObjectFacade> getProfileMetaObjects();

    List<String> getElementsInConflict();

    void setInvokersModified();

    void addElementWithExternalParent(String element);

    List<String> getElementsWithExternalParentForMeta(String meta);

    List<String> getElementsWithExternalParentForMeta(String meta, Collection<String> profiles);

    List<MetaObjectFacade> getExternalRootTypesUsed();

    void addExtendedEclass(EClass eClass, EClass baseEClass);

    void removeExtendedEclass(EClass eClass);

    EClass getExtendedMetaObject(String profileName);

    List<EClass> getMetaObjects();
}
