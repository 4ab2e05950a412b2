package scriptor.generic.io.internal;

import com.mia.studio.common.core.internal.utils.StringUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import scriptor.generic.packages.BasicAction;
import scriptor.generic.packages.BasicPackage;

/**
 * Signs locked packages so that a hand edit of their file is detected when they are read back.
 */
final class LockedPackageSignature {

	private LockedPackageSignature() {
	}

	/**
	 * Computes the signature of a package from its name, its lock and its actions (kind, meta
	 * object, name, parameter count and body). Bodies are taken without their white space, which
	 * the file does not keep exactly.
	 */
	static String getSignature(BasicPackage aBasicPackage) {
		List<String> actions = new ArrayList<String>();
		for (BasicAction action : aBasicPackage.getBasicActions()) {
			String text = action.getText() == null ? "" : action.getText().replaceAll("\\s", "");
			actions.add(action.getKind() + '|' + action.getMetaObject() + '|' + action.getName() + '|'
					+ action.getParameters().length + '|' + text);
		}
		Collections.sort(actions);
		StringBuilder content = new StringBuilder(String.valueOf(aBasicPackage.getName()));
		content.append('|').append(aBasicPackage.getLock().getID());
		for (String action : actions) {
			content.append('\n').append(action);
		}
		try {
			return StringUtils.hex(MessageDigest.getInstance("SHA-256").digest(content.toString().getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Throws when the signature read from the file is missing or is not the package's.
	 */
	static void checkSignature(BasicPackage aBasicPackage, String signature) throws IOException {
		if (signature == null || !signature.equals(getSignature(aBasicPackage))) {
			throw new IOException("The locked package " + aBasicPackage.getName() + " has been modified");
		}
	}
}
