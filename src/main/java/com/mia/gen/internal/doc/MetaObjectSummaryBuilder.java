/*
 * Writes the HTML summary page for one meta-object type within a package: a heading, the list of
 * supertypes, then overview tables and detail sections for the type's scenarios, file templates,
 * text templates, macros and services. performBuild writes the page from top to bottom: all five
 * overview tables first, then all five detail sections in the same order, then the footer. The
 * package and type given to the constructor are kept in fields and combined with Util calls to
 * fetch each list and to compute every link's href. Scenarios have their own overview and detail
 * methods, while the other four lists are handled as MOFAction entries. Detail entries can include
 * the action's source, which buildSource renders.
 */
package com.mia.gen.internal.doc;

import com.mia.gen.doc.DocumentationException;
import com.mia.gen.doc.DocumentationPreferences;
import com.mia.resource.MiaEcoreUtil;

import java.util.Iterator;
import java.util.List;

import scriptor.generic.kernel.FileTemplateCall;
import scriptor.generic.kernel.GenerationStepCall;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.Macro;
import scriptor.generic.kernel.MacroCondition;
import scriptor.generic.kernel.MacroPostaction;
import scriptor.generic.kernel.MacroPreAction;
import scriptor.generic.kernel.MacroService;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.Package;
import scriptor.generic.kernel.Scenario;
import scriptor.generic.kernel.ScenarioCall;
import scriptor.generic.kernel.Template;

/**
 * MetaObjectSummaryBuilder.
 *
 */
class MetaObjectSummaryBuilder extends SummaryBuilder {

  /** The package. */
  private Package _package;
  
  /** The meta object. */
  private MetaObjectFacade type;
  
  /**
   * Instantiates a new meta object summary builder.
   *
   * @param preferences the preferences
   * @param _package the _package
   * @param type the type
   *
   * @throws DocumentationException the documentation exception
   */
  public MetaObjectSummaryBuilder(DocumentationPreferences preferences, Package _package,
      MetaObjectFacade type) throws DocumentationException {
    // The page's own reference comes from Util.getSummaryRef(package, type), the same call used
    // below for supertype links, so a supertype link uses the same kind of reference this
    // constructor gives a type's page.
    super(preferences, com.mia.gen.internal.doc.Util.getSummaryRef(_package, type));
    this._package = _package;
    this.type = type;
  }

  void performBuild() throws DocumentationException {
    printHeader("Type " + MiaEcoreUtil.getQualifiedName(type.getMetaObject()));
    println("<h2>");
    printIcon("package");
    println("  <font size='-1'>" + _package.getName() + "</font><br>");
    println("  Type " + MiaEcoreUtil.getQualifiedName(type.getMetaObject()));
    println("</h2>");
    
    // The extends line is written only when Util reports at least one inherited meta-object; with
    // none, the page goes straight from the heading to the tables.
    List inherits = com.mia.gen.internal.doc.Util.getInheritsMetaObjects(_package, type);
    if (! inherits.isEmpty() ) {
      println("<font size='-1'>extends </font>");
      for (Iterator i = inherits.iterator(); i.hasNext();) {
        MetaObjectFacade superType = (MetaObjectFacade) i.next();
        printAHref(MiaEcoreUtil.getQualifiedName(superType.getMetaObject()), 
            com.mia.gen.internal.doc.Util.getSummaryRef(_package, superType));
        // A separator follows every supertype except the last, so supertypes A, B and C print as
        // "A, B, C".
        if (i.hasNext())
          print(", ");
      }
      println("<br>&nbsp;<br>");
    }
    
    // Each Util getter is called here for the overview tables and called again for the detail
    // sections below, so the two passes work from separately fetched lists.
    buildScenarioOverview("Scenarios", com.mia.gen.internal.doc.Util.getScenarios(_package, type));
    buildScriptsOverview("File Templates", com.mia.gen.internal.doc.Util.getFileTemplates(_package, type));
    buildScriptsOverview("Text Templates", com.mia.gen.internal.doc.Util.getTextTemplates(_package, type));
    buildScriptsOverview("Macros", com.mia.gen.internal.doc.Util.getMacros(_package, type));
    buildScriptsOverview("Services", com.mia.gen.internal.doc.Util.getServices(_package, type));

    // Detail sections come after all overview tables, in the same category order.
    buildScenarioDetails("Scenarios", com.mia.gen.internal.doc.Util.getScenarios(_package, type));
    buildScriptsDetails("File Templates", com.mia.gen.internal.doc.Util.getFileTemplates(_package, type));
    buildScriptsDetails("Text Templates", com.mia.gen.internal.doc.Util.getTextTemplates(_package, type));
    buildScriptsDetails("Macros", com.mia.gen.internal.doc.Util.getMacros(_package, type));
    buildScriptsDetails("Services", com.mia.gen.internal.doc.Util.getServices(_package, type));
    
    printFooter();
  }
  
