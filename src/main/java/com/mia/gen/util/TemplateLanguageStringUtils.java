package com.mia.gen.util;

import com.mia.core.util.AbstractLanguageStringUtils;

public class TemplateLanguageStringUtils extends AbstractLanguageStringUtils {

	/**
	 * Default separators for a template formalism.
	 */
	private static final char[] DEFAULT_SEPARATORS = {')', '.', ',', '(', 
		'\'', '"', ' ', '\t', '\n'};
	private static char[] separators;
	/**
	 * The instance is created once, so start and end separators come from the first call. The
	 * static separators array is replaced on every call, so getStartSeparator() and
	 * getSeparators() can reflect different calls.
	 */
	private static TemplateLanguageStringUtils templateLanguageStringUtils;
	private String startSeparator;
	private String endSeparator;
	

	private TemplateLanguageStringUtils(String startSeparator, String endSeparator) {
		this.startSeparator = startSeparator;
		this.endSeparator = endSeparator;
	}

	/**
	 * Get the shared <code>TemplateLanguageStringUtils</code> instance and
	 * update the separators from the given start and end separators.
	 * 
	 * @param startSeparator
	 * 
	 * @param endSeparator
	 * 
	 * @return the shared <code>TemplateLanguageStringUtils</code> instance.
	 */
	public static TemplateLanguageStringUtils getTemplateLanguageStringUtils(
			String startSeparator, String endSeparator) {
		if (templateLanguageStringUtils == null) {
			templateLanguageStringUtils = 
				new TemplateLanguageStringUtils(startSeparator, endSeparator);
		}

		// separators are refreshed on each call
		setSeparators(getTemplateSeparators(startSeparator, endSeparator));

		return templateLanguageStringUtils;
	}
	
	/**
	 * 
	 * @param startSeparator is the start character of the TemplateLanguage.
	 * @param endSeparator is the end character of the TemplateLanguage.
	 * @return a set of the TemplateLanguage starting character, ending character
	 * and default separator characters.
	 */
	private static char[] getTemplateSeparators(String startSeparator, String endSeparator) {
		// Uses the last character of the start separator and the first of the end separator. Both
		// must be non-empty, or charAt throws StringIndexOutOfBoundsException.
		char start = startSeparator.charAt(startSeparator.length() - 1);
		char end = endSeparator.charAt(0);
		// Two template characters come first, then the 9 defaults, giving 11 entries.
		char[] templateSeparators = new char[DEFAULT_SEPARATORS.length + 2];

		templateSeparators[0] = start;
		templateSeparators[1] = end;
		for (int i = 2; i < templateSeparators.length; i++) {
			templateSeparators[i] = DEFAULT_SEPARATORS[i - 2];
		}
		
		return templateSeparators;
	}
	
	/**
	 * Return the list of separators characters.
	 * 
	 * @return the list of separators characters.
	 */
	public char[] getSeparators() {
		return separators;
	}

	private static void setSeparators(char[] separators) {
		TemplateLanguageStringUtils.separators = separators;
	}
	
	/**
	 * Return <code>true</code> if <code>c</code> is a template separator.
	 * 
	 * @param c a character.
	 * @return <code>true</code> if <code>c</code> is a template separator.
	 */
	public boolean isSeparator(char c) {
		// Reads the shared static array, so the answer follows the most recent
		// getTemplateLanguageStringUtils call.
		for (int i = 0; i < getSeparators().length; i++) {
			if (c == getSeparators()[i]) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * @return this instance start separator.
	 */
	public String getStartSeparator() {
		return startSeparator;
	}
	
	/**
	 * @return this instance end separator.
	 */
	public String getEndSeparator() {
		return endSeparator;
	}
	
	/**
	 * Templates have no comment syntax here, so all comment markers are empty strings.
	 */
	public String getEndBlockComment() {
		return "";
	}

	public String getLineComment() {
		return "";
	}

	public String getStartBlockComment() {
		return "";
	}
}
