/*
 * Turns one template expression into a TemplateElement: the null constant, an args.<name>
 * parameter reference, or an action call with optional parenthesised arguments and an optional
 * dot-chained next call. parse resets one java.util.Scanner over the trimmed text, and the
 * recursive scanCall, scanArguments, scanArgument, scanParameter and scanStringLiteral consume it
 * in turn. They share the scanner's position and its current delimiter. Most switch to the empty
 * delimiter to read one character per token, then put back the caller's delimiter before
 * returning. Because parse replaces shared fields, one instance must not parse two inputs at once;
 * failures raise ParseException quoting the unread rest.
 */
package scriptor.generic.io.template;

import com.mia.common.util.Strings;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.regex.Pattern;

import scriptor.generic.kernel.template.TemplateActionCall;
import scriptor.generic.kernel.template.TemplateConstant;
import scriptor.generic.kernel.template.TemplateElement;
import scriptor.generic.kernel.template.TemplateParameter;

/**
 *
 * @see TemplateParser
 *
 */
public class TemplateCallsScanner {

	/**
	 * The negated class admits any character except quotes, dot, comma, semicolon, parentheses and
	 * brackets, spaces included, so names read with it are trimmed afterwards.
	 */
	public static final Pattern ACTION_IDENTIFIER = Pattern
			.compile("([^\"'\\.,;\\(\\)\\[\\]]|\\p{javaJavaIdentifierPart})+");
	/**
	 * Differs from the part pattern only by excluding digits, so "2x" cannot start a call; ".*"
	 * lets it match a whole multi-character token.
	 */
	public static final Pattern ACTION_IDENTIFIER_START = Pattern
			.compile("([^\"'\\.,;\\(\\)\\[\\]\\d]|\\p{javaJavaIdentifierStart}).*");
	public static final Pattern ACTION_IDENTIFIER_PART = Pattern
			.compile("([^\"'\\.,;\\(\\)\\[\\]]|\\p{javaJavaIdentifierPart})+");;
	public static final Pattern SPACES_PATTERN = Pattern.compile("\\s*");;
	/**
	 * Accepts "0", "-12" or "3.25" but not "007" or "+0".
	 */
	public static final Pattern DOUBLE_PATTERN = Pattern.compile("(0|([+-]?[1-9]\\d*))(\\.\\d+)?");;

	public static final Pattern ARGUMENT_LIST_SEPARATOR = Pattern.compile("\\s*,\\s*");;
	/**
	 * With this empty delimiter each scanner token is a single character.
	 */
	public static final Pattern DEFAULT_DELIMITER = Pattern.compile("");;

	public static final Pattern STRING_LITERAL_ELEMENT = Pattern.compile("[^\"]");;
	public static final Pattern STRING_LITERAL_DELIMITER = Pattern.compile("\"");;

	public static final Pattern ESCAPE = Pattern.compile("\\\\");

	public static final Pattern PARAMETER_CALL = Pattern
			.compile("args\\.(\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*).*");

	public static final String NULL = "null";

	/**
	 * Matches null only when a ')' or ',' directly follows, so a longer name such as "nullable" is
	 * not taken as the constant.
	 */
	public static final String NULL_PREFIX = "null\\s*(\\)|,)";

	private Scanner fScanner;
	private String fBody;

	/**
	 * Creates a new parser.
	 */
	public TemplateCallsScanner() {
		// Ensures fScanner is never null, so parse and reset can run immediately.
		reset("");
	}

	/**
	 * Parse a template element
	 *
	 * @param body
	 *            the template element to parse
	 * @return The built template element
	 * @throws ParseException
	 */
	public TemplateElement parse(String body) throws ParseException {
		reset(body);
		return scan();

	}

