package com.mia.openapi;

import java.util.Arrays;
import java.util.Collections;

/**
 * A call of a script whose arguments are given as an array, one parameter per element; compiled
 * templates build it for calls with arguments.
 */
public class CallN extends Call {

	/**
	 * @param args
	 *            the arguments; null means none
	 */
	public CallN(String name, Object[] args) {
		super(name, args == null ? Collections.emptyList() : Arrays.asList(args));
	}
}