  /**
   * Builds the scenario overview.
   *
   * @param title the title
   * @param scenarios the scenarios
   *
   * @throws DocumentationException the documentation exception
   */
  private void buildScenarioOverview(String title, List<Scenario> scenarios)  throws DocumentationException {
    // An empty scenario list writes nothing, not even the titled table.
    if ( scenarios.isEmpty() ) return;

    println("<table border='1' width='100%' cellpadding='3' cellspacing='0'>");
    println("  <tr bgcolor='#CCCCFF' class='TableHeadingColor'><td colspan='2'><font size='+'><b>" + title + "</b></font></td></tr>");

    for (Scenario scenario : scenarios) {
      println("  <tr bgcolor='white' class='TableRowColor'>");
      print  ("    <td><code>");
      printIcon(com.mia.gen.internal.doc.Util.getIconRef(scenario));
      print  (" <b>");
      // Each scenario name links to the reference Util builds from this page's package, this
      // page's type and the scenario.
      printAHref(scenario.getName(), com.mia.gen.internal.doc.Util.getSummaryRef(_package, type, scenario));
      print  ("</b>");
      String documentation = scenario.getDocumentation();
      // Documentation is indented by a nested borderless table whose first cell holds eight
      // non-breaking spaces; when the text is empty, the row holds only the icon and the link.
      if (documentation.length() > 0) {
        println("<br>");
        println("<table border='0'><tr><td>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</td><td>" + documentation + "</td></tr></table>");
      }
      println("</td></tr>");
    }
    
    println("  </tr>");
    println("</table>");
    println("<br>");
  }

  /**
   * Builds the scripts overview.
   *
   * @param title the title
   * @param scripts the scripts
   *
   * @throws DocumentationException the documentation exception
   */
  private void buildScriptsOverview(String title, List scripts)  throws DocumentationException {
    // The table is written only if at least one entry is a MOFAction that is not a MacroPreAction,
    // MacroPostaction or MacroCondition; for example, a list holding only a MacroCondition writes
    // nothing. Once that check passes, the loop below lists every entry, those three kinds
    // included.
    boolean hasMacros = false;
    for (Object o : scripts) {
      if (o instanceof MOFAction) {
        if (o instanceof MacroPreAction || o instanceof MacroPostaction || o instanceof MacroCondition) {} else {
          hasMacros = true;
          break;
        }        
      }
    }
    if ( !hasMacros ) {
      return;
    }
    
    println("<table border='1' width='100%' cellpadding='3' cellspacing='0'>");
    println("  <tr bgcolor='#CCCCFF' class='TableHeadingColor'><td colspan='2'><font size='+'><b>" + title + "</b></font></td></tr>");

    for (Iterator i = scripts.iterator(); i.hasNext();) {
      MOFAction action = (MOFAction) i.next();
      
      println("  <tr bgcolor='white' class='TableRowColor'>");
      // The return type sits in a narrow, right-aligned first column, so the names in the second
      // column line up.
      println("    <td align='right' valign='top' width='1%'><font size='-1'><code>&nbsp;" + action.getReturnType().getTypeName() + "</code></font></td>");
      print  ("    <td><code>");
      printIcon(com.mia.gen.internal.doc.Util.getIconRef(action));
      print  (" <b>");
      printAHref(action.getName(), com.mia.gen.internal.doc.Util.getSummaryRef(_package, type, action));
      print  ("</b>(");
      // Each parameter prints as its type then its name, with commas between them and none after
      // the last: parameters (String a, int b) give "String a, int b", and an action with no
      // parameters prints "()".
      ManageableAction.Parameter [] parameters = action.getParameters();
      for (int j = 0; j < parameters.length; j++) {
        print(parameters[j].getType().getTypeName() + " " + parameters[j].getName());
        if (j < parameters.length - 1)
          print(", ");
      }
      println(")</code>");
      
      String documentation = action.getDocumentation();
      if (documentation.length() > 0) {
        println("<br>");
        println("<table border='0'><tr><td>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</td><td>" + documentation + "</td></tr></table>");
      }
      println("</td></tr>");
    }
    
    println("  </tr>");
    println("</table>");
    println("<br>");
  }
  
