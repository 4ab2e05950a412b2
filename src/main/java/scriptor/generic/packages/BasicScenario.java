/*
 * Mirrors a kernel Scenario as a package element built from plain strings. The constructor copies
 * the name, visibility, documentation, applicable metaobject and category, resolves a service
 * reference, converts each generation step call, and wraps any precondition, pre-action and
 * post-action macros. The three macros can also be read and written by property name through
 * getBasicProperty and setBasicProperty, and getBasicProperties lists the names of those that are
 * set. Equality and hashing use only the owning package and the name, so two scenarios that match
 * on those two count as the same element whatever their steps.
 */
package scriptor.generic.packages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import scriptor.generic.common.VisibilityKind;
import scriptor.generic.kernel.FileTemplate;
import scriptor.generic.kernel.FileTemplateCall;
import scriptor.generic.kernel.GenerationStepCall;
import scriptor.generic.kernel.MacroService;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.Scenario;
import scriptor.generic.kernel.ScenarioCall;
import scriptor.generic.kernel.ServiceCall;

public class BasicScenario implements BasicPackageElement,BasicPropertyAware {
	
	 public static String kind() {
    	 return "Scenario";
     }
	 private static final String KIND = "Scenario";
	 
	private String name;
	private String documentation;
	private VisibilityKind visibility;
	
	private BasicPackage basicPackage;
	private String applicableType;
	private String category;
	private BasicScenario.ServiceRef serviceRef;
	private boolean isModified;
	/**
	 * Created lazily by getGenerationSteps, so code in this class reads it through that getter
	 * rather than through the field.
	 */
	private List<BasicGenerationStep> generationSteps;
	
	private BasicConditionMacro preCondition;
	private BasicPreActionMacro preAction;
	private BasicPostactionMacro postAction;
	
	/**
	 * Identifies a service by package name, metaobject unambiguous name and service name. It is a
	 * non-static inner class with package-private constructors, so instances come from the
	 * scenario constructor or from setServiceRef.
	 */
	public class ServiceRef {
		private String pkg;
		private String metaobject;
		private String name;
		
		ServiceRef(String pkg, String metaobject, String name) {
			this.pkg = pkg;
			this.metaobject = metaobject;
			this.name = name;
		}
		
		ServiceRef(MacroService service) {
			this.pkg = service.getPackage().getName();
			this.metaobject = service.getMetaObjectFacade().getMetaObjectUnambiguousName();
			this.name = service.getName();
		}
		
		public String getPkg() {
			return pkg;
		}
		
		public String getMetaobject() {
			return metaobject;
		}
		
		public String getName() {
			return name;
		}
	}
	
	public BasicScenario(Scenario scenario) {
		// The name is set before the applicable type so that the exception thrown by
		// setApplicableType for a missing metaobject can include the name.
		this.setName(scenario.getName());
		this.setVisibility(scenario.getVisibility());
		this.setDocumentation(scenario.getDocumentation());
		this.setApplicableType(scenario.getApplicableType().getMetaObjectUnambiguousName());
		this.setCategory(scenario.getCategory().getName());
		// A resolved service wins. Only when it is null does the unresolved service call supply
		// the reference, and then the package part is this scenario's own package, since the call
		// gives only a metaobject and a name. With neither, serviceRef stays null.
		if (scenario.getService() != null) {
			this.setServiceRef(new ServiceRef(scenario.getService()));
		}
		else if (scenario.getServiceCall() != null) { 
			ServiceCall servCall = scenario.getServiceCall();
			this.setServiceRef(new ServiceRef(scenario.getPackage().getName(),
					servCall.getMetaObject().getMetaObjectUnambiguousName(),
					servCall.getName()));
		}
		fillGenerationSteps(scenario);
		if (scenario.hasPreCondition()) {
			this.setPreCondition(new BasicConditionMacro(scenario.getPreCondition()));
		}
		if (scenario.hasPreAction()) {
			this.setPreAction(new BasicPreActionMacro(scenario.getPreAction()));
		}
		if (scenario.hasPostAction()) {
			this.setPostAction(new BasicPostactionMacro(scenario.getPostAction()));
		}
		// Ends with the flag cleared so that a freshly built scenario reports itself as
		// unmodified.
		this.setModified(false);
	}
	
