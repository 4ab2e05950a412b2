/*
 * Writes the navigation frame page for one package: a header, a link to the package summary, then
 * a list of the package's types. Every link targets the frame named "classFrame", so choosing an
 * entry opens that summary page in the other frame while this list stays visible.
 */
package com.mia.gen.internal.doc;

import com.mia.gen.doc.DocumentationException;
import com.mia.gen.doc.DocumentationPreferences;
import com.mia.resource.MiaEcoreUtil;

import java.util.List;

import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.Package;

/**
 * PackageFrameBuilder.
 *
 */
class PackageFrameBuilder extends FrameBuilder {

  /** The package. */
  private Package _package;
  
  /**
   * Instantiates a new package frame builder.
   *
   * @param preferences the preferences
   * @param _package the _package
   *
   * @throws DocumentationException the documentation exception
   */
  public PackageFrameBuilder(DocumentationPreferences preferences, Package _package) throws DocumentationException {
    // This page's reference comes from Util.getFrameRef, which is separate from the summary
    // references that its links point to.
    super(preferences, com.mia.gen.internal.doc.Util.getFrameRef(_package));
    this._package = _package;
  }

  void performBuild() throws DocumentationException {
    printHeader(_package.getKind() + " " + _package.getName());
    printIcon("package");
    print(" ");
    printAHref(_package.getName(), com.mia.gen.internal.doc.Util.getSummaryRef(_package), "classFrame");
    
    println("<table border='0' width='100%'>");
    println("  <tr>");
    println("    <td nowrap> Types &nbsp;<br>");
    List<MetaObjectFacade> types = com.mia.gen.internal.doc.Util.getMetaObjects(_package);
    for (MetaObjectFacade type : types) {
      printIcon("metaobject");
      print(" ");
      printAHref(MiaEcoreUtil.getQualifiedName(type.getMetaObject()), com.mia.gen.internal.doc.Util.getSummaryRef(_package, type), "classFrame");
      // Each type is followed by the count that Util.getCount returns for this package and type,
      // shown small and in parentheses.
      print(" <font size='-1'>(" + com.mia.gen.internal.doc.Util.getCount(_package, type) + ")</font>");
      println("<br>");
    }
    println("  </tr>");
    println("</table>");
    
    printFooter();
  }
  
}
