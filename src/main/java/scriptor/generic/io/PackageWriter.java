package scriptor.generic.io;

import java.io.IOException;
import java.io.OutputStream;

import scriptor.generic.packages.BasicPackage;

/**
 * Writes package files.
 */
public interface PackageWriter {

	/**
	 * Writes the package, for the given metamodel, to the stream.
	 */
	void fileOut(BasicPackage basicPackage, String metamodelName, OutputStream outputStream) throws IOException;
}
