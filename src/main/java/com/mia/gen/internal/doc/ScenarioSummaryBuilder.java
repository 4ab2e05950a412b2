/*
 * Writes the summary page for one scenario into kind_name.html, as given by
 * Util.getSummaryRef(scenario). The page is a header titled with the kind and name, the same text
 * as a heading, and a documentation paragraph when there is text. A "Scenario elements" table
 * follows with only its heading row, and then the footer.
 */
package com.mia.gen.internal.doc;

import com.mia.gen.doc.DocumentationException;
import com.mia.gen.doc.DocumentationPreferences;

import scriptor.generic.kernel.Scenario;

class ScenarioSummaryBuilder extends SummaryBuilder
{
    private Scenario scenario;
    
    public ScenarioSummaryBuilder(DocumentationPreferences documentationPreferences, Scenario scenario) throws DocumentationException
    {
        super(documentationPreferences, Util.getSummaryRef(scenario));
        this.scenario = scenario;
        
    }
    
    @Override
    void performBuild() throws DocumentationException
    {        
        String title = scenario.getKind() + " " + scenario.getName();
        
        printHeader(title);
        
        println("<h2>"); 
        print(scenario.getKind() + " " + scenario.getName());
        println("</h2>");
        
        String documentation = scenario.getDocumentation();
        
        // An empty documentation string leaves the paragraph out, while a null one would throw
        // NullPointerException at length().
        if(documentation.length() > 0)
        {
            println("<p>" + documentation + "</p>");
        }
        
        println("<table border='1' width='100%' cellpadding='3' cellspacing='0'>");
        println("  <tr bgcolor='#CCCCFF' class='TableHeadingColor'><td colspan='2'><font size='+'><b>Scenario elements</b></font></td></tr>");
        println("  </tr>");
        println("</table>");
        
        printFooter();
    }
}
