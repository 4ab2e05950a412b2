/*
 * Supports a generated grammar parser that builds a MacroActionHandlerSet while it parses. Grammar
 * callbacks create handlers for known action names, record string literals and attach arguments to
 * the handlers. All results live in one handler set that clear() replaces, so a reused parser must
 * be cleared before each new body. Subclasses supply the entry rule macroBody and the current line
 * number that is stamped on each new handler.
 */
package scriptor.generic.io.macro.jcc;

import com.mia.studio.common.core.internal.utils.JavaIdentifiers;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import scriptor.generic.kernel.MOFActionUtils;
import scriptor.generic.kernel.ParametersHandler;
import scriptor.generic.kernel.macro.IMacroActionParameter;
import scriptor.generic.kernel.macro.MacroActionCall;
import scriptor.generic.kernel.macro.MacroActionCallN;
import scriptor.generic.kernel.macro.MacroActionHandler;
import scriptor.generic.kernel.macro.MacroActionHandlerSet;
import scriptor.generic.kernel.macro.MacroActionParameter;

public abstract class AbstractParser {
	private static Map<String, ParametersHandler> getParametersHandlers() {
		return MOFActionUtils.NAME_TO_HANDLER_MAP;
	}
	private MacroActionHandlerSet actionHandlerSet;
	AbstractParser() {
		clear();
	}
	public void clear() {
		this.actionHandlerSet = new MacroActionHandlerSet();
	}
	public MacroActionHandlerSet getActionHandlerSet() {
		return actionHandlerSet;
	}
	/**
	 * Only the last type name is checked, so a qualified name ending in Call also matches, and the
	 * first argument must be a String naming the action. For Call, the variable count is the
	 * number of remaining arguments: args ["a", x, y] give a call to "a" with 2.
	 */
	Object newAllocation(List<String> types, List<?> args) {
		if (types.size() < 1 || args == null || args.size() < 1) return null;
		String name = types.get(types.size()-1);
		if (name.equals("Call") || name.equals("CallN")) {
			Object actionName = args.get(0);
			if (actionName instanceof String) {
				if (name.equals("Call")) {
					return new MacroActionCall((String)actionName, args.size()-1);
				} else if (name.equals("CallN")) {
					return new MacroActionCallN((String)actionName);
				}
			}
		}
		return null;
	}
	Object addStringLiteral(String literal) {
		getActionHandlerSet().addStringLiteral(literal);
		return literal;
	}
	/**
	 * Attaches each suffix argument to the handler in order, and index counts every argument,
	 * nulls included. A leading "_IDENT_current" becomes the "current" parameter and sets
	 * firstIsCurrent, which canResolveCallAt then sees for later positions. Other identifier
	 * strings become zero-arity calls, other strings become plain parameters, and anything
	 * unrecognised becomes UNKNOWN_ARG. A null prefix returns the suffix unchanged.
	 */
	Object addSuffix(Object prefix, Object suffix) {
		if (prefix == null) {
			return suffix;
		} else if (prefix instanceof MacroActionHandler && 
			suffix instanceof List) {
			MacroActionHandler actionHandler = (MacroActionHandler) prefix;
			int index = 0;
			boolean firstIsCurrent = false;
			for (Iterator i=((List)suffix).iterator();i.hasNext();) {
				Object argument = i.next();
				if (argument == null) {
					argument = MacroActionParameter.UNKNOWN_ARG;
					if (index == 0) firstIsCurrent = false;
				} else if (argument instanceof String) {
					if (((String)argument).equals("_IDENT_current") && index == 0) {
						firstIsCurrent = true;
						argument = new MacroActionParameter("current");
					} else if (JavaIdentifiers.isJavaIdentifier((String)argument)) {
						argument = new MacroActionCall((String)argument, 0, 
								       actionHandler.getHandler().canResolveCallAt(index, firstIsCurrent));
					} else {
						argument = new MacroActionParameter((String)argument);
					}
				} else if (!(argument instanceof IMacroActionParameter)) {
					argument = MacroActionParameter.UNKNOWN_ARG;
				}
				if (argument instanceof IMacroActionParameter) {
					actionHandler.addActionParam((IMacroActionParameter) argument);
					// A nested call built earlier by newAllocation gets its resolvability from its
					// position here, the same way as the identifier calls above.
					if (argument instanceof MacroActionCall) {
						((MacroActionCall)argument).setCanBeResolved(actionHandler.getHandler().canResolveCallAt(index, firstIsCurrent));
					}
				}
				index++;
			}
			return actionHandler;
		} else {
			return null;
		}
	}
	/**
	 * The second-to-last type is the receiver and the last is the action name. Only names found in
	 * MOFActionUtils.NAME_TO_HANDLER_MAP produce a handler, and that handler is also added to the
	 * set.
	 */
	Object newMacroElement(List<String> types) {
		if (types.size() < 2) return null;
		String receiver = types.get(types.size()-2);
		String handlerName = types.get(types.size()-1);
		ParametersHandler handler = getParametersHandlers().get(handlerName);
		if (handler != null) {
			MacroActionHandler actionHandler = 
				new MacroActionHandler(receiver, 
						       handler, getCurrentLineNumber());
			getActionHandlerSet().addActionHandler(actionHandler);
			return actionHandler;
		} else {
			return null;
		}
	}
	protected abstract int getCurrentLineNumber();
	public abstract void macroBody() throws ParseException;
}
