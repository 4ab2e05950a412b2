/*
 * Reads a project from an encrypted stream. createInputSource decrypts the whole input into memory
 * before the inherited parser runs. The project element is tagged with a standalone attribute set
 * to "true". Each body text chunk is decoded and appended to the standalone body of the project
 * image element added most recently. Because of that, body handling needs at least one element to
 * exist already.
 */
package scriptor.generic.io.internal;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;

import scriptor.generic.Scriptor;
import scriptor.generic.io.ProjectReader;
import scriptor.generic.kernel.ProjectImage;

class XMLStandaloneProjectReader
    extends AbstractXMLProjectReader
    implements ProjectReader {  
	
  XMLStandaloneProjectReader(Scriptor scriptor) {
    super(scriptor);
  }
   
	
  /*
   * @see scriptor.generic.io.internal.AbstractXMLProjectReader#createInputSource(java.io.InputStream)
   */
  @Override
  protected InputSource createInputSource(InputStream anInputStream) throws IOException {
    // The parser reads the decrypted bytes, not the raw stream.
    return new InputSource(new ByteArrayInputStream(getDecryptedContent(anInputStream)));
  }

  /*
   * Reads the whole stream and returns its decrypted content.
   */
  static byte[] getDecryptedContent(InputStream inputStream) throws IOException {
    try {
      return BasicEncrypter.getInstance().decrypt(BasicEncrypter.readContent(inputStream));
    }
    catch (GeneralSecurityException e) {
      // Decryption failures surface as IOException carrying only the message.
      throw new IOException(e.getMessage());
    }
  }
  
  
  @Override
  protected void handle_project(Attributes atts) {
    super.handle_project(atts);
    // This is set after the inherited handling, so it is added on top of whatever attributes
    // super.handle_project records.
    getProjectImage().setAttribute ( "standalone" ,
                                     Boolean.TRUE.toString() ) ;
  }
  
  /**
   * Appends the decoded text to the standalone body of the last read element.
   */
  @Override
  protected void handle_body(String content) {
    // The last element in the list receives the text; an empty element list makes get(-1) throw
    // IndexOutOfBoundsException.
    ProjectImage.Element el = getProjectImage().getElements().get(getProjectImage().getElements().size() - 1);
    String body = el.getStandaloneBody();
    if (body == null) {
      // A null body is treated as empty so that concatenation does not start with the text "null".
      body = "";
    }
    // Repeated calls accumulate: chunks "a" then "b" leave the body as "ab".
    body = body + decodeCData(content);
    el.setStandaloneBody(body);
  }

  String currentBody = "";
  
}
