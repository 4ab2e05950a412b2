/*
 * Creates the reader for each kind of resource. For packages, every call detects on its own
 * whether the content is plain XML or locked, and delegates to the matching reader. Project files
 * are told apart by file type in this order: XML, then JAR, then encrypted standalone content.
 * Other readers are created directly, and the metrics reader receives the Scriptor context.
 */
package scriptor.generic.io.internal;

import com.mia.common.io.Files;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import scriptor.generic.Scriptor;
import scriptor.generic.io.MetricsReportReader;
import scriptor.generic.io.PackageReader;
import scriptor.generic.io.ProfileReader;
import scriptor.generic.io.ProjectReader;
import scriptor.generic.io.ResourceReaderFactory;
import scriptor.generic.packages.BasicPackage;

public class DefaultResourceReaderFactory implements ResourceReaderFactory {
	/**
	 * Constructor for DefaultResourceReaderFactory.
	 */
	public DefaultResourceReaderFactory(Scriptor scriptor) {
		this.scriptor = scriptor;
	}

    /**
     * Constructor for DefaultResourceReaderFactory without context.
     */
    public DefaultResourceReaderFactory() {
       
    }

	private Scriptor getScriptor() {
		return scriptor;
	}

	/**
	 * @see scriptor.generic.io.ResourceReaderFactory#createPackageReader()
	 */
	public PackageReader createPackageReader() {
		// Each read hands the stream to the reader of its kind: a locked package is encrypted.
		return new PackageReader() {
			public BasicPackage fileIn(InputStream inputStream) throws IOException {
				// The buffered wrapper supports mark and reset, and that same wrapper is handed
				// on, so the bytes read during detection are still seen by the chosen reader.
				InputStream in = new BufferedInputStream(inputStream);
				return selectPackageReader(in).fileIn(in);
			}

			public BasicPackage fileIn(InputStream inputStream, ElementType... elementTypes) throws IOException {
				InputStream in = new BufferedInputStream(inputStream);
				return selectPackageReader(in).fileIn(in, elementTypes);
			}

			public int getElementsCount(InputStream inputStream) throws IOException {
				InputStream in = new BufferedInputStream(inputStream);
				return selectPackageReader(in).getElementsCount(in);
			}

			public void buildPackageInfo(MSPackage msPackage, InputStream inputStream) throws IOException {
				InputStream in = new BufferedInputStream(inputStream);
				selectPackageReader(in).buildPackageInfo(msPackage, in);
			}
		};
	}

	/**
	 * Returns the locked package reader when the content does not start with '<' after an optional
	 * byte order mark and white space, the plain one otherwise. The stream is left unread.
	 */
	private static PackageReader selectPackageReader(InputStream in) throws IOException {
		// Marking with Integer.MAX_VALUE lets reset succeed however many bytes isXMLContent reads.
		in.mark(Integer.MAX_VALUE);
		boolean plain = Files.isXMLContent(in);
		in.reset();
		// A new reader is created on every call, so no parsing state is shared between reads.
		return plain ? new XMLBasicPackageReader() : new XMLLockedPackageReader();
	}
    
	/**
	 * @see scriptor.generic.io.ResourceReaderFactory#createPackageStandaloneReader()
	 */
	public PackageReader createPackageStandaloneReader() {
		return new XMLStandalonePackageReader();
	}
    

	/**
	 * @see scriptor.generic.io.ResourceReaderFactory#createProfileReader()
	 */
	public ProfileReader createProfileReader() {
		return new XMLProfileReader();
	}

	/**
	 * @see scriptor.generic.io.ResourceReaderFactory#createProfileStandaloneReader()
	 */
	public ProfileReader createProfileStandaloneReader() {
		// The standalone variant returns the same reader type as createProfileReader.
		return new XMLProfileReader();
	}

	/* (non-Javadoc)
	 * @see scriptor.generic.io.ResourceReaderFactory#createMetricsReportReader()
	 */
	public MetricsReportReader createMetricsReportReader() {
		// With the no-argument constructor, the context passed here is null.
		return new XMLMetricsReportReader(getScriptor());
	}
	
	/* (non-Javadoc)
	 * @see scriptor.generic.io.ResourceReaderFactory#createProjectReader(java.io.File)
	 */
	public ProjectReader createProjectReader(File file) throws IOException {
		// Project files are checked as XML first, then as JAR; anything else is treated as
		// encrypted standalone content.
		if (Files.isXMLFile(file)) {
			return new XMLProjectReader(getScriptor(), file);
		}
		if (Files.isJARFile(file)) {
			return new CompiledStandaloneProjectReader(getScriptor());
		}
		InputStream is = new FileInputStream(file);
		try {
			// The decrypted result is discarded; this call serves only as a check, and any
			// IOException it throws reaches the caller with no reader returned.
			XMLStandaloneProjectReader.getDecryptedContent(is);
		} finally {
			// The probe stream is closed on both success and failure, so the chosen reader must
			// open the file again.
			is.close();
		}
		return new XMLStandaloneProjectReader(getScriptor());
	}

	/**
	 * Null when the no-argument constructor was used.
	 */
	private Scriptor scriptor;

}
