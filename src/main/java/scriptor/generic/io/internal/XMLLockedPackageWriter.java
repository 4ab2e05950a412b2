/*
 * Writes a package as encrypted XML. The inherited writer first produces the complete XML document
 * in a memory buffer. That buffer is encrypted as one block and written to the caller's stream.
 * The package element also gets LOCK and LOCK_SIGN attributes, which the locked package reader
 * reads back and checks.
 */
package scriptor.generic.io.internal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.security.GeneralSecurityException;

import scriptor.generic.io.PackageWriter;
import scriptor.generic.packages.BasicPackage;

class XMLLockedPackageWriter
    extends XMLBasicPackageWriter 
    implements PackageWriter {

  /**
   * @see scriptor.generic.io.PackageWriter#fileOut(scriptor.generic.packages.BasicPackage, java.lang.String, java.io.OutputStream)
   */
  @Override
  public void fileOut(BasicPackage aBasicPackage, String metamodelName, OutputStream anOutputStream) throws IOException {
    // Encrypt Package and then write it into anOutputStream
    try {
      // Buffering lets encryption see the whole document, and nothing reaches anOutputStream
      // unless encryption succeeds.
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      super.fileOut(aBasicPackage, metamodelName, buffer);
      byte[] encryptedOutput = BasicEncrypter.getInstance().encrypt(buffer.toByteArray());
      anOutputStream.write(encryptedOutput);
    }
    catch (GeneralSecurityException e) {
      // Only the message of the security exception is kept in the IOException.
      throw new IOException(e.getMessage());
    }
  }

  /**
   * @see scriptor.generic.io.internal.XMLBasicPackageWriter#writeBasicPackageAttributes(scriptor.generic.packages.BasicPackage, java.lang.String, java.io.OutputStreamWriter)
   */
  @Override
  protected final void writeBasicPackageAttributes(BasicPackage aBasicPackage, String metamodelName, OutputStreamWriter out) throws IOException {
    super.writeBasicPackageAttributes(aBasicPackage, metamodelName, out);
    writeAttribute("LOCK", aBasicPackage.getLock().getID(), out);
    // The signature is computed here from the package; on reading,
    // LockedPackageSignature.checkSignature compares it against the loaded package.
    writeAttribute("LOCK_SIGN", LockedPackageSignature.getSignature(aBasicPackage), out);
  }
}
