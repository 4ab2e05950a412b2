/*
 * Collects the text of every string literal in a tree in visit order, with the outer quotes
 * removed and escapes kept. super(false) leaves Javadoc nodes unvisited, and callers get a
 * read-only view of the list.
 */
package scriptor.generic.io.macro.jdt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.StringLiteral;

public class StringLiteralCollector extends ASTVisitor {
	private final List<String> fLiterals;
	public StringLiteralCollector() {
		super(false);
		this.fLiterals = new ArrayList<String>();
	}
	public List<String> getLiterals() {
		return Collections.unmodifiableList(this.fLiterals);
	}
	@Override
	public boolean visit(StringLiteral node) {
		String value = node.getEscapedValue().replaceAll("^\"(.*)\"$", "$1");
		this.fLiterals.add(value);
		return false;
	}
}