	/**
	 * Changes the content of the parse.
	 *
	 * @param body
	 */
	private void reset(String body) {
		// Closes the previous scanner before replacing it; an empty body becomes "" so scan() can
		// trim it safely.
		if (fScanner != null) {
			fScanner.close();
		}
		this.fBody = body;
		if (Strings.isEmpty(fBody)) {
			fBody = "";
		} else {
			fBody = fBody.trim();
		}
		fScanner = new Scanner(fBody);
		fScanner.useDelimiter(DEFAULT_DELIMITER);
	}

	private TemplateElement scan() throws ParseException {
		TemplateElement element;
		// Checked first, so a bare "null" becomes the shared constant rather than a call named
		// null.
		if (NULL.equals(fBody.trim())) {
			element = TemplateConstant.NULL;
		} else if (PARAMETER_CALL.matcher(fBody).matches()) {
			element = scanParameter();
		} else if (fScanner.hasNext(ACTION_IDENTIFIER_START)) {
			element = scanCall();
		} else {
			throw new ParseException("Unparsable template : " + readAll()); //$NON-NLS-1$
		}
		return element;
	}

	private TemplateElement scanCall() throws ParseException {
		// Saved so that a nested call inside an argument list leaves the list's delimiter as it
		// found it.
		Pattern oldDelimiter = fScanner.delimiter();
		fScanner.useDelimiter(DEFAULT_DELIMITER);
		String actionName = null;
		List<TemplateElement> params = Collections.emptyList();
		TemplateActionCall nextCall = null;
		if (fScanner.hasNext(ACTION_IDENTIFIER_PART)) {
			actionName = readAll(ACTION_IDENTIFIER_PART).trim();
		}
		skipSpaces();
		if (fScanner.hasNext("\\(")) { //$NON-NLS-1$
			params = scanArguments();
		}
		// A '.' after the name or argument list chains another call, parsed recursively; "a.b(1)"
		// gives a call named a whose next call is b with argument 1.
		if (fScanner.hasNext("\\.")) { //$NON-NLS-1$
			fScanner.next();
			skipSpaces();
			if (!fScanner.hasNext(ACTION_IDENTIFIER_START)) {
				throw new ParseException(MessageFormat.format("A valid call is expected near [{0}]", readAll())); //$NON-NLS-1$
			}
			TemplateElement next = scanCall();
			// A chained literal such as "a.true" becomes a constant here and is rejected.
			if (!(next instanceof TemplateActionCall)) {
				throw new ParseException(MessageFormat.format("A valid call is expected near [{0}]", readAll())); //$NON-NLS-1$
			}
			nextCall = (TemplateActionCall) next;
		}
		fScanner.useDelimiter(oldDelimiter);

		TemplateElement result = null;
		// true, false and null become constants only without arguments.
		if (params.isEmpty()) {
			if ("true".equals(actionName)) { //$NON-NLS-1$
				result = TemplateConstant.TRUE;
			} else if ("false".equals(actionName)) { //$NON-NLS-1$
				result = TemplateConstant.FALSE;
			} else if (NULL.equals(actionName)) {
				result = TemplateConstant.NULL;
			}
		}
		if (result == null) {
			TemplateActionCall call = new TemplateActionCall(actionName, params);
			call.setNextCall(nextCall);
			result = call;
		}
		return result;
	}

	private List<TemplateElement> scanArguments() throws ParseException {
		List<TemplateElement> result = new ArrayList<TemplateElement>();

		skip("\\(\\s*"); //$NON-NLS-1$

		// Parse up to the last arguments
		Pattern oldDelim = fScanner.delimiter();
		// Each token is now the text between commas. For "(args.definitionType,0)" the loop reads
		// the parameter, then meets the token "0)", which matches no branch and ends the loop; the
		// last argument is then read with ')' as delimiter, yielding Integer 0.
		fScanner.useDelimiter(ARGUMENT_LIST_SEPARATOR);
		do {
			skip(ARGUMENT_LIST_SEPARATOR, true);
		} while (scanArgument(result) && fScanner.hasNext());

		// parse last argument
		fScanner.useDelimiter(oldDelim);
		skip(ARGUMENT_LIST_SEPARATOR, false);
		fScanner.useDelimiter("\\s*\\)"); //$NON-NLS-1$
		scanArgument(result);
		fScanner.useDelimiter(oldDelim);

		// Checked with the caller's delimiter restored, so the closing ')' is consumed here and
		// text after it stays for a possible chained call.
		if (fScanner.hasNext("\\s*\\)")) { //$NON-NLS-1$
			fScanner.skip("\\s*\\)"); //$NON-NLS-1$
		} else {
			throw new ParseException(MessageFormat.format("Expecting a ')' but found  \"{0}\"", readAll())); //$NON-NLS-1$
		}

		return Collections.unmodifiableList(result);
	}

