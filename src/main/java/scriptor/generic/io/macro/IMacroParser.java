/*
 * Declares three queries on a macro body (its string literals, whether it holds a given literal,
 * and its action calls) and provides a JavaCC-based and a JDT-based implementation, with INSTANCE
 * set to the JDT one.
 */
package scriptor.generic.io.macro;

import java.util.List;

import scriptor.generic.io.macro.jcc.MacroParser;
import scriptor.generic.io.macro.jdt.JDTMacroParser;
import scriptor.generic.kernel.macro.MacroActionHandlerSet;

public interface IMacroParser {
	IMacroParser	JAVACC				= new MacroParser();
	IMacroParser	JDT				= new JDTMacroParser();
	IMacroParser	INSTANCE			= JDT;
	List<String>	parseLiterals(String macroBody);
	boolean			containsLiteral(String macroBody, String literal);
	MacroActionHandlerSet parseCalls(String macroBody);
}
