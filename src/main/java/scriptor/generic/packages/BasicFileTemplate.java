/*
 * A BasicScript of kind "FileTemplate" that carries a file encoding, copied from the kernel
 * template or passed in; the field-based constructor also sets a visibility kind after
 * construction.
 */
package scriptor.generic.packages;

import scriptor.generic.common.VisibilityKind;
import scriptor.generic.kernel.FileTemplate;

public class BasicFileTemplate extends BasicScript {

  public static String kind() {
    return "FileTemplate";
  }

  public String getKind() {
    return BasicFileTemplate.kind();
  }
  
  public BasicFileTemplate(FileTemplate fileTmpl) {
    super(fileTmpl);
    setFileEncoding(fileTmpl.getFileEncoding());
  }

  public BasicFileTemplate(String name, String metaObject, String category, String fileTemplate, String fileEncoding, VisibilityKind visibilityKind) {
    super(name, metaObject, category, fileTemplate, fileEncoding);
    setVisibilityKind(visibilityKind);
  }

}
