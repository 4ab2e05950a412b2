/*
 * Loads profile definitions from XML through SAX into a caller-supplied profiles manager. Each
 * "profile" element sets the current profile name, and each later "profileElement" is added under
 * that name, so elements must follow their profile in document order. The method returns the same
 * manager, or null if parsing fails; elements added before the failure stay in it.
 */
package scriptor.generic.io.internal;

import com.mia.common.io.XMLDefaultHandler;
import com.mia.common.io.XMLParserFactory;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import scriptor.generic.kernel.internal.BasicProfilesManager;

/**
 * This class is responsible for reading the profiles from XML files into
 * a <code>BasicProfilesManager</code>.
 */
public class XMLBasicProfilesReader extends XMLReader
{

	/**
	 * Name of the most recent profile element; it stays null until one is seen.
	 */
	private String profileName;
	private BasicProfilesManager basicProfiles;


	public BasicProfilesManager fileIn(BasicProfilesManager basicProfiles, InputStream inputStream) throws IOException
	{
		this.basicProfiles = basicProfiles;

		try
		{
			SAXParser parser = XMLParserFactory.newSAXParser();
			// A fresh handler is built for each parse, but the profile name persists across fileIn
			// calls on this reader.
			parser.parse(new InputSource(inputStream), getContentHandler());

			return basicProfiles;
		}
		catch (Exception e)
		{
			// Any failure, I/O or SAX, yields null, so callers cannot tell the causes apart.
			return null;
		}

	}


	protected XMLDefaultHandler getContentHandler()
	{
		return new XMLDefaultHandler()
			{

				@Override
				public void startElement(String uri, String localName, String name, Attributes atts) throws SAXException
				{
					if (name.equals("profile"))
					{
						XMLBasicProfilesReader.this.setProfileName(atts.getValue("name"));
					}
					else if (name.equals("profileElement"))
					{
						// Missing attributes arrive as null.
						XMLBasicProfilesReader.this.addProfileElement(atts.getValue("meta"), atts.getValue("name"), atts.getValue("parent"));
					}
				}
			};
	}


	public void setProfileName(String name)
	{
		profileName = name;
	}


	public void addProfileElement(String originalMeta, String element, String parent)
	{
		basicProfiles.addElement(element, profileName, originalMeta, parent);

		if (!originalMeta.equals(originalMeta))
		{
			//For now, metamodel element loaded in a profile from a different one
			//are considered as modified

			basicProfiles.setProfileModified(profileName);
		}
	}
}
