package scriptor.generic.trace;

import java.util.Collection;

import org.eclipse.emf.ecore.EObject;

import scriptor.generic.kernel.MacroCondition;

/**
 * MacroConditionStep records a step for a macro-condition.
 */
public class MacroConditionStep extends MacroStep {

    /**
     * Constructor for MacroConditionStep.
     *
     * @param target the object on which the macro is applied
     * @param macro the macro
     * @param parameters the macro's parameters
     */
    MacroConditionStep(EObject target, MacroCondition macro, Collection parameters) {
        super(target, macro, parameters);
    }

    /**
     * Tells if the condition failed.
     *
     * @return true if the condition failed
     */
    public boolean hasFailed() {
        // Only a result equal to Boolean.FALSE counts as failed; TRUE, null or any other result
        // does not.
        return Boolean.FALSE.equals(this.getResult());
    }

}
