/*
 * Builds a BasicProfile during a full SAX parse. The profile element sets its name, metamodel and
 * decoded documentation, and each profileElement appends one BasicProfileElement, in document
 * order, to the same profile.
 */
package scriptor.generic.io.internal;

import com.mia.common.io.XMLDefaultHandler;
import com.mia.core.util.XMLEncoder;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import scriptor.generic.profiles.BasicProfile;
import scriptor.generic.profiles.BasicProfileElement;

public class BasicProfileContentHandler extends XMLDefaultHandler {
	
	private BasicProfile profile;
		
	/**
	 * Creating the profile lazily means callers never get null, even when the document had no
	 * profile element.
	 */
	public BasicProfile getProfile() {
		if (profile == null) {
			profile = new BasicProfile();			
		}		
		return profile;
	}

	public void startElement (String uri, String localName, String name, Attributes atts)
		throws SAXException {
		super.startElement(uri, localName, name, atts);
		// Every other element name is ignored.
		if (name.equals("profile")) {
			handleProfile(atts);
		} else			
		if (name.equals("profileElement")) {
			handleElement(atts);
		}
	}

	private void handleElement(Attributes atts) {
		// Attributes missing from the element reach the BasicProfileElement constructor as null.
		getProfile().getElements().add(new BasicProfileElement(atts.getValue("name"), atts.getValue("parent"), atts.getValue("meta")));
	}
	

	private void handleProfile(Attributes atts) {
		//nom du profil
		String attname = atts.getValue("name");
		getProfile().setName(attname);

		//metamodèle du profil
		String metamodelId = atts.getValue("metamodel");
		getProfile().setMetamodelName(metamodelId);

		//documentation du profil
		String documentation = atts.getValue("documentation");
		if (documentation != null) {
			// Documentation is decoded with XMLEncoder.decodeMIAAttribute before it is stored.
			getProfile().setDocumentation(XMLEncoder.decodeMIAAttribute(documentation));
		}
	}
}
