package com.mia.gen.util;

import com.mia.core.util.AbstractLanguageStringUtils;

public class TemplateLanguageStringUtils extends AbstractLanguageStringUtils {

	/**
	 * Default separators for a template formalism.
	 */
	private static final char[] DEFAULT_SEPARATORS = {')', '.', ',', '(', 
		'\'', '"', ' ', '\t', '\n'};
	/**
	 * The instance is recreated when the start or end separator differs from the cached one.
	 * Each instance keeps its own separators array built from its start and end separators.
	 */
	private static TemplateLanguageStringUtils templateLanguageStringUtils;
	private String startSeparator;
	private String endSeparator;
	private char[] separators;
	

	private TemplateLanguageStringUtils(String startSeparator, String endSeparator) {
		this.startSeparator = startSeparator;
		this.endSeparator = endSeparator;
		this.separators = getTemplateSeparators(startSeparator, endSeparator);
	}

	/**
	 * Get the shared <code>TemplateLanguageStringUtils</code> instance, recreated when the given
	 * start or end separator differs from the cached one.
	 * 
	 * @param startSeparator
	 * 
	 * @param endSeparator
	 * 
	 * @return the shared <code>TemplateLanguageStringUtils</code> instance.
	 */
	public static TemplateLanguageStringUtils getTemplateLanguageStringUtils(
			String startSeparator, String endSeparator) {
		if (templateLanguageStringUtils == null
				|| !templateLanguageStringUtils.startSeparator.equals(startSeparator)
				|| !templateLanguageStringUtils.endSeparator.equals(endSeparator)) {
			templateLanguageStringUtils = 
				new TemplateLanguageStringUtils(startSeparator, endSeparator);
		}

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

	/**
	 * Return <code>true</code> if <code>c</code> is a template separator.
	 * 
	 * @param c a character.
	 * @return <code>true</code> if <code>c</code> is a template separator.
	 */
	public boolean isSeparator(char c) {
		// Reads this instance's separators, built from its own start and end
		// separators.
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
