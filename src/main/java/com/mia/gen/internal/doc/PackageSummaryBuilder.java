/*
 * Writes the summary page for one package: a header and an h2 heading showing the package kind and
 * name, the package documentation, then a Types table linking each type to its summary page. Types
 * come from Util.getMetaObjects, and their links use the same Util.getSummaryRef(package, type)
 * reference that MetaObjectSummaryBuilder gives its own page.
 */
package com.mia.gen.internal.doc;

import com.mia.gen.doc.DocumentationException;
import com.mia.gen.doc.DocumentationPreferences;
import com.mia.resource.MiaEcoreUtil;

import java.util.List;

import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.Package;

/**
 * PackageSummaryBuilder.
 *
 */
class PackageSummaryBuilder extends SummaryBuilder {
  
  /** The package. */
  private Package _package;
  
  /**
   * Instantiates a new package summary builder.
   *
   * @param preferences the preferences
   * @param _package the _package
   *
   * @throws DocumentationException the documentation exception
   */
  public PackageSummaryBuilder(DocumentationPreferences preferences, Package _package)
      throws DocumentationException {
    super(preferences, com.mia.gen.internal.doc.Util.getSummaryRef(_package));
    this._package = _package;
  }

  void performBuild() throws DocumentationException {
    printHeader(_package.getKind() + " " + _package.getName());
    println("<h2>");
    print(_package.getKind() + " " + _package.getName());
    println("</h2>");
    
    String documentation = _package.getDocumentation();
    // The paragraph is written only when the documentation is not empty.
    if (documentation.length() > 0)
      println("<p>" + documentation + "</p>");
    
    println("<table border='1' width='100%' cellpadding='3' cellspacing='0'>");
    println("  <tr bgcolor='#CCCCFF' class='TableHeadingColor'><td colspan='2'><font size='+'><b>Types</b></font></td></tr>");
    println("  <tr bgcolor='white' class='TableRowColor'>");
    println("    <td>");
    // All types share one table cell, one per line separated by <br>, in the order Util returns
    // them.
    List<MetaObjectFacade> types = com.mia.gen.internal.doc.Util.getMetaObjects(_package);
    for (MetaObjectFacade type : types) {
      printIcon("metaobject");
      print(" ");
      printAHref(MiaEcoreUtil.getQualifiedName(type.getMetaObject()), com.mia.gen.internal.doc.Util.getSummaryRef(_package, type));
      println("<br>");
    }
    println("</td>");
    println("  </tr>");
    println("</table>");
    
    printFooter();
  }
  
}
