/*
 * Reports whether a tree contains a string literal equal to a given text, comparing with the outer
 * quotes removed and escapes kept. Once a match is found, preVisit2 returns false, so no further
 * node is entered and a later non-matching literal cannot reset the flag.
 */
package scriptor.generic.io.macro.jdt;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.StringLiteral;

public class StringLiteralDetector extends ASTVisitor {
	private boolean fFound;
	private final String fLiteral;
	public StringLiteralDetector(String literal) {
		super(false);
		this.fLiteral = literal;
		this.fFound = false;
	}	
	public boolean getResult() {
		return this.fFound;
	}	
	@Override
	public boolean preVisit2(ASTNode node) {
		return !getResult();
	}	
	@Override
	public boolean visit(StringLiteral node) {
		String value = node.getEscapedValue().replaceAll("^\"(.*)\"$", "$1");
		this.fFound = this.fLiteral.equals(value);
		return false;
	}
}
