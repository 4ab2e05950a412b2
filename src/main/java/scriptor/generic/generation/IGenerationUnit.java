/*
 * Launch unit holding an ordered list of model elements, with its name, metamodel definition,
 * meta-object and script manager, plus flags for reports, file-based evaluation and screen mode.
 * As an ILaunchableUnitGeneration it takes GenerationManager's unit-generation path.
 */
package scriptor.generic.generation;

import com.mia.metamodel.MetamodelDefinition;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

import scriptor.generic.common.PackageElementCall;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.MetamodelScriptsManager;

public interface IGenerationUnit extends ILaunchableUnitGeneration {

	void setName(String fileName);

	boolean canCreateReport();

	boolean canEvaluateOnFile();

	MetamodelScriptsManager getMMScriptsManager();

	MetamodelDefinition getMetamodelDefinition();

	MetaObjectFacade getMetaObject();

	void clearModelElements();

	void setObjects(List<EObject> objects);

	void addObject(EObject object, int index);

	void removeObject(EObject object);

	int indexOf(EObject object);

	int indexOf(PackageElementCall evaluatedModel);

	boolean isGenerationByFiles();

	boolean mustUseScreenMode();

}
