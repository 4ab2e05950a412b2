/*
 * Binds the generated calls parser to a Reader and reports line numbers from the begin line of the
 * current token.
 */
package scriptor.generic.io.macro.jcc;

import java.io.Reader;

class ConcreteCallsParser extends MacroCallsParser {
	public ConcreteCallsParser(Reader stream) {
		super(stream);
	}
	protected int getCurrentLineNumber() {
		return token.beginLine;
	}
}
