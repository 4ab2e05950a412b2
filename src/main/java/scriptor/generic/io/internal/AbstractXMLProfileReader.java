/*
 * Reads XML profile files with SAX in two ways. fileIn parses the whole stream through a fresh
 * BasicProfileContentHandler and returns the profile it built. buildProfileInfo copies only the
 * name, metamodel and documentation of the root profile element into a given MSProfile.
 * buildProfileInfo stores its target in a field that the cached header handler reads back through
 * getCurrentMSProfile, so that field must be set before parsing starts. Both methods turn parse
 * errors into IOException with line and column, treat a SAXException wrapping a
 * HeaderParsedException as a normal early stop, and turn parser configuration failures into
 * RuntimeException.
 */
package scriptor.generic.io.internal;

import com.mia.common.io.HeaderParsedException;
import com.mia.common.io.XMLDefaultHandler;
import com.mia.common.io.XMLParserFactory;
import com.mia.studio.generation.artefact.metamodel.generation.MSProfile;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import scriptor.generic.io.ProfileReader;
import scriptor.generic.profiles.BasicProfile;

public abstract class AbstractXMLProfileReader extends XMLReader implements ProfileReader {
	
	public BasicProfile fileIn(InputStream inputStream) throws IOException {
		// A new handler on each call keeps profiles from successive reads from sharing elements.
		BasicProfileContentHandler myHandler = new BasicProfileContentHandler();
		
		try {
			SAXParser parser = XMLParserFactory.newSAXParser();
			parser.parse(new InputSource(inputStream), myHandler);
		}
		catch (SAXParseException e) {
			throw new IOException("Parsing error at ("
				+ e.getLineNumber() + ", " + e.getColumnNumber() + ") : \n" + e.getMessage());
		}
		catch (SAXException e) {
			// A wrapped HeaderParsedException ends the parse without error, and whatever the
			// handler collected so far is still returned.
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
		
		// If the stream held no profile element, this is an empty BasicProfile created on demand
		// rather than null.
		return myHandler.getProfile();
	}
	
	public void buildProfileInfo(MSProfile msProfile, InputStream inputStream) throws IOException {
		try {
			// Must be assigned before parsing, because the handler writes into whatever
			// getCurrentMSProfile returns at the moment the element is met.
			currentMSProfile = msProfile;
			SAXParser parser = XMLParserFactory.newSAXParser();

			XMLDefaultHandler packageHandler;
			packageHandler = getInfoContentHandler();

			parser.parse(new InputSource(inputStream), packageHandler);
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

	/** Handler utilisé pour extraire uniquement les informations d'entête */
	private XMLDefaultHandler infoContentHandler;
	private XMLDefaultHandler basicContentHandler;
	/** profil en cours de fabrication */
	private MSProfile currentMSProfile;

	/**
	 * Retourne un ContentHandler pour le parsing rapide de l'entête du profil
	 * La racine est <code>profile</code>
	 */
	private XMLDefaultHandler getInfoContentHandler() {
		if (infoContentHandler == null) {
			// Built once and reused by every later call; it keeps no profile of its own and always
			// writes to the current field.
			infoContentHandler = new XMLDefaultHandler() {
				public void startElement (String uri, String localName, String name, Attributes atts)
					throws SAXException {
					super.startElement(uri, localName, name, atts);
					// Only the element named "profile" is read; the match is on the qualified name
					// and is case sensitive.
					if (name.equals("profile")) {
						//nom du profil
						String attname = atts.getValue("name");
						getCurrentMSProfile().setName(attname);

						//metamodèle du profil
						String metamodelId = atts.getValue("metamodel");
						getCurrentMSProfile().setMetamodelName(metamodelId);

						//documentation du profil (optionnelle)
						String documentation = atts.getValue("documentation");
						if (documentation != null) {
							// When present, the documentation attribute is passed through decode
							// before it is stored; when absent, the profile's existing
							// documentation is left unchanged.
							getCurrentMSProfile().setDocumentation(decode(documentation));
						}
					}
				}
			};
		}
		return infoContentHandler;
	}

	protected MSProfile getCurrentMSProfile() {
		return currentMSProfile;
	}
	
}
