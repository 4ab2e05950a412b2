/*
 * Stores an ordered role array, one entry per call argument, and a chained-calls flag, then
 * answers position queries: the role at an index, the first callable role from a position, and the
 * parameter roles aimed at a target index.
 */
package scriptor.generic.kernel.internal;

import java.util.ArrayList;
import java.util.List;

public class SemanticImpl implements Semantic {
	
	private final Role[] parameters;
	
	private final boolean chainedCalls;
	
	public SemanticImpl(Role... parametersKinds) {
		// Without the flag the semantic is not chained.
		this(false, parametersKinds);
	}
	
	public SemanticImpl(boolean chained, Role... parametersKinds) {
		super();
		this.parameters = parametersKinds;
		chainedCalls = chained;
	}

	@Override
	public Role getParameterRole(int parameterIndex) {
		// Out-of-range indexes give null rather than an exception.
		return (parameterIndex < 0 || parameterIndex >= parameters.length) ? null : parameters[parameterIndex];
	}

	@Override
	public CallableRole findCallableRole(int start) {
		CallableRole result = null;
		for(int i=start;i<parameters.length;i++)
			if (parameters[i] instanceof CallableRole) {
				result = (CallableRole) parameters[i];
				break;
			}
		
		return result;
	}

	@SuppressWarnings("boxing")
	@Override
	public ParamRole[] findCallableParametersRoles(int callableIndex) {
		List<ParamRole> list = new ArrayList<>();
		
		for (Role role: parameters) {
			if (role instanceof ParamRole && ((ParamRole)role).getTargetIndex() == callableIndex)
				list.add((ParamRole)role);
		}
		
		return list.toArray(new ParamRole[0]);
	}

	@Override
	public boolean isChainedCalls() {
		return chainedCalls;
	}
}
