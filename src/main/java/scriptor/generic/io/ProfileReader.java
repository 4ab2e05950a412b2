package scriptor.generic.io;

import com.mia.studio.generation.artefact.metamodel.generation.MSProfile;

import java.io.IOException;
import java.io.InputStream;

import scriptor.generic.kernel.Profile;
import scriptor.generic.kernel.Project;
import scriptor.generic.profiles.BasicProfile;

/**
 * Reads profile files.
 */
public interface ProfileReader {

	/**
	 * Reads the profile file into the profile and builds it in the project.
	 */
	void fileIn(Profile profile, InputStream inputStream, Project project) throws IOException;

	/**
	 * Reads the content of a profile file.
	 */
	BasicProfile fileIn(InputStream inputStream) throws IOException;

	/**
	 * @return the number of elements the profile holds
	 */
	int getElementsCount(InputStream inputStream) throws IOException;

	/**
	 * Fills the profile artefact with the name, metamodel and documentation read from the file.
	 */
	void buildProfileInfo(MSProfile msProfile, InputStream inputStream) throws IOException;
}
