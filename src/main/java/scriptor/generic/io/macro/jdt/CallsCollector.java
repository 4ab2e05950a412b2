/*
 * Walks a JDT statement tree to build a MacroActionHandlerSet. Each method invocation whose name
 * has a ParametersHandler becomes a MacroActionHandler, and that invocation's arguments are
 * appended to it as parameters, nested handlers or Call/CallN calls. A stack of enclosing
 * invocations and instance creations records which callable an argument belongs to, and a map ties
 * each invocation node to its handler. visit pushes and endVisit pops, so checks made in endVisit
 * see the outer callable. Every string literal is recorded, whether or not it is an argument.
 */
package scriptor.generic.io.macro.jdt;

import com.mia.studio.common.core.internal.utils.JavaIdentifiers;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.ArrayType;
import org.eclipse.jdt.core.dom.BooleanLiteral;
import org.eclipse.jdt.core.dom.CastExpression;
import org.eclipse.jdt.core.dom.CharacterLiteral;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.NullLiteral;
import org.eclipse.jdt.core.dom.NumberLiteral;
import org.eclipse.jdt.core.dom.ParameterizedType;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.QualifiedType;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SimpleType;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.ThisExpression;
import org.eclipse.jdt.core.dom.Type;

import scriptor.generic.kernel.MOFActionUtils;
import scriptor.generic.kernel.ParametersHandler;
import scriptor.generic.kernel.macro.MacroActionCall;
import scriptor.generic.kernel.macro.MacroActionCallN;
import scriptor.generic.kernel.macro.MacroActionHandler;
import scriptor.generic.kernel.macro.MacroActionHandlerSet;
import scriptor.generic.kernel.macro.MacroActionParameter;

