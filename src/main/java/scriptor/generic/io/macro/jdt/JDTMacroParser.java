/*
 * Implements IMacroParser with the JDT DOM parser. Each query parses the body afresh as a sequence
 * of statements and runs one visitor over the resulting tree. Bindings are off and compliance is
 * set to 1.5, so only syntax is used and no names or types are resolved.
 */
package scriptor.generic.io.macro.jdt;

import com.mia.common.util.Strings;

import java.util.List;
import java.util.Map;

import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;

import scriptor.generic.io.macro.IMacroParser;
import scriptor.generic.kernel.macro.MacroActionHandlerSet;

public class JDTMacroParser implements IMacroParser {
	private static ASTNode parseSource(String content) {
		ASTParser parser = ASTParser.newParser(AST.JLS3);
		parser.setKind(ASTParser.K_STATEMENTS);
		parser.setResolveBindings(false);
		Map<String, String> options = JavaCore.getOptions();
		JavaCore.setComplianceOptions(JavaCore.VERSION_1_5, options);
		parser.setCompilerOptions(options);
		parser.setSource(content.toCharArray());
		return parser.createAST(null);
	}
	public List<String> parseLiterals(String source) {
		ASTNode unit = parseSource(source);
		StringLiteralCollector collector = new StringLiteralCollector();
		unit.accept(collector);
		return collector.getLiterals();
	}
	/**
	 * When Strings.isEmpty accepts the literal, the method returns false without parsing at all.
	 */
	public boolean containsLiteral(String source, String literal) {
		boolean result = false;
		if (!Strings.isEmpty(literal)) {
			ASTNode unit = parseSource(source);
			StringLiteralDetector detector = new StringLiteralDetector(literal);
			unit.accept(detector);
			result = detector.getResult();		
		}
		return result;
	}
	/**
	 * The LineManager is built from the same text as the tree, so node start offsets map directly
	 * onto its line ranges.
	 */
	public MacroActionHandlerSet parseCalls(String source) {
		LineManager lineMan = new LineManager(source);
		ASTNode unit = parseSource(source);
		CallsCollector collector = new CallsCollector(lineMan);
		unit.accept(collector);
		return collector.getResult();
	}
}
