/*
 * Reads a project XML file with SAX and fills a ProjectImage from it. fileIn first stores the
 * image and the project directory in fields, then parses with a handler that is built once and
 * reused. That handler sends the project and element tags, and the text inside body, to protected
 * hook methods, which read those fields back. After a successful parse, the tool version and date
 * taken from the file header are recorded as attributes of the image. Subclasses can override
 * createInputSource, handle_project, handle_element and handle_body to change how the input is
 * wrapped and how each part is used.
 */
package scriptor.generic.io.internal;

import com.mia.common.io.Files;
import com.mia.common.io.XMLDefaultHandler;
import com.mia.common.io.XMLParserFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import scriptor.generic.Scriptor;
import scriptor.generic.io.ProjectReader;
import scriptor.generic.kernel.ProjectImage;

/**
 * Lecture de fichier projet xml de scriptor
 */
abstract class AbstractXMLProjectReader extends XMLReader implements
	ProjectReader {

	/**
	 * Initialisation du reader avec le contexte
	 * 
	 * @param scriptor	le contexte
	 */
	AbstractXMLProjectReader(Scriptor scriptor) {
		this.scriptor = scriptor;
	}

	/*  implementation de ProjectReader  */

	/**
	 * Intègre le project contenu dans le fichier prx
	 */
	public void fileIn(ProjectImage projectImage, File projectDirectory,
		InputStream inputStream) throws IOException {
		try {
			// Both fields must be set before parse, since the handler callbacks reach them only
			// through getProjectImage and getProjectDirectory.
			this.projectImage = projectImage;
			this.projectDirectory = projectDirectory;
			SAXParser parser = XMLParserFactory.newSAXParser();

			XMLDefaultHandler projectHandler = getContentHandler();

			// createInputSource is an overridable hook, so a subclass can transform the stream
			// before SAX sees it.
			parser.parse(createInputSource(inputStream), projectHandler);

			// Runs only when the parse completed, so a failed read leaves these two attributes as
			// they were.
			getProjectImage().setAttribute("lastUpdateToolVersion",
				projectHandler.getToolVersion());
			getProjectImage().setAttribute("lastUpdateDate",
				projectHandler.getDate());
		}
		catch (SAXParseException e) {
			throw new IOException("Parsing error at ("
				+ e.getLineNumber() + ", " + e.getColumnNumber() + ") : \n" + e.getMessage());
		}
		catch (SAXException e) {
			// Unlike the package and profile readers, no HeaderParsedException is tolerated here:
			// every SAX error fails the read.
			throw new IOException(e.toString());
		}
		catch (ParserConfigurationException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	protected Scriptor getScriptor() {
		return scriptor;
	}

	/** Le contexte */
	protected Scriptor scriptor;

	/**
	 * Cached across calls, so its isBody flag carries over from one parse to the next.
	 */
	private XMLDefaultHandler contentHandler;

	/**
	 * Projet courant
	 */
	protected ProjectImage projectImage;
	protected File projectDirectory;

	protected ProjectImage getProjectImage() {
		return projectImage;
	}

	protected File getProjectDirectory() {
		return projectDirectory;
	}

	private XMLDefaultHandler infoContentHandler;

	/**
	 * Retourne le ContentHandler pour le parsing du projet
	 * La racine est <code>project</code>
	 */
	private XMLDefaultHandler getContentHandler() {
		if (contentHandler == null) {
			contentHandler = new XMLDefaultHandler() {

				// True between the start and end of a body element; only text inside it reaches
				// handle_body.
				protected boolean isBody = false;

				public void startElement (String uri, String localName,
					String qName, Attributes attributes)
					throws SAXException {
					super.startElement(uri, localName, qName, attributes);
					// Tested apart from the chain below; because the names differ, at most one
					// branch runs for any element.
					if (qName.equals("project")) {
						handle_project(attributes);
					}
					if (qName.equals("fileHeader")) {
						handleFileHeader(attributes);
					} else
						if (qName.equals("element")) {
							handle_element(attributes);
						} else if (qName.equals("body")) {
							isBody = true;
						}
				}

				public void endElement (String uri, String localName,
					String name)
					throws SAXException {
					if (name.equals("body")) {
						isBody = false;
					}
				}

				public void characters (char[] ch, int start, int length)
					throws SAXException {
					if (isBody) {
						// SAX may deliver one text node in several characters calls, so
						// handle_body can receive the body in pieces.
						handle_body(String.valueOf(ch, start, length));
					}
				}

				protected void handleFileHeader (Attributes atts) {
					super.handleFileHeader(atts);
				}

			};

		}
		return contentHandler;
	}

	protected InputSource createInputSource (InputStream inputStream)
		throws IOException {
		return new InputSource(inputStream);
	}

	/**
	 * Balise project
	 */
	protected void handle_project (Attributes atts) {

		//nom du projet
		getProjectImage().setAttribute("name", atts.getValue("name"));

		//metamodèle du projet
		String metamodelId = atts.getValue("metamodel");
		// The XML attribute "metamodel" is stored under the key "metaModel", with a capital M.
		getProjectImage().setAttribute("metaModel", metamodelId);

		//documentation du projet (lue mais non utilisée)
		atts.getValue("documentation");
	}

	/**
	 * Balise element : ajoute l'élément référencé au projet.
	 */
	protected ProjectImage.Element handle_element (Attributes atts) {
		//type d'element
		String kind = atts.getValue("type");

		//nom du fichier
		String filename = atts.getValue("filename");
		// The filename is resolved against the project directory through Files.getCanonicalFile,
		// and the element added to the image is returned to the caller.
		return getProjectImage().addElement(kind,
			Files.getCanonicalFile(getProjectDirectory(), new File(filename)));
	}

	/**
	 * Does nothing by default; body text is dropped unless a subclass overrides this.
	 */
	protected void handle_body (String charac) {
	}

}
