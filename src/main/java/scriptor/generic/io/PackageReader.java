package scriptor.generic.io;

import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;

import java.io.IOException;
import java.io.InputStream;

import scriptor.generic.packages.BasicPackage;

/**
 * Reads package files.
 */
public interface PackageReader {

	/**
	 * The kinds of element a package file holds, used to read only some of them.
	 */
	public enum ElementType {
		Scenario("SCENARIO"),
		GenerationStep("GENERATION_STEP"),
		ServiceCall("SERVICE_CALL"),
		Parameter("PARAMETER"),
		Macro("SCRIPT"),
		Source("TEXT"),
		Property("PROPERTY"),
		Template("TEXT_MACRO"),
		Service("SERVICE_MACRO"),
		PreAction("MACRO_PREACTION"),
		PostAction("MACRO_POSTACTION"),
		PostWriteAction("MACRO_POSTWRITEACTION"),
		PostCondition("MACRO_CONDITION"),
		MetamodelImportsCache("METAMODEL_IMPORTS"),
		MetamodelImport("METAMODEL_IMPORT"),
		MetamodelCQName("METAMODEL_CQNAME");

		/**
		 * The name of the element in the file.
		 */
		public final String Tag;

		ElementType(String tag) {
			Tag = tag;
		}
	}

	/**
	 * Reads a whole package.
	 */
	default BasicPackage fileIn(InputStream inputStream) throws IOException {
		return fileIn(inputStream, new ElementType[0]);
	}

	/**
	 * Reads a package, keeping only the given kinds of element (all of them when none is given).
	 */
	BasicPackage fileIn(InputStream inputStream, ElementType... elementTypes) throws IOException;

	/**
	 * @return the number of actions the package header announces, or -1 when unknown
	 */
	int getElementsCount(InputStream inputStream) throws IOException;

	/**
	 * Fills the package artefact with the name, metamodel, documentation and super package read
	 * from the package header.
	 */
	void buildPackageInfo(MSPackage msPackage, InputStream inputStream) throws IOException;
}
