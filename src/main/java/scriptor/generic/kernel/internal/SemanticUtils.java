/*
 * Keeps a single registry of call semantics keyed by Signature, built from a selector name and an
 * argument count, with one table for plain selectors and a second table per receiver name. The
 * private constructor fills both tables with the built-in entries, and the public registerSemantic
 * overloads let callers add more later. Each key maps to a list, so several semantics can share
 * one selector and arity; getSemantic returns that whole list and leaves choosing among its
 * entries to the caller.
 */
package scriptor.generic.kernel.internal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import scriptor.generic.kernel.ManageableAction.Signature;
import scriptor.generic.kernel.internal.Semantic.CallableRole;
import scriptor.generic.kernel.internal.Semantic.ParamRole;
import scriptor.generic.kernel.internal.Semantic.Role;
import scriptor.generic.kernel.internal.Semantic.TargetRole;

public class SemanticUtils {

	/**
	 * Created during class initialization, before the string fields below are declared; this works
	 * because those fields are compile-time constants, whereas a non-constant static field
	 * declared after this line would still be null while the constructor registers entries.
	 */
	public static final SemanticUtils INSTANCE = new SemanticUtils();
	
	
	private static final String MANAGER = "manager";
	private static final String CURRENT = "current"; // UML 1.1 core
	
	private static final String APPLY = "apply";
	private static final String SORT = "sort";
	private static final String CALL = "Call";
	private static final String CallN = "CallN";
	private static final String IF = "if";
	private static final String APPLY_ON_SORT = "applyOnSort";
	private static final String ACTION = "action";
	private static final String COLLECT = "collect";
	private static final String DETECT = "detect";
	private static final String REJECT = "reject";
	private static final String SELECT = "select";
	private static final String APPLYLN = "applyln";
	private static final String APPLYLN_ON_SORT = "applylnOnSort";
	private static final String SUPER_ACTION = "superAction";
	
	/**
	 * Plain selector table; the receiver-based lookup never consults it.
	 */
	private Map<Signature,List<Semantic>> fSignatureToSemanticMap;
	/**
	 * Maps a receiver name such as "manager" or "current" to its own signature table.
	 */
	private Map<String, Map<Signature,List<Semantic>>> fReceiverToSignatureToSemanticMap; 
	
	private SemanticUtils() {
		// Both maps must exist before registerKnownSemantics runs, since every registration writes
		// into them.
		fSignatureToSemanticMap = new HashMap<>();
		fReceiverToSignatureToSemanticMap = new HashMap<>(); 
		registerKnownSemantics();
	}
	
	private void registerKnownSemantics() {
		// Each call derives the arity from the number of roles passed, so apply here is stored
		// under arity 2.
		registerSemantic(APPLY, new TargetRole(0), new CallableRole(1,0));
		registerSemantic(APPLY_ON_SORT, new TargetRole(0), new CallableRole(1,0));
		// The three applyOnSort entries differ only in length (2, 3 and 4 roles), so each lands
		// under its own key.
		registerSemantic(APPLY_ON_SORT, new TargetRole(0), new CallableRole(1,0), new Role(2));
		registerSemantic(APPLY_ON_SORT, new TargetRole(0), new Role(1), new CallableRole(2,0), new Role(3));
		registerSemantic(APPLYLN, new TargetRole(0), new CallableRole(1,0));
		registerSemantic(APPLYLN_ON_SORT, new TargetRole(0), new CallableRole(1,0),new Role(2));
		registerSemantic(IF, new Role(0), new CallableRole(1));
		registerSemantic(IF, new Role(0), new CallableRole(1), new CallableRole(2));
		registerSemantic(SORT, new TargetRole(0), new CallableRole(1,0));
		registerSemantic(SORT, new TargetRole(0), new CallableRole(1,0), new Role(2));
		// Call is registered for one to ten arguments: the callable at position 0 followed by zero
		// to nine parameter roles.
		registerSemantic(CALL, new CallableRole(0));
		registerSemantic(CALL, new CallableRole(0), new ParamRole(1,0));
		registerSemantic(CALL, new CallableRole(0), new ParamRole(1,0), new ParamRole(2,0));
		registerSemantic(CALL, new CallableRole(0), new ParamRole(1,0), new ParamRole(2,0), new ParamRole(3,0));
		registerSemantic(CALL, new CallableRole(0), new ParamRole(1,0), new ParamRole(2,0), new ParamRole(3,0), new ParamRole(4,0));
		registerSemantic(CALL, new CallableRole(0), new ParamRole(1,0), new ParamRole(2,0), new ParamRole(3,0), new ParamRole(4,0), new ParamRole(5,0));
		registerSemantic(CALL, new CallableRole(0), new ParamRole(1,0), new ParamRole(2,0), new ParamRole(3,0), new ParamRole(4,0), new ParamRole(5,0), new ParamRole(6,0));
		registerSemantic(CALL, new CallableRole(0), new ParamRole(1,0), new ParamRole(2,0), new ParamRole(3,0), new ParamRole(4,0), new ParamRole(5,0), new ParamRole(6,0), new ParamRole(7,0));
		registerSemantic(CALL, new CallableRole(0), new ParamRole(1,0), new ParamRole(2,0), new ParamRole(3,0), new ParamRole(4,0), new ParamRole(5,0), new ParamRole(6,0), new ParamRole(7,0), new ParamRole(8,0));
		registerSemantic(CALL, new CallableRole(0), new ParamRole(1,0), new ParamRole(2,0), new ParamRole(3,0), new ParamRole(4,0), new ParamRole(5,0), new ParamRole(6,0), new ParamRole(7,0), new ParamRole(8,0), new ParamRole(9,0));
		registerSemantic(CallN, new CallableRole(0), new ParamRole(1,0));
		
		// Receiver-specific tables are filled after the plain ones; the two never overlap because
		// they are stored in separate maps.
		registerManagerSemantics();
		registerUML11Semantics();
	}
	
