/*
 * Turns template text into Java method body source. Literal text becomes append calls on a
 * generated StringBuilder, each directive between the start and end delimiters is parsed by
 * TemplateParser and its compilable form is wrapped in an append call, and the body ends by
 * returning the builder's string. Builds import sets for the action compiler as well, from a fixed
 * list of packages plus "pkg.*" clauses taken from a metamodel's types. These clauses are cached
 * per MetamodelDefinition in static maps. The delimiters are static too, so setTemplateDelimiters
 * affects every later compilation.
 */
package com.mia.studio.generation.compilation.internal.exported;

import com.mia.metamodel.MetamodelDefinition;
import com.mia.studio.kernel.compiler.CompileException;
import com.mia.studio.kernel.compiler.IActionCompiler;
import com.mia.studio.kernel.compiler.ImportSet;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;

import scriptor.generic.io.template.ParseException;
import scriptor.generic.io.template.TemplateParser;
import scriptor.generic.kernel.template.TemplateCompilationInfo;

public final class CompilationHelper
{
    /**
     * Variable name used for the internal builder (class <code>java.lang.StringBuilder</code>).
     */
    private final static String                           BUFFER_VARIABLE = "_template_buffer"; //$NON-NLS-1$

    /**
     * the string used as template start delimiter separator.
     */
    private static String                                 startSeparator  = "[["; //$NON-NLS-1$

    /**
     * the string used as template end delimiter separator.
     */
    private static String                                 endSeparator    = "]]"; //$NON-NLS-1$

    /**
     * Cache of sorted "pkg.*" clauses per metamodel, filled on the first getImportClauses call for
     * that metamodel.
     */
    private static Map<MetamodelDefinition, Set<String>>  metamodelImportClausesMap = new HashMap<MetamodelDefinition, Set<String>>();

    private static Map<MetamodelDefinition, Map<String, Set<String>>>  metamodelImportClausesGroupedByMetaMap =
        new HashMap<MetamodelDefinition, Map<String, Set<String>>>();

    private CompilationHelper () {}

    /**
     * Worked example with the default delimiters: for "a[[x]]b", actionIndex is 1 and the end
     * search from 3 finds 4, so call is "x". "a" is encoded as literal text, then
     * "_template_buffer.append(" plus the parsed form of x plus ");" is written. Index moves to 6
     * and "b" is encoded at the end. A ParseException from the parser is rethrown as
     * CompileException with the same message.
     */
    public static String getTemplateCompilableBody (TemplateCompilationInfo info, String body)
        throws CompileException
    {
        try
        {
            @SuppressWarnings ( "rawtypes" )
            final Class bufferClass = StringBuilder.class;

            // Holds the generated source; 8192 is only its starting capacity. The code being
            // generated declares its own StringBuilder.
            final StringBuffer buffer = new StringBuffer ( 8192 ); // NOPMD

            buffer.append(MessageFormat.format("final {0} {1} = new {0}(); // NOPMD\n" // $NON-NLS-1$
                                             , bufferClass.getName() // $NON-NLS-1$
                                             , CompilationHelper.BUFFER_VARIABLE // $NON-NLS-1$
                                              ) // $NON-NLS-1$
                                ); // $NON-NLS-1$

            int index = 0;
            // this will tokenize the result and get every action of the generated
            // text !
            int actionIndex;
            while ((actionIndex = body.indexOf(CompilationHelper.startSeparator, index)) >= 0)
            {
                // The search starts after the start delimiter, so a start delimiter that also
                // matches the end delimiter is not taken as its own end.
                int actionStopIndex = body.indexOf(CompilationHelper.endSeparator, actionIndex + CompilationHelper.startSeparator.length());

                // A missing end delimiter counts as unclosed. The unclosed
                // directive and the rest of the body are then appended as literal text below.
                if (actionStopIndex <= actionIndex)
                {
                    break;    // Not a valid closing tag ignoring modifications from index
                }

                String call = body.substring(actionIndex + CompilationHelper.startSeparator.length(), actionStopIndex);

                if (actionIndex > index)
                {
                    // There was a bit of text before this action ...
                    CompilationHelper.encodeBuffer(body.substring(index, actionIndex), buffer);
                }

                /*
                 * We build here a valid java code for the parsed action -----
                 */

                // end of previous call and line break
                buffer.append('\n');

                buffer.append ( CompilationHelper.BUFFER_VARIABLE );
                buffer.append ( ".append(" );
                // The parser gets the whole body and the directive text, and it writes the
                // expression that becomes the append argument.
                TemplateParser.parse ( body, call ).appendCompilableBody ( info, buffer );
                buffer.append ( ");" );

                // Moves past the start delimiter, the directive and the end delimiter, so the next
                // search and any literal text begin right after "]]".
                index = actionIndex + CompilationHelper.startSeparator.length ()
                      + call.length () + CompilationHelper.endSeparator.length ();
            }

            // Text after the last closed directive, or everything from an unclosed one, is emitted
            // as literal appends.
            if(index < body.length ())
            {
                // There is still some text to append at the end...
                CompilationHelper.encodeBuffer(body.substring(index), buffer);
            }

            buffer.append(MessageFormat.format("\nreturn {0}.toString();", CompilationHelper.BUFFER_VARIABLE)); //$NON-NLS-1$

            return buffer.toString ();
        }
        catch (ParseException e)
        {
            throw new CompileException(e.getMessage());
        }
    }

