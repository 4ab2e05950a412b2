/*
 * Reads package XML and applies lock handling. The LOCK attribute sets the package lock,
 * defaulting to locked when absent, and LOCK_SIGN is stored. After the inherited parse, fileIn
 * checks that signature for a locked package. Input creation is not overridden here, so the
 * inherited handling of the stream applies.
 */
package scriptor.generic.io.internal;

import com.mia.internal.core.resource.ProjectUnitLock;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;

import scriptor.generic.packages.BasicPackage;

class XMLStandalonePackageReader
    extends XMLBasicPackageReader {
  
  @Override
  protected void handlePackage(Attributes aAttributes) {
    super.handlePackage(aAttributes);
    // handle Lock
    String lock = aAttributes.getValue("LOCK");
    // Without a LOCK attribute the package counts as locked, so its signature is still checked.
    if (lock == null) {
      lock = ProjectUnitLock.LOCKED.getID();
    }
    getBasicPackage().setLock(ProjectUnitLock.getLock(lock));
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
    // A null package is skipped, as is any package whose lock reports isNotLocked().
    if (_package != null && !_package.getLock().isNotLocked()) {
      LockedPackageSignature.checkSignature(_package, signature);
    }
    return _package;
  }
}
