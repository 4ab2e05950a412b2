package com.mia.openapi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A call of a script by name with its arguments, as scripts pass it to
 * <code>manager.action(current, new Call("name", a, b))</code>.
 * <p>
 * Each argument is one parameter, so <code>new Call("s", anArray)</code> passes the array as a
 * single parameter (the static analysis of scripts counts it so). Arguments given as an array go
 * through {@link CallN}.
 */
public class Call {

	private final String name;

	private final List<Object> parameters;

	public Call(String name) {
		this(name, Collections.emptyList());
	}

	public Call(String name, Object arg1) {
		this(name, Arrays.asList(arg1));
	}

	public Call(String name, Object arg1, Object arg2) {
		this(name, Arrays.asList(arg1, arg2));
	}

	public Call(String name, Object arg1, Object arg2, Object arg3) {
		this(name, Arrays.asList(arg1, arg2, arg3));
	}

	public Call(String name, Object arg1, Object arg2, Object arg3, Object arg4) {
		this(name, Arrays.asList(arg1, arg2, arg3, arg4));
	}

	public Call(String name, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5) {
		this(name, Arrays.asList(arg1, arg2, arg3, arg4, arg5));
	}

	/**
	 * Package-private, so code outside this package (compiled scripts included) never resolves
	 * <code>new Call("s", aList)</code> to it: there a list stays one argument.
	 */
	Call(String name, List<Object> parameters) {
		this.name = name;
		this.parameters = Collections.unmodifiableList(new ArrayList<Object>(parameters));
	}

	/**
	 * @return the name of the called script
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the arguments in call order, never null, not modifiable
	 */
	public List<Object> getParameters() {
		return parameters;
	}

	/**
	 * The call as a step of a path is displayed: the name alone without arguments, otherwise the
	 * name followed by the arguments between parentheses, e.g. <code>a(1, x)</code>.
	 */
	public String getCode() {
		if (parameters.isEmpty()) {
			return name;
		}
		StringBuilder code = new StringBuilder(name);
		code.append('(');
		for (Iterator<Object> i = parameters.iterator(); i.hasNext();) {
			code.append(String.valueOf(i.next()));
			if (i.hasNext()) {
				code.append(", ");
			}
		}
		code.append(')');
		return code.toString();
	}

	@Override
	public String toString() {
		return getCode();
	}
}
