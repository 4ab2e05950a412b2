package scriptor.generic.io.internal;

import com.mia.core.util.Encrypter;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

/**
 * Cryptage spécial => sans clé.
 */
class BasicEncrypter extends Encrypter {
	private static BasicEncrypter INSTANCE = new BasicEncrypter();

	/**
	 * Factory
	 */
	static Encrypter getInstance() {
		return INSTANCE;
	}

	//Méthode à redéfinir pour le décryptage du contenu du projet en array de
	// byte
	public byte[] decrypt (byte[] encryptedBytes)
		throws GeneralSecurityException {
		try {
			return decrypt(new String(encryptedBytes, "UTF-8")).getBytes(
				"UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			throw new GeneralSecurityException(e);
		}
	}

	// Méthode à redéfinir pour le cryptage du contenu du projet en array de
	// byte
	public byte[] encrypt (byte[] originalBytes)
		throws GeneralSecurityException {
		try {
			return encrypt(new String(originalBytes, "UTF-8")).getBytes(
				"UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			throw new GeneralSecurityException(e);
		}
	}

	// Méthode à redéfinir pour le décryptage du contenu du projet en ciphred
	// String
	public String decrypt (String string) throws GeneralSecurityException {
		int length = string.length();
		char[] charArray = new char[length]; //buffer fichier
		string.getChars(0, length, charArray, 0);

		for (int i = 0; i < charArray.length - 1; i++) {
			int intValue = (int)charArray[i];

			if (intValue % 2 != 0) {
				intValue--;
			} else {
				intValue++;
			}

			charArray[i] = (char)intValue;
		}
		return new String(charArray);
	}

	// Méthode à redéfinir pour le cryptage du contenu du projet en ciphred
	// String
	public String encrypt (String string) throws GeneralSecurityException {
		int length = string.length();
		char[] charArray = new char[length]; //buffer fichier
		string.getChars(0, length, charArray, 0);

		for (int i = 0; i < charArray.length - 1; i++) {
			int intValue = (int)charArray[i];

			if (intValue % 2 != 0) {
				intValue--;
			} else {
				intValue++;
			}

			charArray[i] = (char)intValue;
		}
		return new String(charArray);
	}

}
