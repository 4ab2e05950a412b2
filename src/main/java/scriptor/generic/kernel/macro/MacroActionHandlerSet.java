package scriptor.generic.kernel.macro;

import java.util.ArrayList;
import java.util.List;

//#ifdef JAVADOC
/**
 * Stocke le voisinnage sémantique, c'est à dire les actions et chaines de caractères en contexte
 */
//#endif
public class MacroActionHandlerSet {


	//les handlers d'actions
	private List actionHandlers;

	//les chaines
	private List stringLiterals;


	//#ifdef JAVADOC
	/**
	 * constructor
	 */
	//#endif
	public MacroActionHandlerSet() {
	}


	/**
	 * Both lists are created on first access and returned live, so callers may add to them
	 * directly. The order of addition is kept.
	 */
	public List getStringLiterals() {
		if (stringLiterals == null)
			stringLiterals = new ArrayList();
		return stringLiterals;
	}


	public void addStringLiteral(String value) {
		getStringLiterals().add(value);
	}


	public void addActionHandler(MacroActionHandler handler) {
		getActionHandlers().add(handler);
	}


	public List getActionHandlers() {
		if (actionHandlers == null)
			actionHandlers = new ArrayList();
		return actionHandlers;
	}

}
