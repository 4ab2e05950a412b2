/*
 * Writes profiles as XML from either a kernel Profile or a BasicProfile. Both paths emit the XML
 * declaration and a DOCTYPE, then a profile element with name, metamodel and documentation
 * attributes. Inside it come a versioned header and one profileElement per element. The kernel
 * path marks the profile modified while writing and clears the flag afterwards. The BasicProfile
 * path also writes two sample profileElement lines as XML comments. Both paths close the caller's
 * stream.
 */
package scriptor.generic.io.internal;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import scriptor.generic.io.ProfileWriter;
import scriptor.generic.kernel.Profile;
import scriptor.generic.kernel.ProfileElement;
import scriptor.generic.profiles.BasicProfile;
import scriptor.generic.profiles.BasicProfileElement;

class XMLProfileWriter extends XMLWriter implements ProfileWriter {
  
  /**
   * This version is passed to the inherited writeHeader inside the profile element.
   */
  public static final int WRITER_VERSION = 1; 
  /**
   * Constructor for XMLProfileWriter.
   */
  public XMLProfileWriter() {
    super();
  }

  /**
   * @see scriptor.generic.io.ProfileWriter#fileOut(scriptor.generic.kernel.Profile, java.io.OutputStream)
   */
  public void fileOut(Profile aProfile, OutputStream anOutputStream)  throws IOException{
    // The flag is cleared only after both streams close without error, so a failed write leaves
    // the profile marked modified.
    aProfile.setModified(true);
    OutputStreamWriter out = new OutputStreamWriter(anOutputStream, getEncodeFormat());
		
    writeHeader(out);
    writeProfile(aProfile, out);
		
    out.close();
    anOutputStream.close();
    aProfile.setModified(false);
  }
	
  /**
   * This two-argument overload writes only the prolog: the XML declaration and a DOCTYPE pointing
   * at profile.dtd.
   */
  private void writeHeader(OutputStreamWriter out) throws UnsupportedEncodingException, IOException {
    StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"");
    // The platform line separator is used, so line endings in the file depend on the system that
    // wrote it.
    sb.append(getEncodeFormat()).append("\"?>").append(System.getProperty("line.separator"));
    out.write(sb.toString());
    sb = new StringBuilder("<!DOCTYPE profile SYSTEM \"profile.dtd\">");
    sb.append(System.getProperty("line.separator"));
    out.write(sb.toString());
  }


  /**
   * @see scriptor.generic.io.ProfileWriter#fileOut(scriptor.generic.profiles.BasicProfile, java.io.OutputStream)
   */
  public void fileOut(BasicProfile basicProfile, OutputStream anOutputStream) throws IOException {
    OutputStreamWriter out = new OutputStreamWriter(anOutputStream, getEncodeFormat());
    writeHeader(out);
    out.write("<profile");
    writeAttribute("name", basicProfile.getName(), out);
    writeAttribute("metamodel", basicProfile.getMetamodelName(), out);
    writeAttribute("documentation", basicProfile.getDocumentation(), out);
    StringBuilder sb = new StringBuilder(">");
    sb.append(System.getProperty("line.separator"));
    out.write(sb.toString());
    writeHeader(WRITER_VERSION, out, "\t");
    // These comment lines show the attribute layout of a profileElement entry, with and without a
    // parent.
    out.write("\t<!--profileElement meta=\"metaclassname\" name=\"profilelementname\"/-->" + System.getProperty("line.separator"));
    out.write("\t<!--profileElement meta=\"metaclassname\" name=\"profilelementname\" parent=\"otherprofilelementname\"/-->" + System.getProperty("line.separator"));
    
		
    // The elements come through a raw iterator and are cast to BasicProfileElement, which selects
    // the BasicProfileElement overload of writeProfileElement.
    Iterator elements = basicProfile.getElements().iterator();
    while (elements.hasNext()) {
      BasicProfileElement element = (BasicProfileElement) elements.next();
      writeProfileElement(element, out);
    }
    // No line separator follows the closing tag.
    out.write("</profile>");
    out.close();
    anOutputStream.close();
  }

  /**
   * Unlike the BasicProfile path, this method neither writes the prolog nor closes the writer;
   * fileOut does both around it.
   */
  protected void writeProfile(Profile aProfile, OutputStreamWriter out)   throws IOException{
		
    out.write("<profile");
    writeAttribute("name", aProfile.getName(), out);
    writeAttribute("metamodel", aProfile.getMetamodelDefinition().getName(), out);
    writeAttribute("documentation", aProfile.getDocumentation(), out);
    StringBuilder sb = new StringBuilder(">");
    sb.append(System.getProperty("line.separator"));
    out.write(sb.toString());
    writeHeader(WRITER_VERSION, out, "\t");
    Iterator elements = aProfile.getElements().iterator();
    while (elements.hasNext()) {
      // The static type ProfileElement makes the compiler choose the ProfileElement overload of
      // writeProfileElement.
      ProfileElement element = (ProfileElement) elements.next();
      writeProfileElement(element, out);
    }
    out.write("</profile>");
  }


  protected void writeProfileElement(ProfileElement element, OutputStreamWriter out) throws IOException {
    out.write("\t<profileElement");
    // The meta attribute holds the element's standard parent unambiguous name.
    String stdParent = element.getStandardParentUnambiguousName();
    writeAttribute("meta", stdParent, out);
    writeAttribute("name", element.getName(), out);
    // The parent attribute is written only when the element has a profile parent.
    if(element.getProfileParentName() != null) {
      writeAttribute("parent",element.getProfileParentName(), out);
    }
    out.write("/>" + System.getProperty("line.separator"));
  }

  protected void writeProfileElement(BasicProfileElement aBasicProfileElement, OutputStreamWriter out) throws IOException {
    out.write("\t<profileElement");
    writeAttribute("meta", aBasicProfileElement.getMeta(), out);
    writeAttribute("name", aBasicProfileElement.getName(), out);
    if (aBasicProfileElement.getParent() != null) {
      writeAttribute("parent", aBasicProfileElement.getParent(), out);
    }
    out.write("/>" + System.getProperty("line.separator"));
  }
}