	private boolean scanArgument(List<TemplateElement> result) throws ParseException {
		boolean scanned = true;
		skipSpaces();
		// Branch order matters: strings first, then booleans, then int before double so "3"
		// becomes an Integer. DOUBLE_PATTERN also catches dot-decimal numbers that the
		// locale-dependent hasNextDouble rejects.
		if (fScanner.hasNext("\".*")) { //$NON-NLS-1$
			result.add(scanStringLiteral());
		} else if (fScanner.hasNextBoolean()) {
			boolean value = fScanner.nextBoolean();
			if (value) {
				result.add(TemplateConstant.TRUE);
			} else {
				result.add(TemplateConstant.FALSE);
			}
		} else if (fScanner.hasNextInt()) {
			result.add(new TemplateConstant(Integer.valueOf(fScanner.nextInt())));

		} else if (fScanner.hasNextDouble()) {
			result.add(new TemplateConstant(Double.valueOf(fScanner.nextDouble())));

		} else if (fScanner.hasNext(DOUBLE_PATTERN)) {
			result.add(new TemplateConstant(Double.valueOf(fScanner.next(DOUBLE_PATTERN))));
		} else if (fScanner.hasNext(NULL_PREFIX)) {
			skipWord(NULL);
			result.add(TemplateConstant.NULL);
		} else if (fScanner.hasNext(PARAMETER_CALL)) {
			result.add(scanParameter());
		} else if (fScanner.hasNext(ACTION_IDENTIFIER_START)) {
			result.add(scanCall());
		} else {
			// false tells scanArguments that no further argument stands before the final one.
			scanned = false;
		}
		skipSpaces();
		return scanned;
	}

	/**
	 * Requires that the input at the current position matches PARAMETER_CALL; it consumes the five
	 * characters of "args." one token each, then the name up to the first non-identifier
	 * character, so "args.name)" yields "name".
	 */
	private TemplateParameter scanParameter() {
		// skip 'args.'
		Pattern oldDelim = fScanner.delimiter();
		try {
			fScanner.useDelimiter(DEFAULT_DELIMITER);
			fScanner.next(); // a
			fScanner.next(); // r
			fScanner.next(); // g
			fScanner.next(); // s
			fScanner.next(); // .
			String paramCall = readAll(ACTION_IDENTIFIER_PART).trim();
			return new TemplateParameter(paramCall);
		} finally {
			fScanner.useDelimiter(oldDelim);
		}
	}

