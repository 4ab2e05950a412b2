/*
 * Reads a package whose XML is encrypted. The whole input is decrypted into memory before the
 * inherited SAX parsing runs. While parsing, the package element's LOCK attribute sets the package
 * lock, and its LOCK_SIGN attribute is kept in a field. After parsing, fileIn checks that stored
 * signature for any package that is locked. The order matters: handlePackage runs inside
 * super.fileIn, so the signature field is filled before the check reads it.
 */
package scriptor.generic.io.internal;

import com.mia.internal.core.resource.ProjectUnitLock;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;

import scriptor.generic.io.PackageReader;
import scriptor.generic.packages.BasicPackage;

class XMLLockedPackageReader
    extends XMLBasicPackageReader
    implements PackageReader {
  
  /*
   * Reads the whole stream and returns its decrypted content.
   */
  static byte[] getDecryptedContent(InputStream inputStream) throws IOException {
    try {
      // readContent loads the entire stream before decrypting, so the memory used grows with the
      // package size.
      return BasicEncrypter.getInstance().decrypt(BasicEncrypter.readContent(inputStream));
    }
    catch (GeneralSecurityException e) {
      // A decryption failure is rethrown as an IOException carrying only the message text, so
      // callers handle a single exception type.
      throw new IOException(e.getMessage());
    }
  }
  
  /**
   * @see scriptor.generic.io.internal.XMLBasicPackageReader#createInputSource(java.io.InputStream)
   */
  @Override
  protected InputSource createInputSource(InputStream inputStream) throws IOException {
    // The parser reads the decrypted bytes instead of the raw stream it was given.
    return new InputSource(new ByteArrayInputStream(getDecryptedContent(inputStream)));
  }
  
  /**
   * @see scriptor.generic.io.internal.XMLBasicPackageReader#handlePackage(org.xml.sax.Attributes)
   */
  @Override
  protected void handlePackage(Attributes aAttributes) {
    super.handlePackage(aAttributes);
    // handle Lock
    String lock = aAttributes.getValue("LOCK");
    // A missing LOCK attribute is treated as LOCKED, so a package without one still goes through
    // the signature check in fileIn.
    if (lock == null) {
      lock = ProjectUnitLock.LOCKED.getID();
    }
    getBasicPackage().setLock(ProjectUnitLock.getLock(lock));
    // This is null when LOCK_SIGN is absent; the value is read later by fileIn.
    signature = aAttributes.getValue("LOCK_SIGN");
  }
  
  /**
   * This field stores the value of the Locked package signature.
   */
  private String signature;
  
  /**
   * @see scriptor.generic.io.PackageReader#fileIn(java.io.InputStream)
   */
  public BasicPackage fileIn(InputStream anInputStream) throws IOException {
    BasicPackage _package = super.fileIn(anInputStream);
    // A null package is skipped, and so is any package whose lock reports isNotLocked().
    if (_package != null && ! _package.getLock().isNotLocked()) {
      LockedPackageSignature.checkSignature(_package, signature);
    }
    return _package;
  }
}
