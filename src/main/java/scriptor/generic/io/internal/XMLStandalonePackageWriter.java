/*
 * Writes a package through the inherited XML writer and adds LOCK and LOCK_SIGN attributes to the
 * package element. The method is final, so subclasses cannot drop these attributes.
 */
package scriptor.generic.io.internal;

import java.io.IOException;
import java.io.OutputStreamWriter;

import scriptor.generic.packages.BasicPackage;

class XMLStandalonePackageWriter extends XMLBasicPackageWriter {
  
  /**
   * Constructor for XMLStandalonePackageWriter.
   */
  public XMLStandalonePackageWriter() { 
    super();
  }
  @Override
  protected final void writeBasicPackageAttributes(BasicPackage aBasicPackage, String metamodelName, OutputStreamWriter out) throws IOException {
    super.writeBasicPackageAttributes(aBasicPackage, metamodelName, out);
    writeAttribute("LOCK", aBasicPackage.getLock().getID(), out);
    // The readers' LockedPackageSignature.checkSignature later compares this signature with the
    // loaded package.
    writeAttribute("LOCK_SIGN", LockedPackageSignature.getSignature(aBasicPackage), out);
  }
}