	/**
	 * Scans a string literal, including its start and end delimiters.
	 *
	 * @return the string constant
	 * @throws ParseException
	 */
	private TemplateElement scanStringLiteral() throws ParseException {
		StringBuilder buffer = new StringBuilder();
		Pattern oldDelimiter = fScanner.delimiter();
		fScanner.useDelimiter(DEFAULT_DELIMITER);
		skip(STRING_LITERAL_DELIMITER, false);
		boolean hasElement = fScanner.hasNext(STRING_LITERAL_ELEMENT);
		boolean hasEscape = fScanner.hasNext(ESCAPE);
		while (hasElement || hasEscape) {
			// An escape keeps its backslash: the input \" appends \" to the buffer, and the
			// escaped quote does not end the literal.
			if (hasEscape) {
				skip(ESCAPE, false);
				try {
					String next = fScanner.next();
					buffer.append("\\" + next); //$NON-NLS-1$
				} catch (NoSuchElementException e) {
					throw new ParseException(
							MessageFormat.format("The escaped character is missing near [{0}]", readAll()));
				}
			} else {
				buffer.append(fScanner.next(STRING_LITERAL_ELEMENT));
			}
			hasElement = fScanner.hasNext(STRING_LITERAL_ELEMENT);
			hasEscape = fScanner.hasNext(ESCAPE);
		}

		TemplateElement element;
		if (fScanner.hasNext(STRING_LITERAL_DELIMITER)) {
			skip(STRING_LITERAL_DELIMITER, false);
			// The caller's delimiter is restored only on success; on failure the exception ends
			// parsing.
			fScanner.useDelimiter(oldDelimiter);
			element = new TemplateConstant(buffer.toString());
		} else {
			throw new ParseException(
					MessageFormat.format("The '\"' is expected to end a string literal near [{0}]", readAll()));
		}
		return element;
	}

	/**
	 * Concatenates consecutive matching tokens, one character each under the empty delimiter; it
	 * returns "" if the first does not match.
	 */
	private String readAll(Pattern pattern) {
		StringBuilder builder = new StringBuilder();
		while (fScanner.hasNext(pattern)) {
			builder.append(fScanner.next(pattern));
		}
		return builder.toString();
	}

	private void skip(Pattern pattern, boolean useDefaultDelim) {
		Pattern oldDelim = null;
		if (useDefaultDelim) {
			oldDelim = fScanner.delimiter();
			fScanner.useDelimiter(DEFAULT_DELIMITER);
		}

		if (fScanner.hasNext(pattern)) {
			// Scanner.skip ignores delimiters and consumes the whole pattern match at the current
			// position, such as ", " including spaces.
			fScanner.skip(pattern);
		}

		if (oldDelim != null) {
			fScanner.useDelimiter(oldDelim);
		}
	}

	private void skip(String pattern) {
		if (fScanner.hasNext(pattern)) {
			fScanner.skip(pattern);
		}
	}

	/**
	 * Consumes the word character by character and stops at the first mismatch, leaving any
	 * matched prefix consumed.
	 */
	private void skipWord(String word) {
		Pattern oldDelimiter = fScanner.delimiter();
		fScanner.useDelimiter(DEFAULT_DELIMITER);
		for (int i = 0; i < word.length(); i++) {
			String pattern = word.substring(i, i + 1);
			if (!fScanner.hasNext(pattern)) {
				break;
			}
			fScanner.next(pattern);
		}
		fScanner.useDelimiter(oldDelimiter);
	}

	private void skipSpaces() {
		Pattern oldDelimiter = fScanner.delimiter();
		fScanner.useDelimiter(DEFAULT_DELIMITER);
		try {
			while (fScanner.hasNext("\\s")) { //$NON-NLS-1$
				fScanner.skip("\\s");//$NON-NLS-1$
			}
		} finally {
			fScanner.useDelimiter(oldDelimiter);
		}
	}

	private String readAll() {
		// Leaves the empty delimiter in place; it is called only while building an exception
		// message, after which parsing stops.
		fScanner.useDelimiter(DEFAULT_DELIMITER);
		StringBuilder builder = new StringBuilder();
		while (fScanner.hasNext()) {
			builder.append(fScanner.next());
		}
		return builder.toString();
	}

	public static boolean isActionIdentifierPart(char ch) {
		// Tests a single character against the identifier-part pattern.
		return ACTION_IDENTIFIER_PART.matcher(String.valueOf(ch)).matches();
	}

	public static void main(String[] args) throws ParseException {
		// Parses a sample call and discards the result; the print only outputs an empty line.
		new TemplateCallsScanner().parse("javaUserTags(args.definitionType,0)");
		System.out.println();
	}
}