  /**
   * Builds the scenario details.
   *
   * @param title the title
   * @param scenarios the scenarios
   *
   * @throws DocumentationException the documentation exception
   */
  private void buildScenarioDetails(String title, List<Scenario> scenarios) throws DocumentationException {
    // With no scenarios, the detail section is skipped entirely.
    if (scenarios.isEmpty()) return;
    
    for (Scenario scenario : scenarios) {
      // Each scenario's block starts with an anchor named after the scenario, followed by a table
      // of labelled rows: the service, one row per generation step, then precondition, preaction
      // and postaction rows when present.
      println("<a name='" + scenario.getName() + "'></a>");
      println("<h3>");
      printIcon(com.mia.gen.internal.doc.Util.getIconRef(scenario));
      print(" " + scenario.getName() + "</h3>");
      
      println("<table border=0  width='100%'>");
      print  ("<tr><td width='18%'>Service</td>");
      print  ("<td><table border='1' rules='none' width='100%' cellpadding='3' cellspacing='0'><tr " +
          "class='TableRowColor'><td bgcolor='#F4F4F6'>");
      printIcon("service");
      print(" ");
      MacroService service = scenario.getService();
      // With no service, the row is still written, with the service icon but no link.
      if (service != null) {
        printAHref(service.getName() + " -> " + MiaEcoreUtil.getQualifiedName(service.getReturnMeta().getMetaObject()), com.mia.gen.internal.doc.Util.getSummaryRef(service.getPackage(), service.getMetaObjectFacade(), service));
      }
      print("</td></tr></table></td></tr>");
      
      List<GenerationStepCall> calls = scenario.getGenerationSteps();
      for (GenerationStepCall call : calls) {
        // The package for the step's link comes from the called scenario or file template; for any
        // other kind of step, pkg stays null and the label cell is empty.
        Package pkg = null;
        String tdName = "";
        if (call instanceof ScenarioCall) {
          ScenarioCall scnCall = (ScenarioCall) call;
          pkg = scnCall.getCalledScenario().getPackage();
          tdName = "Scenario Call";
        }
        else if (call instanceof FileTemplateCall) {
          FileTemplateCall ftCall = (FileTemplateCall) call;
          pkg = ftCall.getCalledFileTemplate().getPackage();
          tdName = "FileTemplate Call";
        }
        println("<tr><td width='18%'>" + tdName + "</td>");
        println("<td><table border='1' rules='none' width='100%' cellpadding='3' cellspacing='0'><tr " +
            "class='TableRowColor'><td bgcolor='#F4F4F6'>");
        printIcon(call);
        // The link text is the step name followed by the unambiguous name of the type the step
        // applies to.
        printAHref("&nbsp;" + 
            call.getName() + " -> "+
            call.getApplicableType().getMetaObjectUnambiguousName(),
            com.mia.gen.internal.doc.Util.getSummaryRef(pkg, call.getApplicableType(), call));
        println("</td></tr></table></td></tr>");
      }
      
      // Each optional row is written only when the scenario's has-check passes, and the link
      // inside it also needs a non-null getter result; the condition is labelled with a fixed
      // Boolean result, and both actions with Void.
      if (scenario.hasPreCondition()) {
        print  ("<tr><td width='18%'>Precondition</td>");
        print  ("<td><table border='1' rules='none' width='100%' cellpadding='3' cellspacing='0'><tr " +
            "class='TableRowColor'><td bgcolor='#F4F4F6'>");
        printIcon(com.mia.gen.internal.doc.Util.getIconRef(scenario.getPreCondition()));
        print(" ");
        MacroCondition precondition = scenario.getPreCondition();
        if (precondition != null) {
          // These links use the scenario's own package and applicable type, not the page's
          // _package and type fields.
          printAHref(precondition.getName() + " -> " + "Boolean", com.mia.gen.internal.doc.Util.getSummaryRef(scenario.getPackage(),scenario.getApplicableType(), precondition));
        }
        print("</td></tr></table></td></tr>");
      }
 
      if (scenario.hasPreAction()) {
        print  ("<tr><td width='18%'>Preaction</td>");
        print  ("<td><table border='1' rules='none' width='100%' cellpadding='3' cellspacing='0'><tr " +
            "class='TableRowColor'><td bgcolor='#F4F4F6'>");
        printIcon(com.mia.gen.internal.doc.Util.getIconRef(scenario.getPreAction()));
        print(" ");
        MacroPreAction preaction = scenario.getPreAction();
        if (preaction != null) {
          printAHref(preaction.getName() + " -> " + "Void", com.mia.gen.internal.doc.Util.getSummaryRef(scenario.getPackage(), scenario.getApplicableType(), preaction));
        }
        print("</td></tr></table></td></tr>");
      }
 
      if (scenario.hasPostAction()) {
        print  ("<tr><td width='18%'>Postaction</td>");
        print  ("<td><table border='1' rules='none' width='100%' cellpadding='3' cellspacing='0'><tr " +
            "class='TableRowColor'><td bgcolor='#F4F4F6'>");
        printIcon(com.mia.gen.internal.doc.Util.getIconRef(scenario.getPostAction()));
        print(" ");
        MacroPostaction postaction = scenario.getPostAction();
        if (postaction != null) {
          printAHref(postaction.getName() + " -> " + "Void", com.mia.gen.internal.doc.Util.getSummaryRef(scenario.getPackage(), scenario.getApplicableType(), postaction));
        }
        print("</td></tr></table></td></tr>");
      }

      // The scenario's documentation follows its table, and a horizontal rule separates this
      // scenario from the next.
      println("</table>");
      String documentation = scenario.getDocumentation();
      if (documentation.length() > 0) {
        println("<br>");
        println("<table border='0'><tr><td>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</td><td>" + documentation + "</td></tr></table>");
      }
      println("<hr>");
    }
  }
  
