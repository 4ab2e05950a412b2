/*
 * Collects what a package read produced: the built BasicPackage, the kernel package, the actions
 * created and the unresolved-type errors found while setting up actions. The created-action vector
 * is allocated on first request with room for 50 entries. getErrorMsg turns the error list into
 * one line per error, and getMsg returns a fixed summary about unresolved types.
 */
package scriptor.generic.packages;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Store the result resulting from a package read.
 */

public class PackageReadResult {
    
    /**
     * Describes one action whose model element or return value names a type that could not be
     * resolved; element tells which of the two it was.
     */
    public class ActionSettingsError {
        private String actionType;
        private String actionName;
        private String category;
        private String type; // java type that has not been resolved
        private String element; // "model element" | "return value"
        
        public String getElement() {
            return element;
        }
        public void setElement(String element) {
            this.element = element;
        }
        public String getActionType() {
            return actionType;
        }
        public void setActionType(String actionType) {
            this.actionType = actionType;
        }
        public String getActionName() {
            return actionName;
        }
        public void setActionName(String actionName) {
            this.actionName = actionName;
        }
        public String getType() {
            return type;
        }
        public void setType(String type) {
            this.type = type;
        }
        public String getCategory() {
            return category;
        }
        public void setCategory(String category) {
            this.category = category;
        }
    }

    /**
     * Starts empty. setErrors replaces the whole list, and getErrors returns it live, so additions
     * made through it go into this result.
     */
    protected List<ActionSettingsError> errors = new ArrayList<ActionSettingsError>();
    protected Vector createdActions = null;
    protected BasicPackage basicPackage = null;
    protected scriptor.generic.kernel.Package loadedPackage = null;
    
    /**
     * Default packageName is "$UNNAMED$".
     */
	public static String defaultPackageName = "$UNNAMED$";

    /**
     *
     * @param aBasicPackage BasicPackage
     */

    public void setBasicPackage(BasicPackage aBasicPackage) {
         basicPackage = aBasicPackage;
    }
    
    /**
     *
     * @return BasicPackage
     */
    public BasicPackage getBasicPackage() {
        return basicPackage;
    }
    
    /**
     *
     * @return java.util.Vector
     */
    public Vector getCreatedActions() {
        if (createdActions==null) {
            createdActions = new Vector(50);
        }
        return createdActions;
    }
    
    /**
     *
     * @return scriptor.generic.kernel.Package
     */
    public scriptor.generic.kernel.Package getPackage() {
        return loadedPackage;
    }
    
    /**
     *
     * @param aPackage scriptor.generic.kernel.Package
     */
    public void setPackage(scriptor.generic.kernel.Package aPackage) {
        loadedPackage = aPackage;
    }

    public List<ActionSettingsError> getErrors() {
        return errors;
    }

    public void setErrors(List<ActionSettingsError> errors) {
        this.errors = errors;
    }
    
    /**
     * Each error gives the line type - category - actionType actionName : followed by a text
     * chosen by element, then a newline. For example, type Foo, category c, Script s and element
     * model element give: Foo - c - Script s : Unknown type "Foo". Cast into EObject, put in
     * category "Unresolved Foo". Any other element value adds nothing after the colon, and an
     * empty list gives an empty string.
     */
    public String getErrorMsg() {
        String msg = "";
        for (ActionSettingsError e : errors) {
            msg += e.type + " - " + e.category + " - " + e.actionType + " " + e.actionName + " : ";
            if (e.element.equals("model element")) {
            	msg += "Unknown type \"" + e.type + "\". Cast into EObject, put in category \"Unresolved " + e.type + "\"";
            }
            else if (e.element.equals("return value")) {
            	msg += "Unknown return object type \"" + e.type + "\"";
            } 
            msg += "\n";
        }
		return msg;
    }
    
    private String msgError =
    	"Error while forcing package loading. Some types referenced in the package are not available in the model. The scripts that used such types have been linked to EObject and stored in a category \"Unresolved&lt;Type&gt\";. ";
    public String getMsg() {
        return msgError;
    }
}
