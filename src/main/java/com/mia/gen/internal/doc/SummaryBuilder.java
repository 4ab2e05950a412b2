/*
 * Base of the summary page builders: it passes the output base name on to HTMLBuilder and widens
 * every page header with a one-row banner table that holds the logo icon as a link and a
 * stretching empty cell.
 */
package com.mia.gen.internal.doc;

import com.mia.gen.doc.DocumentationException;
import com.mia.gen.doc.DocumentationPreferences;

abstract class SummaryBuilder extends HTMLBuilder
{
    public SummaryBuilder(DocumentationPreferences documentationPreferences, String baseName) throws DocumentationException
    {
        super(documentationPreferences, baseName);
    }
    
    /**
     * super.printHeader runs first so the banner comes after the standard header output.
     */
    @Override
    public void printHeader(String title) throws DocumentationException
    {
        super.printHeader(title);
        print("<table class='header' border='0' cellpadding='0' cellspacing='0' width='100%'><tr><td><a href='http://www.vendor.example' target='_blank'>");
        printIcon(Util.ICON_LOGO);
        println("</a></td><td class='header_center' width='100%'>&nbsp;</td></tr></table>");
    }
    
}
