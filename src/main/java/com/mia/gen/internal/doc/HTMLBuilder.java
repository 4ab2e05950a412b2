/*
 * Base class for documentation page writers. Each instance opens one file under the output
 * directory when constructed. The subclass's performBuild writes the page through the print
 * helpers, and build then closes the file. Links and icon paths get one "../" per directory level
 * of the file's name, so pages at any depth reach the stylesheet and resources at the output root.
 * Write failures are rethrown as DocumentationException.
 */
package com.mia.gen.internal.doc;

import com.mia.gen.doc.DocumentationException;
import com.mia.gen.doc.DocumentationPreferences;
import com.mia.studio.common.core.internal.utils.StringUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import scriptor.generic.kernel.GenerationStepCall;

abstract class HTMLBuilder {
    /**
     * Platform line separator, used by both println forms.
     */
    private static final String LF = System.getProperty("line.separator");
    
    private DocumentationPreferences preferences;
    private Writer writer;
    private int depth;
    
    public HTMLBuilder(DocumentationPreferences preferences, String baseName) throws DocumentationException {
        try {
            this.preferences = preferences;
            // Callers pass names with '/'. Converting them keeps the file path and the depth count
            // both on the platform separator; for example, "pkg/sub/summary.html" gives depth 2,
            // so links start with "../../".
            baseName = baseName.replace('/', File.separatorChar);
            File file = new File(preferences.getOutputDirectory(), baseName);
            // Intermediate directories for nested names are created before the file is opened.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            // FileWriter truncates an existing file and uses the platform default encoding.
            writer = new BufferedWriter(new FileWriter(file));
            // Number of directory levels below the output root, used for relative links
            depth = StringUtils.countMatches(baseName, File.separatorChar);
        }
        catch (IOException e) {
            throw new DocumentationException(e.toString());
        }
    }
    
    public DocumentationPreferences getPreferences() {
        return preferences;
    }
    
    public void printHeader(String title) throws DocumentationException {
        println("<!DOCTYPE HTML PUBLIC '-//W3C//DTD HTML 4.01 Transitional//EN' 'http://www.w3.org/TR/html4/loose.dtd'>");
        println("<html>");
        println("<head>");
        println("  <title>" + title + "</title>");
        print("  <link rel='stylesheet' type='text/css' ");
        // The stylesheet path is made relative to the output root through the depth prefix.
        printHref("stylesheet.css");
        println(" title='Style'/>");
        println("<script type='text/javascript'>");
        // On load, the page copies its title into the parent window. When the page is not inside a
        // frame, parent is the page's own window.
        println("  function windowTitle() { parent.document.title=\"" + title + "\"; }");
        println("</script>");
        println("</head>");
        println("<body onload='windowTitle();'>");
    }

    public void printFooter() throws DocumentationException {
        println("</body>");
        println("</html>");
    }

    private void printDepth() throws DocumentationException {
        for (int i = 0; i < depth; i++) {
            print("../");
        }
    }
    
    /**
     * The ref from Util.getIconRef is used as is after the depth prefix. The GenerationStepCall
     * form below wraps its ref in "resources/" and ".gif".
     */
    public void printIcon(String iconName) throws DocumentationException {
        print("<img src='");
        printDepth();
        print(Util.getIconRef(iconName) + "' border='0'>");
    }

    public void printIcon(GenerationStepCall call) throws DocumentationException {
        print("<img src='");
        printDepth();
        print("resources/" + Util.getIconRef(call) + ".gif" + "' border='0'>");
    }

    public void printHref(String ref) throws DocumentationException {
        print("href='");
        printDepth();
        print(ref + "'");
    }

    public void printAHref(String name, String ref) throws DocumentationException {
        printAHref(name, ref, null);
    }
    
    /**
     * The target attribute is written only when target is non-null; name and ref are written as
     * given.
     */
    public void printAHref(String name, String ref, String target) throws DocumentationException {
        print("<a ");
        printHref(ref);
        if (target != null) {
            print(" target='" + target + "'");
        }
        print(">" + name + "</a>");
    }
    
    public void print(String line) throws DocumentationException {
        print0(line);
    }
    
    public void println(String line) throws DocumentationException {
        print0(line + LF);
    }

    public void println() throws DocumentationException {
        print0(LF);
    }

    /**
     * Single write path, so every IOException is wrapped the same way.
     */
    private void print0(String text) throws DocumentationException {
        try {
            writer.write(text);
        }
        catch (IOException e) {
            throw new DocumentationException(e.toString());
        }
    }
    
    /**
     * Call once. The writer is closed afterwards, and a closed BufferedWriter rejects writes, so
     * later print calls fail with DocumentationException.
     */
    public void build() throws DocumentationException {
        performBuild();
        close();
    }

    /**
     * Subclasses write the page content here through the print methods.
     */
    abstract void performBuild() throws DocumentationException;
    
    private void close() throws DocumentationException {
        try {
            writer.close();
        }
        catch (IOException e) {
            throw new DocumentationException(e.toString());
        }
    }

    public void printCData(String s) throws DocumentationException {
        try {
            // Only '<', '>' and tab are rewritten; every other char, '&' included, is copied
            // unchanged. For example, "a<b" followed by a tab yields 30 chars: a, &lt; (4), b,
            // then four &nbsp; (24).
            int length = s.length();
            // A tab expands to four "&nbsp;" entities, the longest replacement (24 chars)
            char[] chars = new char[length * 24];
            int n = 0;
            for (int x = 0; x < length; x++) {
                char c = s.charAt(x);
                switch (c) {
                case '<':
                    chars[n] = '&'; n++;
                    chars[n] = 'l'; n++;
                    chars[n] = 't'; n++;
                    chars[n] = ';'; n++;
                    break;
                case '>':
                    chars[n] = '&'; n++;
                    chars[n] = 'g'; n++;
                    chars[n] = 't'; n++;
                    chars[n] = ';'; n++;
                    break;
                case '\t':
                    chars[n] = '&'; n++;
                    chars[n] = 'n'; n++;
                    chars[n] = 'b'; n++;
                    chars[n] = 's'; n++;
                    chars[n] = 'p'; n++;
                    chars[n] = ';'; n++;
                    chars[n] = '&'; n++;
                    chars[n] = 'n'; n++;
                    chars[n] = 'b'; n++;
                    chars[n] = 's'; n++;
                    chars[n] = 'p'; n++;
                    chars[n] = ';'; n++;
                    chars[n] = '&'; n++;
                    chars[n] = 'n'; n++;
                    chars[n] = 'b'; n++;
                    chars[n] = 's'; n++;
                    chars[n] = 'p'; n++;
                    chars[n] = ';'; n++;
                    chars[n] = '&'; n++;
                    chars[n] = 'n'; n++;
                    chars[n] = 'b'; n++;
                    chars[n] = 's'; n++;
                    chars[n] = 'p'; n++;
                    chars[n] = ';'; n++;
                    break;
                default:
                    chars[n] = c; n++;
                    break;
                }
            }
            // The buffer is sized for the worst case, so only the n chars actually filled are
            // written. An empty string writes nothing.
            writer.write(chars, 0, n);
        }
        catch (IOException e) {
            throw new DocumentationException(e.toString());
        }
    }
}
