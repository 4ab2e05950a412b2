/*
 * Writes the summary page for a profile: a header, a title, the documentation, then a Types table
 * that shows each profiled meta-object in bold, followed by the tree of its sub-elements.
 * buildSubTypes walks that tree depth-first by recursion, writing each sub-element on its own line
 * and adding one INHERIT_PREFIX of indentation per level.
 */
package com.mia.gen.internal.doc;

import com.mia.gen.doc.DocumentationException;
import com.mia.gen.doc.DocumentationPreferences;
import com.mia.resource.MiaEcoreUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.Profile;
import scriptor.generic.kernel.ProfileElement;

/**
 * ProfileSummaryBuilder.
 *
 */
class ProfileSummaryBuilder extends SummaryBuilder {

  /** The indentation added for each level of inheritance. */
  private static final String INHERIT_PREFIX = "&nbsp;&nbsp;&nbsp;";

  /** The profile. */
  private Profile profile;
  
  /**
   * Instantiates a new profile summary builder.
   *
   * @param preferences the preferences
   * @param profile the profile
   *
   * @throws DocumentationException the documentation exception
   */
  public ProfileSummaryBuilder(DocumentationPreferences preferences, Profile profile)
      throws DocumentationException {
    super(preferences, com.mia.gen.internal.doc.Util.getSummaryRef(profile));
    this.profile = profile;
  }

  void performBuild() throws DocumentationException {
    printHeader(profile.getKind() + " " + profile.getName());
    println("<h2>");
    print(profile.getKind() + " " + profile.getName());
    println("</h2>");
    
    String documentation = profile.getDocumentation();
    // Empty documentation writes no paragraph.
    if (documentation.length() > 0)
      println("<p>" + documentation + "</p>");
    
    println("<table border='1' width='100%' cellpadding='3' cellspacing='0'>");
    println("  <tr bgcolor='#CCCCFF' class='TableHeadingColor'><td colspan='2'><font size='+'><b>Types</b></font></td></tr>");
    
    // All types and their trees share a single code cell; each root starts with no indentation,
    // and its children begin one prefix in.
    List types = com.mia.gen.internal.doc.Util.getProfiledMetaObjects(profile);
    print("<tr><td><code>");
    for (Iterator i = types.iterator(); i.hasNext();) {
      MetaObjectFacade type = (MetaObjectFacade) i.next();
      println("<b>" + MiaEcoreUtil.getQualifiedName(type.getMetaObject()) + "</b><br>");
      buildSubTypes(profile, type, INHERIT_PREFIX);
    }
    println("</code></td></tr>");
    
    println("</table>");
    printFooter();
  }
  
  /**
   * Builds the sub types.
   *
   * @param profile the profile
   * @param type the type
   * @param prefix the prefix
   *
   * @throws DocumentationException the documentation exception
   */
  private void buildSubTypes(Profile profile, MetaObjectFacade type, String prefix) throws DocumentationException {
    // Sub-elements are copied into a new list before the loop runs. Each one is printed, then
    // recursed into with one more prefix, so a root's child gets three non-breaking spaces and a
    // grandchild gets six. Recursion ends wherever getSubElements returns no elements.
    List<ProfileElement> subElements = new ArrayList<ProfileElement>(profile.getSubElements(type));
    for (ProfileElement subElement : subElements) {
      print(prefix);
      printIcon("inherit");
      println(MiaEcoreUtil.getQualifiedName(subElement.getMetaObject().getMetaObject()) + "<br>");
      buildSubTypes(profile, subElement.getMetaObject(), prefix + INHERIT_PREFIX);
    }
  }
}