    /**
     * Action sources need no rewriting and are returned as given.
     */
    public static String getActionCompilableBody(String source)
    {
        return source;
    }

    /**
     * Each run of characters between newlines becomes one append("...") with quotes and
     * backslashes escaped, and each newline becomes append('\n'). appendDeclared records whether a
     * string literal is still open. For example, a"b then a newline then c gives append("a\"b");
     * then append('\n'); then append("c");.
     */
    protected static void encodeBuffer(String text, StringBuffer buffer)
    {
        boolean appendDeclared = false;

        for(int i = 0, len = text.length(); i < len; i++)
        {
            final char c = text.charAt(i);

            switch(c)
            {
                // Carriage returns are dropped, so a CRLF pair produces a single '\n' append.
                case '\r':break;
                case '\n':
                {
                    if(appendDeclared)
                    {
                        buffer.append("\");\n"); //$NON-NLS-1$
                    }

                    buffer.append(CompilationHelper.BUFFER_VARIABLE);
                    buffer.append(".append('"); //$NON-NLS-1$
                    buffer.append("\\n');\n"); //$NON-NLS-1$

                    appendDeclared = false;

                    break;
                }
                default:
                {
                    if(!appendDeclared)
                    {
                        appendDeclared = true;

                        buffer.append(CompilationHelper.BUFFER_VARIABLE + ".append(\""); //$NON-NLS-1$
                    }

                    if(c == '"')
                    {
                        buffer.append("\\\""); //$NON-NLS-1$
                    }
                    else if(c == '\\')
                    {
                        buffer.append("\\\\"); //$NON-NLS-1$
                    }
                    else
                    {
                        buffer.append(c);
                    }
                }
            }
        }

        if(appendDeclared)
        {
            buffer.append("\");"); //$NON-NLS-1$
        }
    }

    /**
     * @return the end delimiter of the template directives
     */
    public static String getEndDelimiter()
    {
        return CompilationHelper.endSeparator;
    }

    /**
     * @return the start delimiter of the template directives
     */
    public static String getStartDelimiter()
    {
        return CompilationHelper.startSeparator;
    }

    /**
     * A null or empty argument leaves that delimiter as it is, so one side can be changed alone.
     * The new values are static and apply to all later template compilations.
     */
    public static void setTemplateDelimiters(String aStartSeparator, String anEndSeparator)
    {
        if(aStartSeparator != null && aStartSeparator.length() > 0)
        {
            CompilationHelper.startSeparator = aStartSeparator;
        }

        if(anEndSeparator != null && anEndSeparator.length() > 0)
        {
            CompilationHelper.endSeparator = anEndSeparator;
        }
    }