	private void registerManagerSemantics() {
		registerSemantic(MANAGER, ACTION, new TargetRole(0), new CallableRole(1,0));
		registerSemantic(MANAGER, APPLY, new TargetRole(0), new CallableRole(1,0));
		// This entry and the next both have three roles, so the manager table holds a two-element
		// list under apply with arity 3, and getSemantic returns both.
		registerSemantic(MANAGER, APPLY, new TargetRole(0), new CallableRole(1,0), new CallableRole(2,1));
		registerSemantic(MANAGER, APPLY, new TargetRole(0), new CallableRole(1,0), new ParamRole(2,0));
		registerSemantic(MANAGER, APPLY, new TargetRole(0), new CallableRole(1,0), new CallableRole(2,1), new ParamRole(3,0));
		registerSemantic(MANAGER, COLLECT, new TargetRole(0), new CallableRole(1,0));
		registerSemantic(MANAGER, COLLECT, new TargetRole(0), new CallableRole(1,0), new CallableRole(2,1));
		registerSemantic(MANAGER, COLLECT, new TargetRole(0), new CallableRole(1,0), new CallableRole(2,1), new ParamRole(3,0));
		registerSemantic(MANAGER, DETECT, new TargetRole(0), new CallableRole(1,0), new ParamRole(3,0));
		registerSemantic(MANAGER, DETECT, new TargetRole(0), new CallableRole(1,0), new CallableRole(2,1), new ParamRole(3,0));
		registerSemantic(MANAGER, REJECT, new TargetRole(0), new CallableRole(1,0), new ParamRole(3,0));
		registerSemantic(MANAGER, REJECT, new TargetRole(0), new CallableRole(1,0), new CallableRole(2,1), new ParamRole(3,0));
		registerSemantic(MANAGER, SELECT, new TargetRole(0), new CallableRole(1,0), new ParamRole(3,0));
		registerSemantic(MANAGER, SELECT, new TargetRole(0), new CallableRole(1,0), new CallableRole(2,1), new ParamRole(3,0));
		registerSemantic(MANAGER, SORT, new TargetRole(0), new CallableRole(1,0), new CallableRole(2,1));
		registerSemantic(MANAGER, SORT, new TargetRole(0), new CallableRole(1,0), new CallableRole(2,1), new ParamRole(3,0));
		registerSemantic(MANAGER, SUPER_ACTION, new TargetRole(0), new CallableRole(1,0));
		// Adds twelve getter selectors, getBoolean through getString, each with a target and a
		// callable, hence arity 2.
		for (String typeName: Arrays.asList(new String[]{"Boolean", "Char", "Byte", "Double", "Float", "Int", "LinkedObject", "LinkedObjects", "List", "Long", "Short", "String"})) {
			registerSemantic(MANAGER, "get"+typeName, new TargetRole(0), new CallableRole(1,0));
		}
	}
	
