package scriptor.generic.io.internal;

import com.mia.common.io.HeaderParsedException;
import com.mia.common.io.XMLDefaultHandler;
import com.mia.common.io.XMLParserFactory;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import scriptor.generic.io.PackageReader;

/**
* Lecture XML standard de package
*/
abstract class AbstractXMLPackageReader extends XMLReader implements PackageReader {
	/** Handler utilisé pour extraire uniquement les informations d'entête */
	private XMLDefaultHandler infoContentHandler;
	/** package en cours de fabrication */
	private MSPackage currentMSPackage;

	public void buildPackageInfo(MSPackage msPackage, InputStream inputStream) throws IOException {
		try {
			currentMSPackage = msPackage;
			SAXParser parser = XMLParserFactory.newSAXParser();

			XMLDefaultHandler packageHandler;
			packageHandler = getInfoContentHandler();
			
			parser.parse(createInputSource(inputStream), packageHandler);
		}
		catch (SAXParseException e) {
			throw new IOException("Parsing error at ("
				+ e.getLineNumber() + ", " + e.getColumnNumber() + ") : \n" + e.getMessage());
		}
		catch (SAXException e) {
			if (e.getException() instanceof HeaderParsedException) {
				//fin de lecture de l'entête : ignorée
				;
			} else {
				throw new IOException(e.toString());
			}
		}
		catch (ParserConfigurationException e) {
			throw new RuntimeException(e.getMessage());
		}
	}
	
	protected InputSource createInputSource(InputStream inputStream)
		throws IOException {
			return new InputSource(inputStream);
	}
	
	/**
	 * Retourne un ContentHandler pour le parsing rapide de l'entête du package
	 * La racine est <code>PACKAGE</code>
	 */
	private XMLDefaultHandler getInfoContentHandler() {
		if (infoContentHandler == null) {
			infoContentHandler = new XMLDefaultHandler() {
				public void startElement (String uri, String localName, String name, Attributes atts)
					throws SAXException {
					super.startElement(uri, localName, name, atts);
					if (name.equals("PACKAGE")) {
						//nom du package
						String attname = atts.getValue("NAME");
						getCurrentMSPackage().setName(attname);

						//metamodèle du package
						String metamodelId = atts.getValue("METAMODEL");
						getCurrentMSPackage().setMetamodelName(metamodelId);

						//documentation du package (optionnelle)
						String documentation = atts.getValue("DOCUMENTATION");
						if (documentation != null) {
							getCurrentMSPackage().setDocumentation(decode(documentation));
						}
						
						String supername = atts.getValue("SUPERPACKAGE");
						if (supername != null) {
							getCurrentMSPackage().setExtendedPackage(supername);
						}
					}
				}
			};
		}
		return infoContentHandler;
	}
	
	protected MSPackage getCurrentMSPackage() {
		return currentMSPackage;
	}

	/**
	 * Returns the number of actions announced by the package header, or -1 when unknown.
	 */
	protected abstract int getActionsNumber();

	/**
	 * Forgets the number of actions read from the last header.
	 */
	protected abstract void resetActionsNumber();

}
