package scriptor.generic.kernel;

import com.mia.common.util.Strings;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Checks whether a string may name an action. It rejects reserved keywords, anything Float or
 * Integer parsing accepts, and any character from getInvalidCharacters().
 */
public class ScriptorActionIdentifier {
	private static Collection<Character> invalidCharacters;
	private static Collection<String> reservedKeywords;

	/**
	 * @return the characters that are not allowed in an action name
	 */
	public static final Collection<Character> getInvalidCharacters() {
		// The list is built on the first call. Every later call returns that same mutable
		// collection, so whatever a caller adds or removes changes validation everywhere.
		if (invalidCharacters == null) {
			invalidCharacters = new ArrayList<Character>();
			invalidCharacters.add(new Character('('));
			invalidCharacters.add(new Character(')'));
			invalidCharacters.add(new Character('"'));
			invalidCharacters.add(new Character('.'));
			invalidCharacters.add(new Character(','));
			invalidCharacters.add(new Character('\''));
		}
		return invalidCharacters;
	}

	/**
	 * @return Returns the reservedKeywords.
	 */
	public static final Collection<String> getReservedKeywords() {
		if (reservedKeywords == null) {
			reservedKeywords = new ArrayList<String>();
			reservedKeywords.add("null");
			reservedKeywords.add("true");
			reservedKeywords.add("false");
		}
		return reservedKeywords;
	}

	public static final boolean isReservedKeyword(String keyword) {
		return (getReservedKeywords().contains(keyword));
	}

	public static final boolean isFloat(String ID) {
		try {
			// Float.parseFloat trims whitespace and accepts forms such as "NaN", "Infinity", "1e3"
			// and "2f". Those names are therefore rejected as numbers.
			Float.parseFloat(ID);
			return true;
		}
		catch (NumberFormatException e) {
			return false;
		}
	}

	public static final boolean isInteger(String ID) {
		try {
			Integer.parseInt(ID);
			return true;
		}
		catch (NumberFormatException e) {
			return false;
		}
	}

	public static final boolean isScriptorActionIdentifier(String ID) {
		// A null or empty identifier is never valid.
		if (ID == null || ID.length() == 0)
			return false;

		// Keywords and numbers are checked first. The character scan only runs if both pass, and
		// it stops at the first listed character.
		boolean result = !isReservedKeyword(ID) && !isFloat(ID) && !isInteger(ID);
		if (result) {
			int length = ID.length();
			for (int i = 0; result && i < length; i++) {
				result = !getInvalidCharacters().contains(new Character(ID.charAt(i)));
			}
		}
		return result;
	}

	/**
	 * Checks if the action name is a valid String identifier. It checks for illegal character such as '.', '(', ')', '"', '''.
	 * It also checks against the reserved keywords and numbers.
	 * It returns null if the method identifier is valid. It returns a message if it detects an invalid identifier.
	 * @param ID
	 * @return a string is the identifier is invalid, null if the identifier is valid.
	 */
	public static final String checkActionIdentifier(String ID) {
		// Returns null when valid. Otherwise it returns one message for the first rule that fails,
		// checked in the order empty, keyword, number, character.
		String message = null;
		
		if(Strings.isEmpty(ID)) {
			message = "An action name should not be empty";
		}
		else if (isReservedKeyword(ID)) {
			message = "This is a reserved keyworkd";
		}
		else if (isFloat(ID) || isInteger(ID)) {
			message = "A number could not represent an action";
		}
		else {
			int length = ID.length();
			// Only the first offending character is reported. For example, "a.b(" gives the
			// message for '.'.
			for (int i = 0; message == null && i < length; i++) {
				if(getInvalidCharacters().contains(new Character(ID.charAt(i)))){
					message = MessageFormat.format("Invalid character {0} into the action name", new Object[] {ID.charAt(i)});
				}
			}
		}
		
		return message; 
	}
}
