/*
 * Declares how a profile is written to a stream, either from a kernel Profile or from the name,
 * metamodel, documentation and elements a BasicProfile holds.
 */
package scriptor.generic.io;

import java.io.IOException;
import java.io.OutputStream;

import scriptor.generic.kernel.Profile;
import scriptor.generic.profiles.BasicProfile;

/**
 * Writes profile files.
 */
public interface ProfileWriter {

	void fileOut(Profile profile, OutputStream outputStream) throws IOException;

	void fileOut(BasicProfile basicProfile, OutputStream outputStream) throws IOException;
}