  /**
   * Builds the scripts details.
   *
   * @param title the title
   * @param scripts the scripts
   *
   * @throws DocumentationException the documentation exception
   */
  private void buildScriptsDetails(String title, List scripts) throws DocumentationException {
    // An empty list writes nothing.
    if ( scripts.isEmpty() ) return;
    
    for (Iterator i = scripts.iterator(); i.hasNext();) {
      MOFAction action = (MOFAction) i.next();
      
      // The anchor name comes from Util.getSignatureRef(action), not from the plain name shown in
      // the h3 heading.
      println("<a name='" + com.mia.gen.internal.doc.Util.getSignatureRef(action) + "'></a>");
      println("<h3>" + action.getName() + "</h3>");
      
      println("<code>");
      printIcon(com.mia.gen.internal.doc.Util.getIconRef(action));
      // The signature follows the overview format: return type, bold name, then the parameter list
      // joined with commas.
      println(" " + action.getReturnType().getTypeName() + " <b>" + action.getName() + "</b>(");
      ManageableAction.Parameter [] parameters = action.getParameters();
      for (int j = 0; j < parameters.length; j++) {
        print(parameters[j].getType().getTypeName() + " " + parameters[j].getName());
        if (j < parameters.length - 1)
          print(", ");
      }
      println(")");
      println("</code>");
      
      String documentation = action.getDocumentation();
      if (documentation.length() > 0) {
        println("<br>");
        println("<table border='0'><tr><td>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</td><td>" + documentation + "</td></tr></table>");
      }
      
      // Source is added only when the preferences enable source export.
      if (getPreferences().isExportSources() ) {
        println("<br>");
        buildSource(action);
      }
      
      println("<hr>");
    }
  }
  
  /**
   * Builds the source.
   *
   * @param action the action
   *
   * @throws DocumentationException the documentation exception
   */
  private void buildSource(MOFAction action) throws DocumentationException {
    // The source is placed in an indented pre block, so its whitespace and line breaks are kept.
    print("<table border='0' cellpadding='0'><tr><td>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</td><td bgcolor='#F4F4F6'><pre><code>");
    // Templates get highlighting of the text between script separators; any other action is cast
    // to Macro and printed without highlighting.
    if (action instanceof Template) {
      buildScript((Template) action);
    }
    else {
      buildMacro((Macro) action);
    }
    println("</code></pre></td></tr></table>");
  }
  
  /**
   * Builds the script, highlighting the calls enclosed in the script separators.
   *
   * @param action the action
   *
   * @throws DocumentationException the documentation exception
   */
  private void buildScript(Template action) throws DocumentationException {
    // Both separators come from the template's manager, so highlighting follows whatever
    // delimiters that manager defines.
    String startSeparator = action.getManager().getScriptStartSeparator();
    String endSeparator = action.getManager().getScriptEndSeparator();
    
    String body = action.getSource();
    int index = 0;
    int actionIndex;
    // Each pass finds the next start separator, prints the plain text before it through
    // printCData, then prints the separators in green with the enclosed call text between them.
    // With separators "[" and "]" and body "a[x]b", the start is found at 1 and the end at 3,
    // callName is "x", "a" is printed, then the green "[x]", and index moves to 1+1+1+1 = 4.
    while ((actionIndex = body.indexOf(startSeparator, index)) >= 0) {
      String callName = body.substring(actionIndex + startSeparator.length(), 
          body.indexOf(endSeparator, actionIndex + startSeparator.length()));
      printCData(body.substring(index, actionIndex));
      print("<font color='#099509'>" + startSeparator);
      printCData(callName);
      print(endSeparator + "</font>");
      // index moves past the whole separated call, so the next search starts after the end
      // separator.
      index = actionIndex + startSeparator.length() + callName.length() + endSeparator.length();
    }
    // Text after the last call is printed here: in the example, "b", taken from index 4.
    if (index < body.length())
      printCData(body.substring(index));
  }
  
  /**
   * Builds the macro.
   *
   * @param action the action
   *
   * @throws DocumentationException the documentation exception
   */
  private void buildMacro(Macro action) throws DocumentationException {
    // Macro source is printed without highlighting.
    printCData(action.getSource());
  }
  
}
