package scriptor.generic.kernel.internal;

/**
 * Describes the semantic of the parameters of an action. This description
 * depends on the structure of the models manipulated by the application.
 * Consequently, each metamodel should define its own semantic.
 */
public interface Semantic {
    /**
     * Find out the semantic role of the specified parameter.
     *
     * @param paramIndex
     *            the index of the parameter in the parameter list of its action.
     * @return the description of the parameter.
     */
    Role getParameterRole(int paramIndex);

    /**
     * Find out the description of the callable of the specified target parameter.
     *
     * @param paramIndex
     *            the index of the parameter in the parameter list of its action.
     * @return the description of the callable or null iff no callable could be
     *         found.
     */
    CallableRole findCallableRole(int paramIndex);

    /**
     * Find out all the parameters depending on the specified target parameter.
     *
     * @param paramIndex
     *            the index of the parameter in the parameter list of its action.
     * @return the parameters depending on the target parameter. May be empty
     *         but not null.
     */
    ParamRole[] findCallableParametersRoles(int paramIndex);

    /**
     * Find out if this specified set of semantics is particular for action
     * chains.
     *
     * @return true iff the specified set of semantics is particular for action
     *         chains.
     */
    boolean isChainedCalls();

    /**
     * Abstract description of a parameter role.
     */
    class Role {
        // the index of the parameter in the parameter list
        private final int index;

        /**
         * Constructor.
         */
        protected Role(int paramIndex) {
            // The index is a position in the action's parameter list and never changes after
            // construction.
            index = paramIndex;
        }

        /**
         * @return the index in the parameter list of the parameter.
         */
        public int getIndex() {
            return index;
        }
    }

    /**
     * Defines a target parameter. A 'target' is a parameter explicitly used by
     * the action : basically a target is the parameter on which the action is
     * called.
     */
    class TargetRole extends Role {
        /**
         * Constructor.
         */
        public TargetRole(int paramIndex) {
            // Adds nothing beyond the index; the subclass itself marks the parameter as a target.
            super(paramIndex);
        }
    }

    /**
     * Defines a parameter which to which a callable may be attached.
     */
    class CallableRole extends Role {
        // the index of the related target
        private final int targetIndex;

        /**
         * Constructor. By default the callable is not associated to a target.
         */
        public CallableRole(int paramIndex) {
            // -1 means the callable is not tied to any target.
            this(paramIndex, -1);
        }

        /**
         * Constructor.
         */
        public CallableRole(int aParamIndex, int aTargetIndex) {
            super(aParamIndex);
            // Stored as given, with no range check against the parameter list.
            targetIndex = aTargetIndex;
        }

        /**
         * Access the target related to the callable.
         */
        public int getTargetIndex() {
            return targetIndex;
        }
    }

    /**
     * Defines a parameter which depends on a callable.
     */
    class ParamRole extends Role {
        // the index of the related target
        private final int targetIndex;

        /**
         * Constructor. By default the parameter s not associated to a target.
         */
        public ParamRole(int paramIndex) {
            // -1 means the parameter is not tied to any target.
            this(paramIndex, -1);
        }

        /**
         * Constructor.
         */
        public ParamRole(int paramIndex, int callParamIndex) {
            super(paramIndex);
            // callParamIndex becomes the value returned by getTargetIndex.
            targetIndex = callParamIndex;
        }

        /**
         * Access the parameter related to the callable.
         */
        public int getTargetIndex() {
            // Returns -1 when the single-argument constructor was used.
            return targetIndex;
        }
    }

}
