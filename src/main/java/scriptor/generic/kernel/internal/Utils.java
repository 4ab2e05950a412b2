/*
 * Static helpers for searching text and for resolving actions. The find and findText methods
 * collect the start offset of each occurrence of a word, optionally matching whole words only and
 * ignoring case, and getLineNumber turns an offset into a 1-based line. The other methods relate
 * actions to metamodel EClasses: they get an action's return meta-object, test whether it is a
 * subtype of a facade, and pick the matching action in a package for a signature.
 */
package scriptor.generic.kernel.internal;

import com.mia.metamodel.MetamodelDefinition;
import com.mia.resource.NoSuchMetaObjectException;
import com.mia.studio.common.core.internal.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EClass;

import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.MacroService;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.MetaObjectFacade;

class Utils {


	public static int[] find(String source, String textToFind, boolean wholeWord, boolean matchCase) {
		List<Integer> tmpIndexes = new ArrayList();

		// An empty search text returns an empty array at once; otherwise index + 0 would find the
		// same spot forever.
		int index = textToFind.length() == 0 ? -1 : findText(source, textToFind, wholeWord, matchCase, 0);
		while (index >= 0) {
		  tmpIndexes.add(index);
		  // The search resumes after the whole match, so overlapping hits are skipped, e.g. "aa"
		  // in "aaaa" gives 0 and 2.
		  index = findText(source, textToFind, wholeWord, matchCase, index + textToFind.length());
		}

		int[] indexes = new int[tmpIndexes.size()];
		int x=0;
		while (x < tmpIndexes.size()) {
			indexes[x] = tmpIndexes.get(x++);
		}
		
		return indexes;
		
	}


	private static int findText(String where, String textToFind, boolean wholeWord, boolean matchCase, int start) {
		String what = textToFind;
		if (!matchCase) {
			// Case-insensitive search upper-cases both strings, so the offsets found hold only
			// while upper-casing keeps the string length.
			what = what.toUpperCase();
			where = where.toUpperCase();
		}

		int foundIndex = -1;
		boolean found = false;
		
		while (!found && start < where.length()) {
			foundIndex = where.indexOf(what, start);
			found = foundIndex >= 0;
			if (!found)
				break;
			
			//on prépare le indexOf suivant
			start = foundIndex + what.length();
			//puis on vérifie que le truc trouvé est un mot à part entière (ca évite que "void" soit résolu dans "void2" ou dans "evoid")
			if (found && wholeWord) {
				found = (foundIndex == 0 || !Character.isLetterOrDigit(where.charAt(foundIndex - 1))) && (foundIndex + what.length() == where.length() || !Character.isLetterOrDigit(where.charAt(foundIndex + what.length())));
			}
		}
		
		if (found)
			return foundIndex;
		else
			return -1;
	}


	public static int getLineNumber(String text, int index) {
		return StringUtils.countMatches(text.substring(0, index), '\n') + 1;
	}


	/**
	 * A MacroService answers from its return facade; any other action is looked up by its
	 * metamodel type name, and the result is null when that name is unknown or not a metamodel
	 * type.
	 */
	public static EClass getActionReturnMetaObject(MetamodelDefinition metamodelDefinition, MOFAction targetAction) {
		EClass targetMetaObject = null;
		if (targetAction instanceof MacroService) {
			targetMetaObject = ((MacroService) targetAction).getReturnMeta().getMetaObject();
		} else if (targetAction.getReturnType().isMetaModelType()) {
			try {
				targetMetaObject = metamodelDefinition.getMetaObject(targetAction.getReturnType().getTypeName());
			} catch (NoSuchMetaObjectException e) {
				//safe
			}
		}
		return targetMetaObject;
	}


	public static boolean isActionResultSubTypeOf(MOFAction action, MetaObjectFacade meta) {
		boolean result = false;
		if (action instanceof MacroService) {
			result = meta.equalsOrIsSuperTypeOf(((MacroService) action).getReturnMeta());
		} else if (action != null && action.getReturnType().isMetaModelType()) {
			EClass actionEClass = null;
			try {
				actionEClass = meta.getMetamodelDefinition().getMetaObject(action.getReturnType().getTypeName());
			} catch (NoSuchMetaObjectException e) {
				//safe
			}
			result = actionEClass != null && meta.getMetaObject().isSuperTypeOf(actionEClass);
		} 
		return result;
	}


	public static MOFAction findActionMatching(scriptor.generic.kernel.Package aPackage, EClass metaObject, ManageableAction.Signature signature) {
		MOFAction result = null;
		for (Iterator i = aPackage.getAllActionsInContainer().iterator(); i.hasNext();) {
			MOFAction action = (MOFAction) i.next();
			// The candidate must have the same signature and be defined on metaObject or one of
			// its supertypes.
			if (signature.equals(action.getSignature()) && action.getMetaObjectFacade().getMetaObject().isSuperTypeOf(metaObject)) {
				//on prend soit la première action trouvée soit la plus spécifique
				if (result == null || result.getMetaObjectFacade().containsCurrentOrSuperTypeOf(action.getMetaObjectFacade())) {
					result = action;
				}
			}
		}
		return result;
	}



	//#ifdef JAVADOC
	/**
	 * All static methods, no need to instantiate this class.
	 */
	//#endif
	private Utils() {
	}
}
