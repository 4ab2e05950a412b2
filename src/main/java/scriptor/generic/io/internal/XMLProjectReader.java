package scriptor.generic.io.internal;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import scriptor.generic.Scriptor;
import scriptor.generic.io.ProjectReader;
import scriptor.generic.kernel.ProjectImage;

/**
 * Reader for plain project files. All parsing is done by AbstractXMLProjectReader.
 */
class XMLProjectReader
    extends AbstractXMLProjectReader
    implements ProjectReader {
	
  /**
   * The unique constructor.
   */
  XMLProjectReader(Scriptor scriptor, File aProjectFile) {
    super(scriptor);
    // This file is stored apart from the file argument that fileIn receives.
    projectFile = aProjectFile;
  }
	
  /**
   * Returns the file where the project is loaded from.
   */
  private File getProjectFile() {
    return projectFile;
  }
	
  /**
   * This attribute stores the actual file where the project is loaded from.
   */
  private File projectFile; 
  
  @Override
  public void fileIn(ProjectImage image , File file , InputStream stream) 
      throws IOException {
    super.fileIn (image , file ,  stream);
  }
}
