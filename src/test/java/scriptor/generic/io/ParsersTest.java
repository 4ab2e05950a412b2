/*
 * Checks the macro parsers, which take from a Java macro body its string literals and the action
 * calls made on current or manager. Also checks the template parser, which reads a directive
 * between [[ and ]]. Some tests run one body through both the JDT and the JavaCC parser and
 * compare the string forms of their results, so the two must list calls and literals alike. The
 * locale test changes the JVM default and restores it in finally.
 */
package scriptor.generic.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import scriptor.generic.io.macro.IMacroParser;
import scriptor.generic.io.template.ParseException;
import scriptor.generic.io.template.TemplateParser;
import scriptor.generic.kernel.macro.MacroActionHandler;
import scriptor.generic.kernel.macro.MacroActionHandlerSet;

/**
 * Parsing macro bodies and template directives.
 */
class ParsersTest {

    @Test
    void macroBodyGivesItsCallsAndStringLiterals() {
        MacroActionHandlerSet calls = IMacroParser.INSTANCE
                .parseCalls("String s = current.apply(\"render\", \"a b\");\nreturn \"done\" + s;");

        // Literals come in source order, including the one in the return statement, while only the
        // apply call becomes a handler.
        assertEquals(List.of("render", "a b", "done"), calls.getStringLiterals());
        assertEquals(1, calls.getActionHandlers().size());
        MacroActionHandler apply = (MacroActionHandler) calls.getActionHandlers().get(0);
        // The string form gives the receiver and method, then each argument: render(0) is the call
        // named render with no parameters, and "a b" is a plain literal.
        assertEquals("current.apply[render(0), a b]", apply.toString());
        // Line numbers start at 1, and the call is on the body's first line.
        assertEquals(1, apply.getLineNumber());
    }

    @Test
    void javaccScannerFindsTheCallsAndLiteralsTheJdtParserFinds() {
        String body = "Object a = manager.action(current, \"x\");\n"
                + "current.apply(\"render\", new Call(\"x\", a));\n"
                + "return manager.action(current, new CallN(\"y\", args));";
        MacroActionHandlerSet jdt = IMacroParser.JDT.parseCalls(body);
        MacroActionHandlerSet javacc = IMacroParser.JAVACC.parseCalls(body);

        // new Call("x", a) adds x a second time, and y comes from the CallN.
        assertEquals(List.of("x", "render", "x", "y"), javacc.getStringLiterals());
        assertEquals(jdt.getStringLiterals(), javacc.getStringLiterals());
        // Three handlers: the first action call, the apply call and the action call in the return.
        assertEquals(3, javacc.getActionHandlers().size());
        assertEquals(jdt.getActionHandlers().toString(), javacc.getActionHandlers().toString());
    }

    @Test
    void variableArgumentCallGivesNoCalledSignature() {
        MacroActionHandlerSet calls = IMacroParser.INSTANCE.parseCalls(
                "current.apply(new CallN(\"render\", args));\nmanager.apply(new CallN(\"items\", args), new Call(\"render\"));");

        // A CallN with args gives no signature, since its parameter count is unknown, while new
        // Call("render") gives render with 0 parameters.
        assertEquals(List.of(), ((MacroActionHandler) calls.getActionHandlers().get(0)).getCalledSignatures());
        assertEquals("[render with 0 parameter(s)]", ((MacroActionHandler) calls.getActionHandlers().get(1)).getCalledSignatures().toString());
    }

    @Test
    void templateDirectiveParsedAndAMalformedOneRefused() throws ParseException {
        // toString gives back the directive: the call, its arguments and the chained .upper.
        assertEquals("format(\"x\", 2).upper",
                TemplateParser.parse("name: [[format(\"x\", 2).upper]]", "format(\"x\", 2).upper").toString());

        // An unclosed argument list is refused, and the exception message includes the directive
        // text.
        ParseException refused = assertThrows(ParseException.class,
                () -> TemplateParser.parse("name: [[format(1]]", "format(1"));
        assertTrue(refused.getMessage().contains("format(1"));
    }

    @Test
    void jdtParserFindsACallCreatedInACastAsTheJavaccScannerDoes() {
        String body = "return manager.action(current, (Call) new Call(\"x\", a), \"y\");";

        // The cast around new Call("x", a) is looked through: x(1) is listed as if there were no
        // cast, matching the JavaCC result.
        assertEquals("[manager.action[current, x(1), y(0)]]", IMacroParser.JDT.parseCalls(body).getActionHandlers().toString());
        assertEquals(IMacroParser.JAVACC.parseCalls(body).getActionHandlers().toString(),
                IMacroParser.JDT.parseCalls(body).getActionHandlers().toString());
    }

    @Test
    void templateCallNamesEndBeforeBlanksAndDecimalsReadInAnyLocale() throws ParseException {
        // Blanks before the parenthesis and around arguments are dropped in the string form, but a
        // blank inside a name is kept, so "my script" stays one name.
        assertEquals("format(label, 2)", TemplateParser.parse("[[format (label , 2)]]", "format (label , 2)").toString());
        assertEquals("my script(1)", TemplateParser.parse("[[my script(1)]]", "my script(1)").toString());

        Locale locale = Locale.getDefault();
        // Under the French default locale, which writes decimals with a comma, 10.5 must still be
        // read with a dot.
        Locale.setDefault(Locale.FRANCE);
        try {
            assertEquals("round(10.5)", TemplateParser.parse("[[round(10.5)]]", "round(10.5)").toString());
        } finally {
            Locale.setDefault(locale);
        }
    }
}
