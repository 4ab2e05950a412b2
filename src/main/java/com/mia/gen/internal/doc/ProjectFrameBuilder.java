package com.mia.gen.internal.doc;

import com.mia.common.util.IteratorUtils;
import com.mia.gen.doc.DocumentationException;
import com.mia.gen.doc.DocumentationPreferences;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import scriptor.generic.kernel.Package;
import scriptor.generic.kernel.Profile;
import scriptor.generic.kernel.Project;
import scriptor.generic.kernel.ProjectUnit;

/**
 * ProjectFrameBuilder.
 *
 */
class ProjectFrameBuilder extends FrameBuilder {

  /** The indentation for one level. */
  private static final String PREFIX = "&nbsp;&nbsp;&nbsp;";

  /** The project. */
  private Project project;
  
  /**
   * Instantiates a new project frame builder.
   *
   * @param preferences the preferences
   * @param project the project
   *
   * @throws DocumentationException the documentation exception
   */
  public ProjectFrameBuilder(DocumentationPreferences preferences, Project project) throws DocumentationException {
    super(preferences, com.mia.gen.internal.doc.Util.getFrameRef(project));
    this.project = project;
  }
  
  void performBuild() throws DocumentationException {
    printHeader(project.getKind() + " " + project.getName());
    printIcon("project");
    print(" ");
    printAHref(project.getName(), com.mia.gen.internal.doc.Util.getSummaryRef(project), "classFrame");
    println("<br>");
    
    buildUnits("Packages", project.getPackages());
    buildUnits("Profiles", project.getProfiles());
    
    printFooter();
  }
  
  /**
   * Builds the units.
   *
   * @param title the title
   * @param projectUnits the project units
   *
   * @throws DocumentationException the documentation exception
   */
  private void buildUnits(String title, Iterator projectUnits) throws DocumentationException {
    // An exhausted iterator writes nothing, not even the section title.
    if (! projectUnits.hasNext()) return;
    
    print(PREFIX);
    printIcon("inherit");
    print("<font size='-1'>" + title + "</font>");
    println("<br>");
    
    // The iterator is consumed here and cannot be reused.
    List units = IteratorUtils.toList(projectUnits);
    // Units are sorted by their natural order, so each must be Comparable or sort throws
    // ClassCastException.
    Collections.sort(units);
    for (Iterator i = units.iterator(); i.hasNext();) {
      ProjectUnit unit = (ProjectUnit) i.next();
      // Packages link to their own frame page in "packageFrame", while profiles have no frame and
      // link straight to their summary in "classFrame". Units of any other kind are skipped.
      if (unit instanceof Package) {
        buildUnit("package", unit, Util.getFrameRef((Package) unit), "packageFrame");
      } 
      else if (unit instanceof Profile) {
        buildUnit("profile", unit, Util.getSummaryRef((Profile) unit), "classFrame");
      }
    }
  }
  
  /**
   * Builds the unit.
   *
   * @param iconName the icon name
   * @param unit the unit
   * @param ref the ref
   * @param frame the frame
   *
   * @throws DocumentationException the documentation exception
   */
  private void buildUnit(String iconName, ProjectUnit unit, String ref, String frame) throws DocumentationException {
    // A double PREFIX indents each unit one level under its section title.
    print(PREFIX + PREFIX);
    printIcon("inherit");
    printIcon(iconName);
    print(" ");
    printAHref(unit.getName(), ref, frame);
    print(" <font size='-1'>(" + Util.getCount(unit) + ")</font>");
    println("<br>");
  }
}
