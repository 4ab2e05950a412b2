/*
 * Fills a SystemPackage with callable actions built from a metamodel. For each meta-object facade,
 * it registers a current-service action, then one action per structural feature: a service when
 * the feature's type is an EClass, a macro otherwise. Each action is registered on both the
 * package and the meta-object's system category. After all facades are processed, deprecated
 * macros and a service are added through an inner SystemPackageLoader, but only when the metamodel
 * definition is named "UMLMIA" (case ignored). The builder holds no state beyond the two
 * references given to its constructor.
 */
package scriptor.generic.kernel.internal;

import com.mia.resource.MiaEcoreUtil;
import com.mia.resource.NoSuchMetaObjectException;
import com.mia.studio.common.core.internal.utils.StringUtils;

import java.util.Iterator;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EStructuralFeature;

import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.SystemPackageLoader;

class SystemPackageBuilder {

	private MetamodelScriptsManagerImpl metamodel;
	private SystemPackage systemPackage;
	
	
	SystemPackageBuilder(MetamodelScriptsManagerImpl metamodel, SystemPackage systemPackage) {
		this.metamodel = metamodel;
		this.systemPackage = systemPackage;
	}

	private MetamodelScriptsManagerImpl getMetaModel() {
		return metamodel;
	}


	private SystemPackage getSystemPackage() {
		return systemPackage;
	}


	/**
	 * Every facade is cast to MetaObjectFacadeImpl, so any other MetaObjectFacade implementation
	 * in the list would raise a ClassCastException before deprecated scripts are loaded.
	 */
	public void buildPackage() {
		for (Iterator i = getMetaModel().getMetaObjectFacades().iterator(); i.hasNext();) {
			buildMetaObject((MetaObjectFacadeImpl) (MetaObjectFacade) i.next());
		}
		loadDeprecatedScripts();
	}


	/**
	 * Registration order per meta-object is the current service first, then one action per feature
	 * in getEStructuralFeatures order, which in EMF holds only the class's own features.
	 */
	private void buildMetaObject(MetaObjectFacadeImpl metaObject) {
		SystemCategory category = metaObject.getSystemCategory();
		SystemCurrentService currentService = new SystemCurrentService(getSystemPackage(), category, metaObject);
		getSystemPackage().registerAction(currentService);
		category.registerAction(currentService);

		//On crée les macros et services spécifiques du meta-object
		for (Iterator j = metaObject.getMetaObject().getEStructuralFeatures().iterator(); j.hasNext();) {
			EStructuralFeature f = (EStructuralFeature) j.next();
			// Reference features, typed by an EClass, become services; every other feature, such
			// as an attribute typed by an EDataType, becomes a macro.
			if (f.getEType() instanceof EClass) {
				buildService(category, metaObject, f);
			} else {
				buildMacro(category, metaObject, f);
			}
		}	
	}


	/**
	 * The script starts as a plain getter call, e.g. feature "size" gives "return
	 * current.getSize();"; only single-valued EDataType features get the wrapped forms below.
	 */
	private void buildMacro(SystemCategory category, MetaObjectFacadeImpl metaObject, EStructuralFeature f) {
		String script = "return current.get" + StringUtils.capitalize(f.getName()) + "();"; 
		
		//on gère la conversion des types primitifs "directs"
		if (!f.isMany() && f.getEType() instanceof EDataType) {
			EDataType primitive = (EDataType) f.getEType();
			String suffixe = "";
			// The name is compared case-sensitively here, whereas loadDeprecatedScripts ignores
			// case, so "umlmia" would get deprecated scripts but no toString() suffix.
			if (getMetaModel().getMetamodelDefinition().getName().equals("UMLMIA")) {
				suffixe = ".toString()";
			}
			if (MiaEcoreUtil.isBooleanType(primitive)) {
				script = "return new Boolean(current.get" + StringUtils.capitalize(f.getName()) + "())" + suffixe + ";";				
			} else if (MiaEcoreUtil.isIntegerType(primitive)) {
				script = "return new Integer(current.get" + StringUtils.capitalize(f.getName()) + "())" + suffixe + ";";								
			} else if (MiaEcoreUtil.isIntegerType(primitive)) {
				script = "return new Float(current.get" + StringUtils.capitalize(f.getName()) + "())" + suffixe + ";";								
			}
		} 
		// The macro is built from the feature itself and registered on both the package and the
		// category.
		SystemMacro macro = new SystemMacro(getSystemPackage(), category, metaObject, f);
		getSystemPackage().registerAction(macro);
		category.registerAction(macro);
	}


	private void buildService(SystemCategory category, MetaObjectFacadeImpl metaObject, EStructuralFeature f) {
		SystemMacroService service = new SystemMacroService(getSystemPackage(), category, metaObject, f);
		getSystemPackage().registerAction(service);
		category.registerAction(service);
	}


	private void loadDeprecatedScripts() {
		//do nothing for generic metamodels
		if (getMetaModel().getMetamodelDefinition().getName().equalsIgnoreCase("UMLMIA")) {
			//add UML deprecated scripts
			SystemPackageLoader packageLoader = new DefaultSystemPackageLoader();
			// The script body returns the first element of the stereotype array, or null when the
			// array is empty.
			String body = "UMLStereotype[] stereotypes = current.getStereotypes();\n" +
				"if (stereotypes.length > 0)\n" +
				"\treturn stereotypes[0];\n" +
				"else\n" +
				"\treturn null;";
			String comment = "DEPRECATED: since an element can now have more than one stereotype, you should rather use the \"stereotypes\" service.";
			// Both "UMLModelElement" and the return type "UMLStereotype" must resolve to facades,
			// or getMetaObject throws a RuntimeException.
			packageLoader.addService("UMLModelElement", "stereotype", body, comment, "UMLStereotype"); 
			
			packageLoader.addMacro("UMLArgument", "argumentValue", "return getValue();", "DEPRECATED: you should rather use the \"value\" macro");
			packageLoader.addMacro("UMLProperty", "propertyValue", "return getValue();", "DEPRECATED: you should rather use the \"value\" macro");
		}
	}
	
	
	private class DefaultSystemPackageLoader implements SystemPackageLoader {

		/**
		 * Turns the checked NoSuchMetaObjectException into an unchecked RuntimeException carrying
		 * "Unknown type " plus the name.
		 */
		private MetaObjectFacadeImpl getMetaObject(String name) {
			MetaObjectFacadeImpl result = null;
			try {
				result = (MetaObjectFacadeImpl) SystemPackageBuilder.this.getMetaModel().getMetaObjectFacade(name);
			} catch (NoSuchMetaObjectException e) {
				throw new RuntimeException("Unknown type " + name);
			}
			return result;
		}

		public void addMacro(String metaObjectName, String name, String source, String documentation) {
			getSystemPackage().addDeprecatedMacro(getMetaObject(metaObjectName).getSystemCategory(), name, source, documentation);
		}

		public void addService(String metaObjectName, String name, String source, String documentation, String returnTypeName) {
			// The owner facade supplies the category, and the return type is looked up in a
			// separate call.
			getSystemPackage().addDeprecatedService(getMetaObject(metaObjectName).getSystemCategory(), name, source, documentation, getMetaObject(returnTypeName));
		}
		
	}
}