    /**
     * Collects the instance class package of every meta object and enumeration as a sorted "pkg.*"
     * clause. Types with no instance class or package are skipped, and the result is computed once
     * per metamodel and then served from the cache.
     */
    private static Set<String> getImportClauses(MetamodelDefinition metaModel)
    {
        if ( CompilationHelper.getMetamodelImportClausesMap ().get ( metaModel ) == null )
        {
            SortedSet<String> imports = new TreeSet<String>();

            for (EClass meta : metaModel.getAllMetaObjects())
            {
                if (meta.getInstanceClass() != null && meta.getInstanceClass().getPackage() != null)
                {
                    imports.add(meta.getInstanceClass().getPackage().getName() + ".*"); //$NON-NLS-1$
                }
            }

            for(EEnum meta : metaModel.getEnumerations())
            {
                if(meta.getInstanceClass() != null && meta.getInstanceClass().getPackage() != null)
                {
                    imports.add(meta.getInstanceClass().getPackage().getName() + ".*"); //$NON-NLS-1$
                }
            }

            CompilationHelper.getMetamodelImportClausesMap ().put ( metaModel, imports );
        }

        return CompilationHelper.getMetamodelImportClausesMap ().get ( metaModel );
    }

    /**
     * Maps each "pkg.*" clause to the unambiguous names of the meta objects in that package,
     * cached per metamodel. Enumerations are not included. Types with no instance class or no
     * package are skipped.
     */
    public static Map <String, Set<String>> getImportClausesByMetaobjectName (MetamodelDefinition metaModel)
    {
        if ( metamodelImportClausesGroupedByMetaMap.get ( metaModel ) == null )
        {
            Map <String, Set<String>> importClauses = new HashMap<String, Set<String>>();
            for (EClass meta : metaModel.getAllMetaObjects())
            {
                if (meta.getInstanceClass() == null || meta.getInstanceClass().getPackage() == null)
                {
                    continue;
                }
                String packageImportClause = meta.getInstanceClass().getPackage().getName () + ".*";
                Set <String> relatedMetaObjects = importClauses.get ( packageImportClause );
                if ( relatedMetaObjects == null )
                {
                    relatedMetaObjects = new HashSet<String> ();
                    importClauses.put ( packageImportClause, relatedMetaObjects );
                }
                // Using a set means two meta objects with the same unambiguous name in one package
                // are listed once.
                relatedMetaObjects.add ( metaModel.getUnambiguousName ( meta ) );
            }
            metamodelImportClausesGroupedByMetaMap.put ( metaModel, importClauses );
        }

        return metamodelImportClausesGroupedByMetaMap.get ( metaModel );
    }

    /**
     * Merges the fixed default packages with the metamodel's cached clauses in a TreeSet, so the
     * list is sorted and has no repeats, then asks the action compiler for a new ImportSet.
     */
    public static ImportSet getDefaultImportSet(MetamodelDefinition metamodel)
    {
        SortedSet<String> defaultImportPackages = new TreeSet<String>();

        getDefaultImports(defaultImportPackages);

        defaultImportPackages.addAll(getImportClauses(metamodel));

        return IActionCompiler.INSTANCE.newImport(defaultImportPackages);
    }

    /**
     * Same as the metamodel variant but takes clauses computed beforehand; passing null gives the
     * default packages only.
     */
    public static ImportSet getDefaultImportSet(Set<String> metamodelImportClauses)
    {
        SortedSet<String> defaultImportPackages = new TreeSet<String>();

        getDefaultImports(defaultImportPackages);

        if(metamodelImportClauses != null)
        {
            defaultImportPackages.addAll(metamodelImportClauses);
        }

        return IActionCompiler.INSTANCE.newImport(defaultImportPackages);
    }

    /**
     * Adds the fixed packages every generated body may use without imports of its own.
     */
    private static void getDefaultImports(SortedSet<String> defaultImportPackages)
    {
        defaultImportPackages.add("java.util.*");
        defaultImportPackages.add("java.util.*");
        defaultImportPackages.add("com.mia.openapi.*");
        defaultImportPackages.add("com.mia.metamodel.*");
        defaultImportPackages.add("com.mia.resource.*");
        defaultImportPackages.add("org.eclipse.emf.ecore.*");
        defaultImportPackages.add("org.eclipse.emf.common.util.*");
        defaultImportPackages.add("org.eclipse.emf.ecore.util.*");
        defaultImportPackages.add("java.io.*");
    }

    /**
     * @return the metamodelImportClausesMap
     */
    public static Map<MetamodelDefinition, Set<String>> getMetamodelImportClausesMap ()
    {
        // Returns the live cache, so a caller that changes it changes what getImportClauses
        // returns later.
        return metamodelImportClausesMap;
    }
}
