/*
 * Extracts only a profile's name from XML. fileIn runs a SAX parse with a fresh handler, and that
 * handler stores the name attribute of every profile element it meets into a field. fileIn then
 * returns the field. Any failure during parsing, including an I/O error, yields null instead of an
 * exception.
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

public class XMLNameProfileReader
    extends XMLReader {
  
  /**
   * Reads the profile name from inputStream, or returns null if it cannot be read.
   */
  public String fileIn(InputStream anInputStream) throws IOException {
    try {
      SAXParser parser = XMLParserFactory .newSAXParser();
      parser.parse(new InputSource(anInputStream), getContentHandler());
      // With several profile elements the last name wins. With none, the field keeps whatever a
      // previous call on this instance stored, which is null on a new instance.
      return profileName;
    }
    catch (Exception ioex) {
      // Every exception is caught, so parse or read failures never leave this method as an
      // IOException.
      return null;
    }
  }

  protected XMLDefaultHandler getContentHandler() {
    // A new handler is built on each call; its only effect is calling setProfileName.
    return new XMLDefaultHandler() {
      @Override
      public void startElement (String uri, String localName, String name, Attributes atts) throws SAXException {
        if (name.equals("profile")) {
          setProfileName(atts.getValue("name"));
        }
      }
    };
  }

  private String profileName;

  public void setProfileName(String aString) {
    profileName = aString;
  }

}
