/*
 * Converts a kernel package into a BasicPackage. It copies the lock, name, documentation and, for
 * extensions, the extended package's name, then wraps each scenario. Each non-property action is
 * mapped by runtime type to a BasicAction subclass and attached together with its named
 * properties. Finally it installs the import and container-name caches derived from the package's
 * metamodel. The container-name map is built once per MetamodelDefinition and kept in a static
 * map, so every package on the same metamodel shares one instance.
 */
package scriptor.generic.packages;

import com.mia.metamodel.MetamodelDefinition;
import com.mia.resource.MiaEcoreUtil;
import com.mia.studio.generation.compilation.internal.exported.CompilationHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.ecore.EClass;

import scriptor.generic.kernel.FileTemplate;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.Macro;
import scriptor.generic.kernel.MacroCondition;
import scriptor.generic.kernel.MacroPostWriteAction;
import scriptor.generic.kernel.MacroPostaction;
import scriptor.generic.kernel.MacroPreAction;
import scriptor.generic.kernel.MacroService;
import scriptor.generic.kernel.PackageExtension;
import scriptor.generic.kernel.Scenario;
import scriptor.generic.kernel.Template;

/**
 * <p>
 * Helper class to transform a {@link scriptor.generic.kernel.Package} into a {@link BasicPackage} and
 * its content {@link MOFAction}s to {@link BasicAction}s. The
 * {@link #newBasicAction(MOFAction)} and {@link #newBasicPackage(scriptor.generic.kernel.Package)}
 * methods are the main entrances to this helper class.
 * </p>
 * 
 */
public class BasicPackageBuilder {

	/**
	 * Tests run in order and the first match wins, so a type that passes several tests gets the
	 * first listed wrapper; inside the Macro branch, the specific macro kinds come before plain
	 * BasicMacro. Any other MOFAction type yields null.
	 */
	public static BasicAction newBasicAction(MOFAction action) {

		if (action instanceof MacroService) {
			return new BasicService((MacroService) action);
		} else if (action instanceof MacroCondition) {
			return new BasicConditionMacro((MacroCondition) action);
		} else if (action instanceof Macro) {
			if (action instanceof MacroPostWriteAction) {
				return new BasicPostWriteActionMacro((MacroPostWriteAction) action);
			} else if (action instanceof MacroPostaction) {
				return new BasicPostactionMacro((MacroPostaction) action);
			} else if (action instanceof MacroPreAction) {
				return new BasicPreActionMacro((MacroPreAction) action);
			} else {
				return new BasicMacro((Macro) action);
			}
		} else if (action instanceof FileTemplate) {
			return new BasicFileTemplate((FileTemplate) action);
		} else if (action instanceof Template) {
			return new BasicScript((Template) action);
		} else {
			return null;
		}
	}

	public static BasicPackage newBasicPackage(scriptor.generic.kernel.Package aPackage) {
		BasicPackage aBasicPackage = new BasicPackage();
		// The lock is copied as given; a null lock reads back as NOT_LOCKED.
		aBasicPackage.setLock(aPackage.getLock());
		aBasicPackage.setName(aPackage.getName());
		aBasicPackage.setDocumentation(aPackage.getDocumentation());
		// Non-extension packages keep a null super package name.
		if (aPackage instanceof PackageExtension) {
			aBasicPackage.setSuperPackageName(((PackageExtension) aPackage).getExtendedPackage().getName());
		}

		for (Scenario scenario : aPackage.getScenarios()) {
			BasicScenario aBasicScenario = new BasicScenario(scenario);
			aBasicPackage.basicScenariosAdd(aBasicScenario);
		}

		// Property actions are skipped at top level and added instead right after their owner. As
		// a result, each owner precedes its properties in the action list.
		for (MOFAction anAction : aPackage.getActions()) {
			if (!anAction.isProperty()) {
				BasicAction aBasicAction = BasicPackageBuilder.newBasicAction(anAction);
				aBasicPackage.basicActionsAdd(aBasicAction);
				for (String currentPropertyName : anAction.getPropertyNames()) {
					BasicAction aBasicProperty = BasicPackageBuilder.newBasicAction(anAction.getProperty(currentPropertyName));
					// The property is registered on its owner under its name before it joins the
					// package list.
					aBasicAction.setBasicProperty(currentPropertyName, aBasicProperty);
					aBasicPackage.basicActionsAdd(aBasicProperty);
				}
			}
		}
		Map<String, Set<String>> importClauses = CompilationHelper.getImportClausesByMetaobjectName(aPackage.getMetamodelDefinition());
		aBasicPackage.setCacheMetamodelImports(importClauses);

		// The returned map is the cached shared instance, so addCacheMetamodelQName on one package
		// changes the cache of every package built on the same metamodel.
		Map<String, Set<String>> metaContainerQNames = computeContainerQNamesToMetaobjects(aPackage.getMetamodelDefinition());
		aBasicPackage.setCacheMetamodelQName(metaContainerQNames);

		return aBasicPackage;
	}

	/**
	 * Cache of container qualified names to meta object names, per metamodel.
	 */
	private static Map<MetamodelDefinition, Map<String, Set<String>>> containerQNamesGroupedByMetaMap = new HashMap<MetamodelDefinition, Map<String, Set<String>>>();

	/**
	 * Lookup uses MetamodelDefinition's equals and hashCode, and entries are never removed.
	 * Example: EClasses Foo and Bar in an EPackage qualified as "a.b" give {"a.b": {Foo, Bar}},
	 * with each name as returned by getUnambiguousName.
	 */
	private static Map<String, Set<String>> computeContainerQNamesToMetaobjects(MetamodelDefinition metaModel) {
		if (BasicPackageBuilder.containerQNamesGroupedByMetaMap.get(metaModel) == null) {
			Map<String, Set<String>> newMap = new HashMap<String, Set<String>>();
			for (EClass meta : metaModel.getAllMetaObjects()) {
				String metaContainerQName = MiaEcoreUtil.getQualifiedName(meta.getEPackage());
				Set<String> relatedMetaObjects = newMap.get(metaContainerQName);
				if (relatedMetaObjects == null) {
					relatedMetaObjects = new HashSet<String>();
					newMap.put(metaContainerQName, relatedMetaObjects);
				}
				relatedMetaObjects.add(metaModel.getUnambiguousName(meta));
			}
			BasicPackageBuilder.containerQNamesGroupedByMetaMap.put(metaModel, newMap);
		}
		return BasicPackageBuilder.containerQNamesGroupedByMetaMap.get(metaModel);
	}

}
