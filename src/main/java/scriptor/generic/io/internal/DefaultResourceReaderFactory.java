package scriptor.generic.io.internal;

import com.mia.common.io.Files;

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
		return new XMLBasicPackageReader();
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
		return new XMLProfileReader();
	}

	/* (non-Javadoc)
	 * @see scriptor.generic.io.ResourceReaderFactory#createMetricsReportReader()
	 */
	public MetricsReportReader createMetricsReportReader() {
		return new XMLMetricsReportReader(getScriptor());
	}
	
	/* (non-Javadoc)
	 * @see scriptor.generic.io.ResourceReaderFactory#createProjectReader(java.io.File)
	 */
	public ProjectReader createProjectReader(File file) throws IOException {
		if (Files.isXMLFile(file)) {
			return new XMLProjectReader(getScriptor(), file);
		}
		if (Files.isJARFile(file)) {
			return new CompiledStandaloneProjectReader(getScriptor());
		}
		InputStream is = new FileInputStream(file);
		try {
			XMLStandaloneProjectReader.getDecryptedContent(is);
		} finally {
			is.close();
		}
		return new XMLStandaloneProjectReader(getScriptor());
	}

	private Scriptor scriptor;

}
