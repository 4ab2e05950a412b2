/*
 * Writes the project overview page as HTML: a header, the project kind and name as a heading, then
 * a packages table and a profiles table, then the footer. performBuild drives that order.
 * buildUnits turns an iterator of units into one sorted table, and buildUnit writes one row per
 * unit that links to the unit's own summary page through Util. The output file name is fixed by
 * Util.getSummaryRef(project), which the constructor hands to the superclass before the project is
 * stored.
 */
package com.mia.gen.internal.doc;

import com.mia.common.util.IteratorUtils;
import com.mia.gen.doc.DocumentationException;
import com.mia.gen.doc.DocumentationPreferences;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import scriptor.generic.kernel.Profile;
import scriptor.generic.kernel.Project;
import scriptor.generic.kernel.ProjectUnit;

class ProjectSummaryBuilder extends SummaryBuilder
{
    private Project project;
    
    public ProjectSummaryBuilder(DocumentationPreferences documentationPreferences, Project project) throws DocumentationException
    {
        super(documentationPreferences, Util.getSummaryRef(project));
        this.project = project;
    }
    
    /**
     * printHeader must come first and printFooter last, since the body rows are printed straight
     * into the same output between them.
     */
    @Override
    void performBuild() throws DocumentationException
    {        
        printHeader("Overview");
        
        println("<h2>");
        print(project.getKind() + " " + project.getName());
        println("</h2>");
        
        // Build the packages
        buildUnits("Packages", project.getPackages());
        
        // Build the profiles
        buildUnits("Profiles", project.getProfiles());
        
        printFooter();
    }
    
    /**
     * An exhausted iterator returns before anything is printed, so a project without profiles gets
     * no empty profiles table. Otherwise the iterator is drained into a list and sorted by the
     * units' natural ordering, which needs every unit to be Comparable.
     */
    private void buildUnits(String title, Iterator projectUnits) throws DocumentationException
    {
        if(!projectUnits.hasNext())
        {
            return;            
        }
    
        println("<table border='1' width='100%' cellpadding='3' cellspacing='0'>");
        println("  <tr bgcolor='#CCCCFF' class='TableHeadingColor'><td colspan='2'><font size='+'><b>" + title + "</b></font></td></tr>");
        
        List units = IteratorUtils.toList(projectUnits);
        Collections.sort(units);
        
        
        for(Iterator i = units.iterator(); i.hasNext();)
        {
            ProjectUnit unit = (ProjectUnit) i.next();
            
            // A unit that is neither a package nor a profile gets no row, although the table
            // heading has already been written.
            if(unit instanceof scriptor.generic.kernel.Package)
            {
                buildUnit("package", unit, Util.getSummaryRef((scriptor.generic.kernel.Package) unit));
            }
            else if(unit instanceof Profile)
            {
                buildUnit("profile", unit, Util.getSummaryRef((Profile) unit));
            }
        }
        
        println("</table>");
        println("<br>");
    }
    
    /**
     * Writes one row of two cells: the icon and the linked name in the 30% column, and the
     * documentation in the other; the trailing &nbsp; keeps the cell from collapsing when the
     * documentation is empty.
     */
    private void buildUnit(String iconName, ProjectUnit unit, String ref) throws DocumentationException
    {
        println("  <tr bgcolor='white' class='TableRowColor'>");
        println("    <td valign='top' width='30%'>");
        printIcon(iconName);
        print(" ");
        printAHref(unit.getName(), ref);
        println("</td>");
        print("<td>" + unit.getDocumentation() + "&nbsp;</td></tr>");
    }
}
