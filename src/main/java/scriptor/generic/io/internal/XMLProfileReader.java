/*
 * Loads a profile from XML into a project. fileIn first stores the profile, its scriptor and the
 * target project in fields, because the SAX callbacks read them while parsing. The cached handler
 * checks the fileHeader version and applies the profile element's name and documentation. On
 * success, the project's basic profiles manager builds the profile and its invokers are marked
 * modified. On any failure, the profile is removed and the field is cleared.
 */
package scriptor.generic.io.internal;

import com.mia.common.io.XMLDefaultHandler;
import com.mia.common.io.XMLParserFactory;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import scriptor.generic.Scriptor;
import scriptor.generic.io.ProfileReader;
import scriptor.generic.kernel.Profile;
import scriptor.generic.kernel.Project;

class XMLProfileReader
    extends AbstractXMLProfileReader
    implements ProfileReader {
  
  /**
   * Reads aProfile from anInputStream and builds it in aProject.
   */
  public void fileIn(Profile aProfile, InputStream anInputStream, Project aProject) throws IOException {
    // The flag becomes true only if the parse finishes, and it decides which branch of the finally
    // block runs.
    boolean success = false;
    try {
      profile = aProfile;
      scriptor = aProfile.getProject().getManager().getScriptor();
      project = aProject;
      SAXParser parser = XMLParserFactory .newSAXParser();
      parser.parse(new InputSource(anInputStream), getContentHandler());
      success = true;
    }
    catch (SAXParseException sax) {
      // The parse error's line and column are put in the message, for example "Parsing error at
      // (12, 5) : " followed by the parser text.
      throw new IOException("Parsing error at (" + sax .getLineNumber() + ", " + sax .getColumnNumber() + ") : \n" + sax .getMessage());
    }
    catch (SAXException se) {
      // Unchecked exceptions thrown from the handler, such as UnsupportedVersionException, are
      // rethrown as they are when the parser wraps them in a SAXException.
      if (se.getException() instanceof RuntimeException) {
        throw (RuntimeException) se.getException();
      }
      throw new IOException(se.toString());
    }
    catch (ParserConfigurationException pce) {
      // Parser configuration problems are reported unchecked instead of as IOException.
      throw new RuntimeException(pce.getMessage());
    }
    finally {
      if (!success) {
        // On failure the partly read profile is removed, so no half-built profile is left behind.
        if (getProfile() != null) {
          getProfile().remove();
        }
        profile = null;
      }
      else {
        // This runs only after a complete parse; an exception here leaves the finally block and
        // replaces any normal return.
        project.getBasicProfilesManager().buildProfile(aProfile);
        getProfile().setInvokersModified();
      }
    }
  }

  protected XMLDefaultHandler getContentHandler() {
    // The handler is created once per reader instance and reused on later fileIn calls.
    if (contentHandler == null) {
      contentHandler = new XMLDefaultHandler() {
        @Override
        public void startElement (String uri, String localName, String name, Attributes atts) throws SAXException {
          if (name.equals("fileHeader")) {
            handleFileHeader(atts);
          }
          else if (name.equals("profile")) {
            XMLProfileReader.this.handle_profile(atts);
          }
        }
        @Override
        protected void handleFileHeader(Attributes atts) {
          super.handleFileHeader(atts);
          // A missing or non-numeric version attribute makes Integer.parseInt throw
          // NumberFormatException.
          int version = Integer.parseInt(atts.getValue("version"));
          int compatibleVersion = XMLProfileReader.this.getScriptor().getProperties().getCompatibleProfileVersion();
          // For example, with a compatible version of 1, a file at version 2 is logged to the
          // error console and rejected, while version 1 or lower passes.
          if (compatibleVersion < version) {
            String msg ="Profile version greater than the maximum supported version by this release of Mia-Generation.";
            XMLProfileReader.this.getScriptor().getLogManager().getErrConsole().submitRequest(msg);
            // handleFileHeader declares no checked exceptions, so this exception propagates
            // unchecked through the parser to fileIn.
            throw new UnsupportedVersionException(msg);
          }
        }
      };
    }
    return contentHandler;
  }

  private XMLDefaultHandler contentHandler;
  /**
   * Method getProfile.
   * @return Profile
   */
  protected Profile getProfile () {
    return profile;
  }

  private Profile profile; 

  private Project project;
  /**
   * Method getScriptor.
   * @return Scriptor
   */
  protected Scriptor getScriptor() {
    return scriptor;
  }
  private Scriptor scriptor;
  /**
   * Method handle_profile.
   * @param atts
   */
  protected void handle_profile(Attributes atts) {
    atts.getValue("metamodel");
    String profileName = atts.getValue("name");
    // A missing or empty name attribute becomes "Default".
    if (profileName == null || profileName.length() == 0) {
      profileName = "Default";
    }
    getProfile().setName(profileName);

    String documentation = atts.getValue("documentation");
    if (documentation != null) {
      // Documentation is stored only when the attribute is present, after decoding through
      // XMLReader.decode.
      getProfile().setDocumentation(decode(documentation));
    }
  }

  /**
   * Method setProfile.
   * @param aProfile
   */
  protected void setProfile(Profile aProfile) {
    profile = aProfile;
  }
  /**
   * @see scriptor.generic.io.ProfileReader#getElementsCount(java.io.InputStream)
   */
  public int getElementsCount(InputStream anInputStream) throws IOException {
    return -1;
  }
  /**
   * Returns the metamodelId.
   * @return String
   */
  protected String getMetamodelId() {
    return metamodelId;
  }

  /**
   * Sets the metamodelId.
   * @param aMetamodelId The metamodelId to set
   */
  protected void setMetamodelId(String aMetamodelId) {
    metamodelId = aMetamodelId;
  }

  private String metamodelId;
}
