package scriptor.generic.io.template;

import com.mia.studio.common.core.internal.utils.StringUtils;
import com.mia.studio.generation.compilation.internal.exported.CompilationHelper;

import java.text.MessageFormat;

import scriptor.generic.kernel.Template;
import scriptor.generic.kernel.template.TemplateActionCall;
import scriptor.generic.kernel.template.TemplateElement;

/**
 * Parser for the templater.
 *
 */
public class TemplateParser {
    /** Error messages */
    private static final String MALFORMED_TEMPLATE_MESSAGE = "Malformed template instruction \"{0}\" :\n {1}";

    /** Argument prefix */
    private static final String ARGS_PREFIX = "args.";

    /**
     * The trailing space is part of the match, so "line:2" is not adjusted.
     */
    private static final String LINE = "line ";

    private static final String COLUMN = "column ";

    /**
     * Created lazily and used only inside the synchronized blocks below, since the scanner keeps
     * per-parse state.
     */
    private static TemplateCallsScanner parser;

    /**
     * Not instantiable.
     */
    private TemplateParser() {

    }

    private static TemplateCallsScanner createParser() {
        if (parser == null) {
            parser = new TemplateCallsScanner();
        }
        return parser;
    }

    /**
     * Parse a template element
     *
     * @param templateSource template source which contains the template element
     * @param templateElement the template element to parse
     * @return The built template element
     * @throws ParseException
     */
    public final static TemplateElement parse(String templateSource, String templateElement) throws ParseException {
        // Elements with no '(', "args." or '.' skip scanning and become a call with null
        // arguments. So "true" or "null" here yield an action call of that name, not a constant.
        if (templateElement.indexOf('(') < 0 && templateElement.indexOf(ARGS_PREFIX) < 0
                && templateElement.indexOf('.') < 0) {
            return new TemplateActionCall(templateElement, null);
        }

        try {
            TemplateElement element;
            // Locks the class because every caller shares one scanner.
            synchronized (TemplateParser.class) {
                element = TemplateParser.createParser().parse(templateElement);
            }
            return element;
        } catch (ParseException e) {
            // Both failure types are rethrown as ParseException, with the element text and
            // positions shifted to the template source.
            throw new ParseException(MessageFormat.format(MALFORMED_TEMPLATE_MESSAGE, templateElement, getRelativeMessage(
                    templateSource, templateElement, e.getMessage())));
        } catch (TokenMgrError e) {
            throw new ParseException(MessageFormat.format(MALFORMED_TEMPLATE_MESSAGE, templateElement, getRelativeMessage(
                    templateSource, templateElement, e.getMessage())));
        }
    }

    /**
     * Parse a template element
     *
     * @param script Template which contains the template element
     * @param templateElement the template element to parse
     * @return The built template element
     * @throws ParseException
     */
    public final static TemplateElement parse(Template script, String templateElement) throws ParseException {
        if (templateElement.indexOf('(') < 0 && templateElement.indexOf(ARGS_PREFIX) < 0
                && templateElement.indexOf('.') < 0) {
            return new TemplateActionCall(templateElement, null);
        }

        try {
            TemplateElement element;
            synchronized (TemplateParser.class) {
                element = TemplateParser.createParser().parse(templateElement);
            }
            return element;
        } catch (ParseException e) {
            throw new ParseException(MessageFormat.format(MALFORMED_TEMPLATE_MESSAGE, templateElement, getRelativeMessage(
                    script, templateElement, e.getMessage())));
        } catch (TokenMgrError e) {
            throw new ParseException(MessageFormat.format(MALFORMED_TEMPLATE_MESSAGE, templateElement, getRelativeMessage(
                    script, templateElement, e.getMessage())));
        }
    }