	public BasicScenario() {
		this.setModified(false);
	}

	/**
	 * Converts each kernel step call into a BasicGenerationStep, keeping the kernel's order. A
	 * resolved target supplies every part. An unresolved call that still has a name keeps that
	 * name and fills the other parts from whatever the call still knows, leaving the rest null.
	 * Calls with neither a target nor a name are dropped, and so are step kinds other than file
	 * template and scenario calls.
	 */
	private void fillGenerationSteps(Scenario scenario) {
		for (GenerationStepCall generationStep : scenario.getGenerationSteps()) {
			BasicGenerationStep basicGenerationStep = null;
			if (generationStep instanceof FileTemplateCall) {
				FileTemplateCall call = (FileTemplateCall) generationStep;
				FileTemplate ft = call.getCalledFileTemplate();
				if (ft != null) {
					// The step keeps the resolved template's parameter count; for example, a
					// template with two parameters gives a step with count 2.
					basicGenerationStep = BasicGenerationStep.createBasicFileTemplate(
							ft.getPackage().getName(),
							ft.getMetaObjectFacade().getMetaObjectUnambiguousName(),
							ft.getCategory().getName(),
							ft.getName(),
							ft.getParameters().length
					);
					
				}
				else if (call.getName() != null) {
					Scenario scn = call.getScenario();
					MetaObjectFacade meta = call.getMetaObject();
					String packageName = null;
					String categoryName = null;
					String metaObjectName = null;
					if (scn != null) {
						packageName = scn.getPackage().getName();
						categoryName = scn.getCategory().getName();
					}
					if (meta != null) {
						metaObjectName = meta.getMetaObjectUnambiguousName();
					}
					// An unresolved template has no known parameters, so its count is recorded as
					// 0.
					basicGenerationStep = BasicGenerationStep.createBasicFileTemplate(
							packageName,
							metaObjectName,
							categoryName,
							call.getName(),
							0
					);
				}
			}
			else if (generationStep instanceof ScenarioCall) {
				ScenarioCall call = (ScenarioCall) generationStep;
				Scenario sc = call.getCalledScenario();
				if (sc != null) {
					basicGenerationStep = BasicGenerationStep.createBasicScenario(
							sc.getPackage().getName(),
							sc.getApplicableType().getMetaObjectUnambiguousName(),
							sc.getName()
					);
				}
				else if (call.getName() != null) {
					// As in the template branch, a missing scenario or metaobject leaves its part
					// null.
					Scenario scn = call.getScenario();
					MetaObjectFacade meta = call.getMetaObject();
					basicGenerationStep = BasicGenerationStep.createBasicScenario(
							(scn != null) ? scn.getPackage().getName() : null,
							(meta != null) ? meta.getMetaObjectUnambiguousName() : null,
							call.getName()
					);
				}
			}
			if (basicGenerationStep != null) {
				this.addGenerationStep(basicGenerationStep);
			}
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public boolean isModified() {
		return isModified;
	}
	
	public void setModified(boolean isModified) {
		this.isModified = isModified;
	}
	
	public String getApplicableType() {
		return applicableType;
	}

	public void setApplicableType(String applicableType) {
		// Null and empty values are rejected with an IllegalArgumentException. For example, a
		// scenario named gen gets the message The scenario gen has no metaobject, and a scenario
		// with no name gets The scenario has no metaobject.
		if (applicableType == null || applicableType.length() == 0) {
			String name = getName() != null ? " " + getName() : "";
			throw new IllegalArgumentException(
				"The scenario" +
				name +
				" has no metaobject"
			);
		}
		else {
			this.applicableType = applicableType;
		}
	}
	
	/**
	 * Returns the live list, so callers that add or remove through it change this scenario
	 * directly.
	 */
	public List<BasicGenerationStep> getGenerationSteps() {
		if (generationSteps == null) {
			generationSteps = new ArrayList<BasicGenerationStep>();
		}
		return generationSteps;
	}
	
	public void addGenerationStep(BasicGenerationStep generationStep) {
		this.getGenerationSteps().add(generationStep);
	}
	
	public void removeGenerationStep(BasicGenerationStep generationStep) {
		this.getGenerationSteps().remove(generationStep);
	}

	public void setBasicPackage(BasicPackage basicPackage) {
		this.basicPackage = basicPackage;
	}

	public BasicPackage getBasicPackage() {
		return basicPackage;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public BasicScenario.ServiceRef getServiceRef() {
		return serviceRef;
	}

	public void setServiceRef(BasicScenario.ServiceRef serviceRef) {
		this.serviceRef = serviceRef;
	}
	
	public void setServiceRef(String pkg, String metaobject, String name) {
		this.serviceRef = new ServiceRef(pkg, metaobject, name);
	}

	public BasicConditionMacro getPreCondition() {
		return preCondition;
	}
	
	public BasicPreActionMacro getPreAction() {
		return preAction;
	}
	
	public BasicPostactionMacro getPostAction() {
		return postAction;
	}
	
	public void setPreCondition(BasicConditionMacro preCondition) {
		this.preCondition = preCondition;
	}

	public void setPreAction(BasicPreActionMacro preAction) {
		this.preAction = preAction;
	}

	public void setPostAction(BasicPostactionMacro postAction) {
		this.postAction = postAction;
	}
	
	/**
	 * Precondition is matched ignoring case, while PreAction and Postaction are matched exactly,
	 * and any other name is ignored. The cast expects the property to have the macro type for its
	 * name and throws ClassCastException otherwise.
	 */
	@Override
	public void setBasicProperty(String propertyName, BasicAction property) {
		if (propertyName.equalsIgnoreCase("Precondition")) {
			this.setPreCondition((BasicConditionMacro) property);
		}
		else if (propertyName.equals("PreAction")) {
			this.setPreAction((BasicPreActionMacro)property);
		}
		else if (propertyName.equals("Postaction")) {
			this.setPostAction((BasicPostactionMacro)property);
		}
	}



	public String getDocumentation() {
		return documentation;
	}



	public void setDocumentation(String documentation) {
		this.documentation = documentation;
	}



	public VisibilityKind getVisibility() {
		return visibility;
	}



	public void setVisibility(VisibilityKind visibility) {
		this.visibility = visibility;
	}



	public String getMetaObject() {
		return getApplicableType();
	}



	public String getKind() {
		return kind();
	}



	/**
	 * All three names are matched exactly here. An unknown name or an unset macro gives null.
	 */
	public BasicAction getBasicProperty(String propertyName) {
		BasicAction result = null;
		if ("PreAction".equals(propertyName)) {
			result = getPreAction();
		}
		else if ("Precondition".equals(propertyName)) {
			result = getPreCondition();
		}
		else if ("Postaction".equals(propertyName)) {
			result = getPostAction();
		}
		return result;
	}



	/**
	 * Lists only the macros that are set, in the order Postaction, PreAction, Precondition, using
	 * the exact names that getBasicProperty accepts. The returned list cannot be modified.
	 */
	public List<String> getBasicProperties() {
		List<String>list = new ArrayList<String>();
		if (postAction != null) {
			list.add("Postaction");
		}
		if (preAction != null) {
			list.add("PreAction");
		}
		if (preCondition != null) {
			list.add("Precondition");
		}
		return Collections.unmodifiableList(list);
	}



	/**
	 * Built from the package and the name only, matching equals. Changing either while the
	 * scenario sits in a hash-based collection leaves it filed under the old hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((basicPackage == null) ? 0 : basicPackage.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}



	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BasicScenario other = (BasicScenario) obj;
		if (basicPackage == null) {
			if (other.basicPackage != null)
				return false;
		} else if (!basicPackage.equals(other.basicPackage))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}



	@Override
	public String getRealKind() {
		return BasicScenario.KIND;
	}
}