	private void registerUML11Semantics() {
		// Entries without a boolean argument are stored as not chained; those passing true set the
		// chained-calls flag.
		registerSemantic(CURRENT, ACTION, new CallableRole(0));
		registerSemantic(CURRENT, APPLY, true, new CallableRole(0));
		registerSemantic(CURRENT, APPLY, true, new CallableRole(0), new CallableRole(1));
		registerSemantic(CURRENT, APPLY, true, new CallableRole(0), new CallableRole(1), new ParamRole(2));
		registerSemantic(CURRENT, COLLECT, true, new CallableRole(0));
		// Collect appears twice with two roles here, so the current table also keeps a two-element
		// list for that arity.
		registerSemantic(CURRENT, COLLECT, true, new CallableRole(0), new CallableRole(1));
		registerSemantic(CURRENT, COLLECT, true, new CallableRole(0), new ParamRole(1));
		registerSemantic(CURRENT, COLLECT, true, new CallableRole(0), new CallableRole(1), new ParamRole(2));
		registerSemantic(CURRENT, DETECT, new CallableRole(0), new ParamRole(1));
		registerSemantic(CURRENT, DETECT, true, new CallableRole(0), new CallableRole(1), new ParamRole(2));
		registerSemantic(CURRENT, REJECT, new CallableRole(0), new ParamRole(1));
		registerSemantic(CURRENT, REJECT, true, new CallableRole(0), new CallableRole(1), new ParamRole(2));
		registerSemantic(CURRENT, SELECT, true, new CallableRole(0), new ParamRole(1));
		registerSemantic(CURRENT, SELECT, true, new CallableRole(0), new CallableRole(1), new ParamRole(2));
		registerSemantic(CURRENT, SORT, true, new CallableRole(0), new CallableRole(1));
		registerSemantic(CURRENT, SORT, true, new CallableRole(0), new CallableRole(1), new ParamRole(2));
		registerSemantic(CURRENT, SUPER_ACTION, new CallableRole(0));
		// Same twelve getter names as for manager, but with only a callable, so they are
		// registered under arity 1.
		for (String typeName: Arrays.asList(new String[]{"Boolean", "Char", "Byte", "Double", "Float", "Int", "LinkedObject", "LinkedObjects", "List", "Long", "Short", "String"})) {
			registerSemantic(CURRENT, "get"+typeName, new CallableRole(0));
		}
	}

	@SuppressWarnings({ "boxing", "synthetic-access" })
	public void registerSemantic(Signature aSignature, Semantic aSemantic) {
		// Creates the list on first use; repeated registrations of the same signature append
		// rather than replace, and duplicates are kept.
		List<Semantic> list = fSignatureToSemanticMap.get(aSignature);
		if (list == null) {
			list = new ArrayList<>();
			fSignatureToSemanticMap.put(aSignature, list);
		}
		list.add(aSemantic);
	}
	
	@SuppressWarnings({"boxing","synthetic-access"})
	public void registerSemantic(String aReceiver, Signature aSignature, Semantic aSemantic) {
		// Two-level lookup: the receiver's table is created on demand, then the signature's list
		// within it, following the same append-only rule.
		Map<Signature, List<Semantic>> map = fReceiverToSignatureToSemanticMap.get(aReceiver);
		if (map == null) {
			map = new HashMap<>();
			fReceiverToSignatureToSemanticMap.put(aReceiver, map);
		}
		
		List<Semantic> list = map.get(aSignature);
		if (list == null) {
			list = new ArrayList<>();
			map.put(aSignature, list);
		}
		list.add(aSemantic);
	}
	
	@SuppressWarnings("boxing")
	public void registerSemantic(String aSelector, Role... aRoleArray)	{
		// Wraps the roles in a non-chained SemanticImpl, which keeps the given role array as is.
		registerSemantic(new Signature(aSelector, aRoleArray.length), new SemanticImpl(aRoleArray));
	}
	
	@SuppressWarnings("boxing")
	public void registerSemantic(String aReceiver, String aSelector, Role... aRoleArray)	{
	registerSemantic(aReceiver, new Signature(aSelector, aRoleArray.length), new SemanticImpl(aRoleArray));
	}

	@SuppressWarnings("boxing")
	public void registerSemantic(String aSelector, boolean chained, Role... aRoleArray) {
		// Same as the role-only form, but chaining comes from the flag.
		registerSemantic(new Signature(aSelector, aRoleArray.length), new SemanticImpl(chained, aRoleArray));
	}
	
	@SuppressWarnings("boxing")
	public void registerSemantic(String aReceiver, String aSelector, boolean chained, Role... aRoleArray) {
		registerSemantic(aReceiver, new Signature(aSelector, aRoleArray.length), new SemanticImpl(chained, aRoleArray));
	}
	
	@SuppressWarnings({"boxing", "synthetic-access"})
	public List<Semantic> getSemantic(Signature aSignature) {
		// Returns the stored list itself, so changes made by the caller alter the registry; null
		// when the signature was never registered.
		return fSignatureToSemanticMap.get(aSignature);
	}
		
	@SuppressWarnings({"boxing", "synthetic-access"})
	public List<Semantic> getSemantic(String aReceiver, Signature aSignature) {
		// Null when either the receiver or the signature is unknown; there is no fallback to the
		// plain selector table.
		List<Semantic> result = null;
		Map<Signature,List<Semantic>> map = fReceiverToSignatureToSemanticMap.get(aReceiver);
		if (map != null) {
			result = map.get(aSignature);
		}
		
		return result;
	}
}