    /**
     * Modifie la valeur des lignes absolues et colonnes absolues par des valeurs relatives à la source.
     *
     * @param source
     * @param templateElement
     * @param message
     * @return modified message
     */
    private static String getRelativeMessage(String source, String templateElement, String message) {
        String errorMessage = message;
        // Find scriplet index in template source
        int errorIndex = source.indexOf(CompilationHelper.getStartDelimiter() + templateElement +
                CompilationHelper.getEndDelimiter());
        // The first occurrence of the delimited element is used. If it is absent, the message is
        // returned unchanged.
        if (errorIndex < 0) {
            return errorMessage;
        }

        // Find relative line
        int startLine = StringUtils.countMatches(source.substring(0, errorIndex), '\n');
        // Adds the count of newlines before the element, e.g. two newlines turn "line 1" into
        // "line 3".
        errorMessage = parseNumber(errorMessage, TemplateParser.LINE, startLine);
        // Find relative column on line
        int startColumn = CompilationHelper.getStartDelimiter().length();
        if (startLine == 0) {
            startColumn += errorIndex;
        } else {
            // Characters between the preceding newline and the element: a newline at 10 and an
            // element at 15 give 4, plus the delimiter length.
            startColumn += errorIndex - source.lastIndexOf('\n', errorIndex) - 1;
        }
        errorMessage = parseNumber(errorMessage, TemplateParser.COLUMN, startColumn);
        return errorMessage;
    }

    /**
     * Modifie la valeur des lignes absolues et colonnes absolues par des valeurs relatives à un manager.
     *
     * @param script
     * @param templateElement
     * @param message
     * @return modified message
     */
    private static String getRelativeMessage(Template script, String templateElement, String message) {
        String errorMessage = message;
        // Find scriplet index in template source
        int errorIndex = script.getSource().indexOf(
                script.getManager().getScriptStartSeparator() + templateElement + script.getManager().getScriptEndSeparator());
        if (errorIndex < 0) {
            return errorMessage;
        }

        // Find relative line
        int startLine = StringUtils.countMatches(script.getSource().substring(0, errorIndex), '\n');
        errorMessage = parseNumber(errorMessage, TemplateParser.LINE, startLine);
        // Find relative column on line
        int startColumn = script.getManager().getScriptStartSeparator().length();
        if (startLine == 0) {
            startColumn += errorIndex;
        } else {
            startColumn += errorIndex - script.getSource().lastIndexOf('\n', errorIndex) - 1;
        }
        errorMessage = parseNumber(errorMessage, TemplateParser.COLUMN, startColumn);
        return errorMessage;
    }

    /**
     * Rewrites every "token<digits>" by adding the offset, e.g. "column 5" with offset 6 becomes
     * "column 11". Numbers that are zero, missing or too large stay as written.
     */
    private static String parseNumber(String errorMessage, String token, int startLineOrColumn) {
        StringBuffer buffer = new StringBuffer();
        int oldLineIndex = 0;
        int lineIndex = 0;
        int length = errorMessage.length();
        while ((lineIndex = errorMessage.indexOf(token, oldLineIndex)) >= 0) {
            buffer.append(errorMessage.substring(oldLineIndex, lineIndex));
            int start = lineIndex + token.length();
            oldLineIndex = start;

            int end = start;
            while (end < length && Character.isDigit(errorMessage.charAt(end))) {
                end++;
            }
            oldLineIndex = end;
            String lineNumber = errorMessage.substring(start, end);
            if (isValidNumber(lineNumber)) {
                buffer.append(token + (Integer.parseInt(lineNumber) + startLineOrColumn));
            } else {
                buffer.append(token + lineNumber);
            }
        }

        // Copies the text after the last match, or the whole message when nothing matched.
        if (oldLineIndex < length) {
            buffer.append(errorMessage.substring(oldLineIndex));
        }
        return buffer.toString();
    }

    /**
     * Only positive values are shifted; empty strings and values past int range give false.
     */
    private static boolean isValidNumber(String number) {
        boolean lineNumberValid;
        try {
            lineNumberValid = Integer.parseInt(number) > 0;
        } catch (NumberFormatException e) {
            lineNumberValid = false;
        }
        return lineNumberValid;
    }
}