public class CallsCollector extends ASTVisitor {
	private final MacroActionHandlerSet fResult;
	/**
	 * Only invocations with a known ParametersHandler get an entry, so lookups for any other
	 * callable return null and their arguments are dropped.
	 */
	private final Map<ASTNode, MacroActionHandler> fInvocationToHandlerMap;
	/**
	 * Holds both MethodInvocation and ClassInstanceCreation nodes, and the innermost one is on
	 * top.
	 */
	private final Stack<ASTNode> fCallStack = new Stack<ASTNode>();
	private final LineManager fLineManager;
	public CallsCollector(LineManager lineMan) {
		this.fLineManager = lineMan;
		this.fResult = new MacroActionHandlerSet();
		this.fInvocationToHandlerMap = new HashMap<ASTNode, MacroActionHandler>();
	}
	public MacroActionHandlerSet getResult() {
		return this.fResult;
	}
	/**
	 * Any other node kind, including null from an empty stack, yields an empty list, so callers
	 * never have to handle null.
	 */
	private static List<ASTNode> getArguments(ASTNode callable) {
		List<ASTNode> arguments = null;
		if (callable instanceof MethodInvocation) {
			arguments = ((MethodInvocation)callable).arguments();
		} else if (callable instanceof ClassInstanceCreation) {
			arguments = ((ClassInstanceCreation)callable).arguments();
		} else {
			arguments = Collections.emptyList();
		}
		return arguments;
	}	
	/**
	 * A node counts when it is listed directly or sits inside casts or parentheses; in
	 * foo((String) "x") the literal "x" belongs to foo. At top level the stack is empty and
	 * nothing matches.
	 */
	private boolean isCallableArgument(ASTNode node) {
		ASTNode currentMethod = getCurrentCallable();
		List<ASTNode> arguments = getArguments(currentMethod);
		boolean result = arguments.contains(node);
		if (!result) {
			boolean[] match = new boolean[1];
			for (ASTNode argument : arguments) {
				argumentMatch(argument, node, match);
				if (match[0]) {
					result = true;
					break;
				}
			}
		}
		return result;
	}
	/**
	 * Unwraps any depth of casts and parentheses before comparing; the one-element array carries
	 * the outcome back out of the recursion.
	 */
	private void argumentMatch(ASTNode argument, ASTNode node, boolean[] result) {
		if (argument instanceof CastExpression) {
			argumentMatch(((CastExpression)argument).getExpression(), node, result);
		} else if (argument instanceof ParenthesizedExpression) {
			argumentMatch(((ParenthesizedExpression)argument).getExpression(), node, result);
		} else {
			result[0] = argument.equals(node);
		}
	}
	/**
	 * Ignores type arguments and appends "[]" at each array level through recursion; List<String>
	 * gives "List" and String[][] gives "String[][]". Type kinds not listed give null.
	 */
	private static String getTypeName(Type type) {
		String typeName = null;
		if (type instanceof SimpleType) {
			typeName = ((SimpleType)type).getName().getFullyQualifiedName();
		} else if (type instanceof ParameterizedType) {
			typeName = getTypeName(((ParameterizedType)type).getType());
		} else if (type instanceof ArrayType) {
			typeName = getTypeName(((ArrayType)type).getComponentType())+"[]";
		} else if (type instanceof QualifiedType) {
			typeName = ((QualifiedType)type).getName().getFullyQualifiedName();
		}
		return typeName;
	}
	/**
	 * The type name must be exactly Call or CallN, so a SimpleType written as a.b.Call, whose full
	 * name is "a.b.Call", does not count.
	 */
	private static boolean isCall(ASTNode node) {
		boolean result = false;
		if (node instanceof ClassInstanceCreation) {
			Type type = ((ClassInstanceCreation)node).getType();
			String typeName = getTypeName(type);
			result = ("Call".equals(typeName) ||
					  "CallN".equals(typeName));
		}
		return result;
	}
	/**
	 * True only when the first argument is a name whose text is exactly current; this feeds
	 * canResolveCallAt.
	 */
	private static boolean firstArgumentIsCurrent(MethodInvocation node) {
		boolean result = false;
		if (!node.arguments().isEmpty()) {
			Expression firstArg = (Expression)node.arguments().get(0);
			result = (firstArg instanceof Name) &&
				"current".equals(((Name)firstArg).getFullyQualifiedName());
		}
		return result;
	}
	/**
	 * A missing qualifier or this gives "this", a name gives its dotted text, and any other
	 * expression, such as a method call result, gives null.
	 */
	private static String guessMethodInvocationReceiver(Expression expression) {
		String receiver = null;
		if (expression == null || expression instanceof ThisExpression) {
			receiver = "this";
		} else if (expression instanceof Name) {
			receiver = ((Name)expression).getFullyQualifiedName();	
		}
		return receiver;
	}
	/**
	 * Takes the first argument's literal value or name text; an empty argument list or any other
	 * expression gives null.
	 */
	private static String guessCallTargetScript(ClassInstanceCreation expression) {
		String receiver = null;
		Expression firstArgument = null;
		if (!expression.arguments().isEmpty()) {
			firstArgument = (Expression)expression.arguments().get(0);
		}
		if (firstArgument instanceof StringLiteral) {
			receiver = ((StringLiteral)firstArgument).getLiteralValue();
		} else if (firstArgument instanceof Name) {
			receiver = ((Name)firstArgument).getFullyQualifiedName();	
		}
		return receiver;
	}			
	/**
	 * The cast to MethodInvocation is reached only when a handler exists, and the map is filled
	 * only from visit(MethodInvocation).
	 */
	private void registerMethodArgumentAsCall(String call, int varCount, int index) {
		ASTNode method = getCurrentCallable();
		MacroActionHandler handler = this.fInvocationToHandlerMap.get(method);
		if (handler != null) {
			handler.addActionParam(
				new MacroActionCall(call, varCount,
					handler.getHandler().
					canResolveCallAt(index, firstArgumentIsCurrent((MethodInvocation)method))));
		}
	}
	private void pushCallable(ASTNode node) {
		this.fCallStack.push(node);
	}
	private void popCallable() {
		this.fCallStack.pop();		
	}
	private ASTNode getCurrentCallable() {
		ASTNode node = null;
		if (!this.fCallStack.isEmpty()) {
			node = this.fCallStack.peek();
		}
		return node;
	}
	private void registerMethodArgument(String value) {
		ASTNode currentMethod = getCurrentCallable();
		MacroActionHandler handler = this.fInvocationToHandlerMap.get(currentMethod);
		if (handler != null) {
			handler.addActionParam(new MacroActionParameter(value));
		}
	}
	/**
	 * Every invocation is pushed, known or not, so its own arguments never attach to an outer
	 * handler. getLineNumber is zero-based, so 1 is added: an invocation starting on the second
	 * line gets 2.
	 */
	@Override
	public boolean visit(MethodInvocation node) {
		pushCallable(node);
		String name = node.getName().getIdentifier();
		ParametersHandler paramHandler = MOFActionUtils.NAME_TO_HANDLER_MAP.get(name);
		if (paramHandler != null) {
			String receiver = guessMethodInvocationReceiver(node.getExpression());
			int lineNumber = this.fLineManager.getLineNumber(node.getStartPosition());
			MacroActionHandler actionHandler = new MacroActionHandler(receiver, paramHandler, lineNumber + 1);		
			this.fInvocationToHandlerMap.put(node, actionHandler);
			this.fResult.addActionHandler(actionHandler);
		}
		return true;
	}
	/**
	 * After the pop, the stack top is the enclosing callable. A nested invocation without a
	 * handler is appended as UNKNOWN_ARG so that the arguments after it keep their positions.
	 */
	@Override
	public void endVisit(MethodInvocation node) {
		popCallable();
		if (isCallableArgument(node)) {
			MacroActionHandler parentHandler = this.fInvocationToHandlerMap.get(getCurrentCallable());
			if (parentHandler != null) {
				MacroActionHandler actionHandler = this.fInvocationToHandlerMap.get(node);
				if (actionHandler == null) {
					parentHandler.addActionParam(MacroActionParameter.UNKNOWN_ARG);
				} else {
					parentHandler.addActionParam(actionHandler);
				}
			}
		}
	}
	/**
	 * Runs before each node's own visit and before visit(MethodInvocation) pushes, so the stack
	 * top is still the enclosing callable. Argument kinds that no method records, such as a + b or
	 * an array access, are added as UNKNOWN_ARG to keep positions aligned; a non-Call creation
	 * also ends up here.
	 */
	@Override
	public void preVisit(ASTNode node) {
		if (isCallableArgument(node)) {
			ASTNode invocation = getCurrentCallable();
			MacroActionHandler handler = this.fInvocationToHandlerMap.get(invocation);
			if (handler != null) {
				// arguments handled by their own visit/endVisit methods
				switch (node.getNodeType()) {
				case ASTNode.STRING_LITERAL: 
				case ASTNode.BOOLEAN_LITERAL:	
				case ASTNode.CHARACTER_LITERAL:
				case ASTNode.NULL_LITERAL:
				case ASTNode.NUMBER_LITERAL:
				case ASTNode.QUALIFIED_NAME:
				case ASTNode.SIMPLE_NAME:				
	            case ASTNode.METHOD_INVOCATION:	
				case ASTNode.CAST_EXPRESSION:
				case ASTNode.PARENTHESIZED_EXPRESSION:
					return;
				}
				if (node.getNodeType() == ASTNode.CLASS_INSTANCE_CREATION
						&& isCall(node)) {
					return; 
				}
				handler.addActionParam(MacroActionParameter.UNKNOWN_ARG);
			}
		}
	}
	/**
	 * Strips only the surrounding quotes and keeps inner escapes, so the source "a\"b" yields
	 * a\"b. An identifier-like argument becomes a zero-arity call resolved at its argument index,
	 * and any other text becomes a plain parameter. Returning false skips the children.
	 */
	@Override
	public boolean visit(StringLiteral node) {
		String value = node.getEscapedValue().replaceAll("^\"(.*)\"$", "$1");
		this.fResult.addStringLiteral(value);
		if (isCallableArgument(node)) {
			if (JavaIdentifiers.isJavaIdentifier(value)) {
				registerMethodArgumentAsCall(value, 0, getArguments(getCurrentCallable()).indexOf(node));
			} else {
				registerMethodArgument(value);
			}
		}
		return false;
	}	
	@Override
	public boolean visit(BooleanLiteral node) {
		if (isCallableArgument(node)) {
			registerMethodArgument(String.valueOf(node.booleanValue()));
		}
		return false;
	}
	@Override
	public boolean visit(CharacterLiteral node) {
		if (isCallableArgument(node)) {
			registerMethodArgument(String.valueOf(node.charValue()));
		}
		return false;
	}
	@Override
	public boolean visit(NullLiteral node) {
		if (isCallableArgument(node)) {
			registerMethodArgument("null");
		}		
		return false;
	}
	/**
	 * Keeps the source token, so 0x10 stays "0x10" and is not converted to a number.
	 */
	@Override
	public boolean visit(NumberLiteral node) {
		if (isCallableArgument(node)) {
			registerMethodArgument(node.getToken());
		}		
		return false;
	}
	@Override
	public boolean visit(QualifiedName node) {
		return visitName(node);
	}
	@Override
	public boolean visit(SimpleName node) {
		return visitName(node);
	}
	/**
	 * Returning false stops the parts of a qualified name from being recorded separately. An
	 * invocation's own method name is also a SimpleName, but it is not among the arguments, so it
	 * is ignored.
	 */
	public boolean visitName(Name node) {
		String value = node.getFullyQualifiedName();
		if (isCallableArgument(node)) {
			registerMethodArgument(value);			
		}
		return false;
	}
	/**
	 * Pushed for every creation, so the arguments of a Call are matched against the creation and
	 * not the enclosing invocation; that is why the script name is not added to the outer handler.
	 */
	@Override
	public boolean visit(ClassInstanceCreation node) {
		pushCallable(node);
		return true;
	}
	/**
	 * For Call, the variable count leaves out the script-name argument: new Call("s", a, b) gives
	 * 2. Only a creation that is itself an argument of a known invocation is added to it.
	 */
	@Override
	public void endVisit(ClassInstanceCreation node) {
		popCallable();
		if (isCall(node)) {
			String callType = getTypeName(node.getType());
			MacroActionCall call = null;
			if ("Call".equals(callType)) {
				String scriptName = guessCallTargetScript(node);
				call = new MacroActionCall(scriptName, node.arguments().size()-1);
			} else if ("CallN".equals(callType)) {
				String scriptName = guessCallTargetScript(node);						
				call = new MacroActionCallN(scriptName);
			}
			if (call != null &&
				isCallableArgument(node)) {
				// The handler is looked up through the enclosing callable, so it is found also when
				// the creation is wrapped in a cast or parentheses.
				MacroActionHandler parentHandler = this.fInvocationToHandlerMap.get(getCurrentCallable());
				if (parentHandler != null) {
					parentHandler.addActionParam(call);
				}
			}
		}
	}
}
