/*
 * Represents a service action with an object return type that records the name of the metaobject
 * it returns. From a kernel MacroService that name is the return metaobject's unambiguous name;
 * otherwise it is passed in as a string.
 */
package scriptor.generic.packages;

import scriptor.generic.kernel.MacroService;
import scriptor.generic.kernel.TypeKind;

public class BasicService extends BasicAction  {

public  static String kind() {
	return "Service";
}

public String getKind() {
	return kind();
}

public BasicService(MacroService action) {
	super(action);
	setReturnMeta(action.getReturnMeta().getMetaObjectUnambiguousName());
}

public BasicService(String aName, String aMetaObject, String aCategory, String aText, String aReturnMeta) {
	super(aName, TypeKind.ObjectType.OBJECT, aMetaObject, aCategory, aText);
	setReturnMeta(aReturnMeta);
}

private String returnMeta;
public String getReturnMeta() {
	return returnMeta;
}

public void setReturnMeta(String aValue) {
	returnMeta = aValue;
}
}
