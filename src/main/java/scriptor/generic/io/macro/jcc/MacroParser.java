/*
 * Implements IMacroParser on one static, lazily created JavaCC parser. Each query reinitialises
 * that parser on the new body, clears it, parses the whole body and reads the resulting handler
 * set. Because all instances share this state, calls must not overlap, and a returned set is the
 * live object of the last parse.
 */
package scriptor.generic.io.macro.jcc;

import java.io.StringReader;
import java.util.List;

import scriptor.generic.io.macro.IMacroParser;
import scriptor.generic.kernel.macro.MacroActionHandlerSet;

public class MacroParser implements IMacroParser {
	private static MacroCallsParser parser;
	/**
	 * The first call builds the parser from the body; later calls swap in the new body and reset
	 * the collected results.
	 */
	private static MacroCallsParser createParser(String body) {
		if (parser == null) {
			parser =  new ConcreteCallsParser(new StringReader(body));
		} else {
			parser.ReInit(new StringReader(body));
			parser.clear();
		}
		return parser;
	}
	public final List parseLiterals(String macroBody) {
		return parse(macroBody).getStringLiterals();
	}
	public final boolean containsLiteral(String macroBody, String literal) {
		List stringLiterals = parseLiterals(macroBody);
		return stringLiterals.contains(literal);
	}
	public final MacroActionHandlerSet parseCalls(String macroBody) {
		return parse(macroBody);
	}
	/**
	 * Any Throwable, parse errors included, is swallowed, so the result holds whatever was
	 * collected before the failure.
	 */
	private static final MacroActionHandlerSet parse(String macroBody) {
		MacroCallsParser parser = createParser(macroBody);
		try {
			parser.macroBody();
		} catch (Throwable t) {
		}
		return parser.getActionHandlerSet();
	}
	/**
	 * Runs both parsers on the same sample body and prints their literals and handlers for
	 * side-by-side comparison.
	 */
	public static void main(String[] args) {
		String source = "return current.apply(\"attributesAndQualifiers\", \"declaration\");";
		MacroActionHandlerSet ccHandlerSet = IMacroParser.JAVACC.parseCalls(source);
		System.out.println("JAVACC:  "+ccHandlerSet.getStringLiterals());
		for (Object handler : ccHandlerSet.getActionHandlers()) {
			System.out.println("\t-"+handler);
		}
		MacroActionHandlerSet jdtHandlerSet = IMacroParser.JDT.parseCalls(source);
		System.out.println("JDT:  "+jdtHandlerSet.getStringLiterals());
		for (Object handler : jdtHandlerSet.getActionHandlers()) {
			System.out.println("\t-"+handler);
		}
	}
}
