/*
 * Per-metamodel registry that ties a metamodel definition and project to the meta-object facades
 * built for it. It also holds the action manager, the system package and categories, and profile
 * handling. Facades are found by EClass or by name, and the name form throws
 * NoSuchMetaObjectException; unknown meta-object names are listed separately.
 */
package scriptor.generic.kernel;

import com.mia.metamodel.MetamodelDefinition;
import com.mia.modelProfiling.ProfileAdapter;
import com.mia.resource.MiaResource;
import com.mia.resource.NoSuchMetaObjectException;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.ecore.EClass;

import scriptor.generic.Scriptor;
import scriptor.generic.kernel.internal.MetaObjectFacadeImpl;
import scriptor.generic.kernel.internal.ProfileMetaObject;

public interface MetamodelScriptsManager
{
    Scriptor getScriptor();

    Project getProject();

    MetamodelDefinition getMetamodelDefinition();

    ProfileAdapter getProfileAdapter();

    boolean canUseProfile();

    /**
     * Builds a ProfileMetaObject from a profile name, the current facade implementation and a
     * Profile; removeProfile and renameProfile take that object back.
     */
    ProfileMetaObject addProfile(String profileName, MetaObjectFacadeImpl currentMetaObjectFacader,
            Profile aProfile);

    void removeProfile(ProfileMetaObject profileMetaObject, Profile profile);

    void renameProfile(ProfileMetaObject profileMetaObject, String newName);

    ActionManager getActionManager();

    Package getSystemPackage();

    Category getSystemCategory(MetaObjectFacade metaObject);

    Collection<MetaObjectFacade> getMetaObjectFacades();

    MetaObjectFacade getMetaObjectFacade(EClass eClass);

    MetaObjectFacade getMetaObjectFacade(String name) throws NoSuchMetaObjectException;

    List<String> getUnknownMetaObjects();

    boolean isMetaObjectFacadeCreated(String name);

    void close();

    void reaffectMetaObjectsWithProfiles(MiaResource metamodelResource);
}
