/*
 * Reads and writes application settings through three property sets held by the inherited base:
 * user properties, environment properties and command-line properties. Each getter passes a fixed
 * key and a default to an inherited reader for booleans, strings, lists or encoded text, and the
 * matching setter writes the same key back, so a getter and its setter must use the same key and
 * the same set. A few values are derived rather than stored directly: colors travel as
 * space-separated red, green and blue text, several paths fall back to other settings, and
 * transformation parameters live under a shared key prefix. Construction registers a table that
 * maps older key names to the current ones. Some setters also push the new value into every open
 * project or into the global context.
 */
package scriptor.generic;

import com.mia.core.util.XMLEncoder;
import com.mia.gen.modules.Module;
import com.mia.metamodel.MetamodelDefinition;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import scriptor.generic.kernel.Project;

/**
 * Accessors for the properties handled by this application. Values are read
 * from and written to the user, environment and command line properties.
 */
public abstract class ScriptorProperties extends ScriptorAbstractProperties {

  /**
   * Public so other classes can name this key directly. The value is stored as three integers
   * separated by single spaces, which the traces color getter parses and the matching setter
   * writes.
   */
  public static final String MIA_TRACES_GENERATED_TEXT_COLOR = "mia.traces.generated.color";

  private static final String MIA_TRACES_COLORATION = "mia.traces.coloration";

  /**
   * Key whose stored text, when it is non-empty, makes isLockedOnProject report true.
   */
  private static final String MIA_LICENSE_LOCKEDONPROJECT = "mia.lockedOnProject";

  private static final String MIA_BROWSER_SHOWALLCHILDREN = "mia.browser.showAllChildren";

  private static final String MIA_BROWSER_SHOWALLLINKS = "mia.browser.showAllLinks";

  private static final String MIA_BROWSER_SHOWALLPARENTS = "mia.browser.showAllParents";

  private static final String MIA_BROWSER_SHOWEMPTYLINKS = "mia.browser.showEmptyLinks";

  private static final String MIA_BROWSER_SHOWEMPTYMETAS = "mia.browser.showEmptyMetas";

  private static final String MIA_BROWSER_SHOWINSTANCESMETA = "mia.browser.showInstancesMeta";

  private static final String MIA_BROWSER_SHOWTRANSIENTLINKS = "mia.browser.showTransientLinks";

  private static final String MIA_BROWSER_SORTINSTANCES = "mia.browser.sortInstances";

  private static final String MIA_BROWSER_SHOWMETAMODELPACKAGES = "mia.browser.showMetaModelPackages";

  private static final String MIA_BROWSER_SHOWMODELPACKAGES = "mia.browser.showModelPackages";

  private static final String MIA_BROWSER_SHOWDERIVEDLINKS = "mia.browser.showDerivedLinks";

  private static final String MIA_BUILDRESULTS_SORT = "mia.buildResults.sort";

  private static final String MIA_BUILDRESULTS_GROUP = "mia.buildResults.group";

  private static final String MIA_BUILDRESULTS_GROUPBYEXTENSION = "mia.buildResults.groupByExtension";

  private static final String MIA_BUILDRESULTS_FAILEDPRECONDITIONS = "mia.buildResults.failedPreconditions";

  /**
   * The constant's spelling differs from its key text. Stored values are found only by the exact
   * key text, so renaming the constant is harmless but editing the string is not.
   */
  private static final String MIA_BUILDRESULTS_SHOWNUMBEROFDIFFENCES = "mia.buildResults.showNumberOfDifferences";

  private static final String MIA_BUILDRESULTS_VIEWKIND = "mia.buildResults.viewKind";

  private static final String MIA_DISTRIBUTION_COMMUNITY_ENABLE = "mia.distribution.community.enable";

  private static final String MIA_GENERATIONUNIT_VIEW = "mia.generationunit.view";

  private static final String MIA_GENERATIONUNIT_NAME = "mia.generationunit.name";

  private static final String MIA_GENERATIONUNIT_SORTBYNAME = "mia.generationunit.sortByName";

  private static final String MIA_GENERATIONUNIT_SORTBYEXT = "mia.generationunit.sortByExt";

  private static final String MIA_GENERATIONUNIT_FAILEDPRECONDITION = "mia.generationunit.failedPreconditions";

  private static final String MIA_FIND_ATTRIBUTESRESTRICTION = "mia.find.attributesRestriction";

  private static final String MIA_FIND_DATEBETWEEN = "mia.find.dateBetween";

  private static final String MIA_FIND_DATEDAY = "mia.find.dateDay";

  private static final String MIA_FIND_DATEDAYAMOUNT = "mia.find.dateDayAmount";

  private static final String MIA_FIND_DATELOWER = "mia.find.dateLower";

  private static final String MIA_FIND_DATEMONTH = "mia.find.dateMonth";

  private static final String MIA_FIND_DATEMONTHAMOUNT = "mia.find.dateMonthAmount";

  private static final String MIA_FIND_DATERESTRICTION = "mia.find.dateRestriction";

  private static final String MIA_FIND_DATETYPE = "mia.find.dateType";

  private static final String MIA_FIND_DATEUPPER = "mia.find.dateUpper";

  private static final String MIA_FIND_WILDCHARS = "mia.find.wildChars";

  private static final String MIA_FIND_GLOBAL = "mia.find.global";

  private static final String MIA_FIND_INDOCUMENTATION = "mia.find.inDocumentation";

  private static final String MIA_FIND_INFILETEMPLATES = "mia.find.inFileTemplates";

  private static final String MIA_FIND_INMACROS = "mia.find.inMacros";

  private static final String MIA_FIND_INSELECTEDCATEGORIESONLY = "mia.find.inSelectedCategoriesOnly";

  private static final String MIA_FIND_INSELECTEDMETAONLY = "mia.find.inSelectedMetaOnly";

  private static final String MIA_FIND_INSELECTEDPACKAGESONLY = "mia.find.inSelectedPackagesOnly";

  private static final String MIA_FIND_INSERVICES = "mia.find.inServices";

  private static final String MIA_FIND_INSOURCE = "mia.find.inSource";

  private static final String MIA_FIND_INSCENARIOS = "mia.find.inScenarios";

  private static final String MIA_FIND_INTEXTTEMPLATES = "mia.find.inTextTemplates";

  private static final String MIA_FIND_MATCHCASE = "mia.find.matchCase";

  private static final String MIA_FIND_MATCHCASENAME = "mia.find.matchCaseName";

  private static final String MIA_FIND_OBJECTRESTRICTION = "mia.find.objectRestriction";

  private static final String MIA_FIND_REPLACETEXT = "mia.find.replaceText";

  private static final String MIA_FIND_SCRIPTTEXT = "mia.find.scriptText";

  private static final String MIA_FIND_SCRIPTNAME = "mia.find.scriptName";

  private static final String MIA_FIND_SINGLEEVALUATION = "mia.find.singleEvaluation";

  private static final String MIA_FIND_TEXT = "mia.find.text";

  private static final String MIA_FIND_TYPERESTRICTION = "mia.find.typeRestriction";

  private static final String MIA_FIND_UP = "mia.find.up";

  private static final String MIA_FIND_WHOLEWORD = "mia.find.wholeWord";

  private static final String MIA_FIND_WRAPSEARCHES = "mia.find.wrapSearches";

  private static final String MIA_GARBAGECOLLECTOR = "mia.garbageCollector";

  private static final String MIA_GENERAL_HTMLVIEWER = "mia.general.htmlViewer";

  private static final String MIA_GENERAL_TEXTEDITOR = "mia.general.textEditor";

  private static final String MIA_GENERAL_USEDEFAULTEDITOR = "mia.general.useDefaultEditor";

  private static final String MIA_GENERATION_STOREUSERCODE = "mia.generation.storeUserCode";

  /**
   * The key text is shorter than the constant name. Values already stored are looked up by this
   * exact string.
   */
  private static final String MIA_GENERATION_WATCHDELETEDTAGS = "mia.generation.watchtags";

  /**
   * Its key text is also the target of the legacy name scriptor.generation.clearContext in
   * initializeRenamedProperties, so both names lead to the before-generation flag.
   */
  private static final String MIA_GENERATION_CLEARCONTEXTBEFORE = "mia.generation.clearContext";

  private static final String MIA_GENERATION_CLEARCONTEXTAFTER = "mia.generation.clearContextAfter";

  /**
   * There are six reload keys: model and project each have a before-each, an if-modified and an
   * on-demand variant. The getters default the two if-modified flags to true and the other four to
   * false. Nothing in this class keeps the three variants of one kind mutually exclusive.
   */
  private static final String MIA_GENERATION_RELOAD_MODEL_BEFORE = "mia.generation.reloadModelBeforeEachGeneration";

  private static final String MIA_GENERATION_RELOAD_MODEL_BEFORE_IFMODIFIED = "mia.generation.reloadModelBeforeIfModified";

  private static final String MIA_GENERATION_RELOAD_MODEL_ONDEMAND = "mia.generation.reloadModelOnlyOnUserDemand";

  private static final String MIA_GENERATION_RELOAD_PROJECT_BEFORE = "mia.generation.reloadProjectBeforeEachGeneration";

  private static final String MIA_GENERATION_RELOAD_PROJECT_BEFORE_IFMODIFIED = "mia.generation.reloadProjectBeforeIfModified";

  private static final String MIA_GENERATION_RELOAD_PROJECT_ONDEMAND = "mia.generation.reloadProjectOnlyOnUserDemand";

  /**
   * Protected, unlike the keys around it, so subclasses can read or write the generation directory
   * key themselves.
   */
  protected static final String MIA_GENERATION_DIRECTORY = "mia.generation.directory";

  /**
   * When nothing is stored, this directory defaults to the same path as the generation directory,
   * and getFindHandCodedFragmentsInGenerationDirectory relies on that.
   */
  private static final String MIA_HANDCODEDFRAGMENTS_DIRECTORY = "mia.generation.handCodedFragments.directory";

  private static final String MIA_GENERATION_GENERATEALLBEFOREWRITING = "mia.generation.generateAllBeforeWriting";

  /**
   * Holds the textual name of a SystemLineSeparator value, not the separator characters.
   * getGenerationLineSeparator converts it back.
   */
  private static final String MIA_GENERATION_LINESEPARATORKIND = "mia.generation.lineSeparatorKind";

  private static final String MIA_GENERATION_ONSCREEN = "mia.generation.onScreen";

  private static final String MIA_GENERATION_OVERWRITEFILESWHENMODIFIED = "mia.generation.overwriteFilesWhenModified";

  private static final String MIA_GENERATION_RELOADMODELAFTER = "mia.generation.reloadModelAfter";

  private static final String MIA_GENERATION_SHOWWHITESPACES = "mia.generation.showWhitespaces";

  private static final String MIA_GENERATION_SHOWSYNTAXHIGHLIGHT = "mia.generation.showSyntaxHighlight";

  /**
   * The tags history, tags report and metrics report keys fall back to default files supplied by
   * getDirectories() when nothing is stored.
   */
  private static final String MIA_GENERATION_TAGSHISTORYFILE = "mia.generation.tagsHistoryFile";

  private static final String MIA_GENERATION_TAGSREPORTFILE = "mia.generation.tagsReportFile";

  private static final String MIA_GENERATION_METRICSREPORTFILE = "mia.generation.metricsReportFile";

  private static final String MIA_GENERATION_UNITMETAOBJECT = "mia.generation.unitMetaObject";

  private static final String MIA_GENERATION_USESINGLEEVALUATION = "mia.generation.useSingleEvaluation";

  private static final String MIA_GENERATION_SCENARIOAPPLIEDONSUBTYPES = "mia.generation.isScenarioAppliedOnSubtypesElements";

  private static final String MIA_GENERATION_EMPTYGENERATIONDIR = "mia.generation.emptyGenerationDirectory";

  /**
   * Stored in the environment set, not the user set, by both getImportFormat and setImportFormat.
   */
  private static final String MIA_IMPORT_MODEL_FORMAT = "mia.import.model.format";

  private static final String MIA_KIND_PROJECTUNIT = "mia.kind.projectUnit";

  private static final String MIA_KIND_SCENARIOELEMENT = "mia.kind.scenarioElement";

  private static final String MIA_PROFILE_MASKMETAOBJECTSWITHOUTPROFILE = "mia.profile.maskMetaObjectsWithoutProfile";

  private static final String MIA_PROJECT_DIRECTORY = "mia.project.directory";

  /* Name of the project deployed. */
  private static final String MIA_DEPLOYABLE_PROJECT_NAME = "mia.project.deploy.name";

  private static final String MIA_PROJECT_USERELATIVEFILES = "mia.project.useRelativeFiles";

  /**
   * The recent-file keys hold whole lists and are read and written only through the environment
   * list accessors.
   */
  private static final String MIA_RECENT_GENERATIONDIRECTORIES = "mia.recent.generationDirectories";

  private static final String MIA_RECENT_LAUNCHEDFILES = "mia.recent.launchedFiles";

  private static final String MIA_RECENT_LAUNCHERFILES = "mia.recent.launcherFiles";

  /**
   * This is a prefix only. The real key appends a dot and a metamodel name, so each metamodel gets
   * its own recent list, while the legacy mapping targets the bare prefix.
   */
  private static final String MIA_RECENT_MODELFILES = "mia.recent.modelFilesAndFormats";

  private static final String MIA_RECENT_PACKAGEFILES = "mia.recent.packageFiles";

  private static final String MIA_RECENT_PROFILEFILES = "mia.recent.profileFiles";

  private static final String MIA_RECENT_PROJECTFILES = "mia.recent.projectFiles";

  private static final String MIA_RECENT_SCENARIOFILES = "mia.recent.scenarioFiles";

  private static final String MIA_RECENT_REPORTFILES = "mia.recent.reportFiles";

  private static final String MIA_RECENT_PLUGINFILES = "mia.recent.pluginFiles";

  private static final String MIA_RECENT_VISIBLELAUNCHERFILES = "mia.recent.visibleLauncherFiles";

  /**
   * Most default-text values are passed through XMLEncoder before they are stored and are read
   * back with getEncodedPropertyValue. The filename text is the exception and is kept as plain
   * text.
   */
  private static final String MIA_SCRIPTS_DEFAULTTEXT_BEGINTAG = "mia.scripts.defaultText.beginTag";

  private static final String MIA_SCRIPTS_DEFAULTTEXT_ENDTAG = "mia.scripts.defaultText.endTag";

  private static final String MIA_SCRIPTS_DEFAULTTEXT_FILENAME = "mia.scripts.defaultText.filename";

  private static final String MIA_SCRIPTS_DEFAULTTEXT_MACRO = "mia.scripts.defaultText.macro";

  private static final String MIA_SCRIPTS_DEFAULTTEXT_MACROSERVICE = "mia.scripts.defaultText.macroService";

  private static final String MIA_SCRIPTS_DEFAULTTEXT_PRECONDITION = "mia.scripts.defaultText.precondition";

  private static final String MIA_SCRIPTS_DEFAULTTEXT_PREACTION = "mia.scripts.defaultText.preaction";

  private static final String MIA_SCRIPTS_DEFAULTTEXT_POSTACTION = "mia.scripts.defaultText.postaction";

  private static final String MIA_SCENARIO_DEFAULTTEXT_PREACTION = "mia.scenario.defaultText.preaction";

  private static final String MIA_SCENARIO_DEFAULTTEXT_POSTACTION = "mia.scenario.defaultText.postaction";

  private static final String MIA_SCRIPTS_DEFAULTTEXT_POSTWRITEACTION = "mia.scripts.defaultText.postWriteAction";

  private static final String MIA_SCRIPTS_DEFAULTTEXT_SCRIPT = "mia.scripts.defaultText.script";

  /**
   * Delimiter keys. Changing either one through its setter also updates the action manager of
   * every project the project manager holds.
   */
  private static final String MIA_SCRIPTS_DELIMITERS_END = "mia.scripts.delimiters.end";

  private static final String MIA_SCRIPTS_DELIMITERS_START = "mia.scripts.delimiters.start";

  private static final String MIA_SCRIPTS_MASKEMPTYMETAOBJECTS = "mia.scripts.maskEmptyMetaObjects";

  private static final String MIA_SCRIPTS_SHOWOVERRIDABLEACTIONSMETAOBJECTS = "mia.scripts.showOverridableActionsMetaObjects";

  private static final String MIA_SCRIPTS_METAOBJECTVIEWKIND = "mia.scripts.metaObjectViewKind";

  private static final String MIA_SCRIPTS_RESOLUTION = "mia.scripts.resolution";

  private static final String MIA_SCRIPTS_SHOWINHERITEDACTIONS = "mia.scripts.showInheritedActions";

  private static final String MIA_SCRIPTS_SHOWOVERRIDABLEACTIONS = "mia.scripts.showOverridableActions";

  private static final String MIA_SCRIPTS_SHOWWHITESPACES = "mia.scripts.showWhitespaces";

  private static final String MIA_SCRIPTS_SHOWNONGENERATIONSTEPS = "mia.scripts.showNonGenerationSteps";

  private static final String MIA_CATEGORIES_MASKEMPTYCATEGORIES = "mia.categories.maskEmptyCategories";

  /**
   * Environment key. When it is unset, getTraceDirectory falls back to the generation directory.
   */
  private static final String MIA_TRACE_DIRECTORY = "mia.trace.directory";

  /**
   * Public, and also named by its class-qualified form in the legacy map.
   */
  public static final String MIA_TRACE_GENERATETRACE = "mia.trace.generateTrace";

  private static final String MIA_TRACE_SAVETRACE = "mia.trace.saveTrace";

  private static final String MIA_TRACE_FILE = "mia.trace.file";

  /**
   * Reached only through the private analysis accessors, which the module switch methods call.
   */
  private static final String MIA_ANALYSIS_DONOTASKMEANYMORE = "mia.analysis.doNotAskMeAnymore";

  private static final String MIA_TRACE_USEBREAKPOINTS = "mia.trace.useBreakPoints";

  private static final String MIA_ANALYSIS_SHOWSTATISTICS = "mia.analysis.showStatistics";

  /**
   * Read and written only by private methods, so callers go through getUseModule and setUseModule
   * with Module.analysis.
   */
  private static final String MIA_ANALYSIS_USEMODULE = "mia.analysis.useModule";

  private static final String MIA_ANALYSIS_GENERATEMETRICS = "mia.analysis.generateMetrics";

  private static final String MIA_ANALYSIS_SAVEMETRICS = "mia.analysis.saveMetrics";

  /**
   * Environment key. When it is unset, getMetricsFile falls back to getMetricsReportFile, which
   * lives in the user set.
   */
  private static final String MIA_ANALYSIS_METRICSFILE = "mia.analysis.metricsFile";

  private static final String MIA_ANALYSIS_GENERATEDCODECOLOR = "mia.analysis.generatedCodeColor";

  private static final String MIA_ANALYSIS_MANUALCODECOLOR = "mia.analysis.manualCodeColor";

  private static final String MIA_ANALYSIS_TAGSCOLOR = "mia.analysis.tagsColor";

  /**
   * The four export keys below live in the command-line set, unlike almost every other flag in
   * this class.
   */
  private static final String MIA_ANALYSIS_EXPORTUSEDSCRIPTS = "mia.analysis.exportUsedScripts";

  private static final String MIA_ANALYSIS_EXPORTUSEDSCRIPTS_FILE = "mia.analysis.exportUsedScriptsFile";

  private static final String MIA_ANALYSIS_EXPORTUNUSEDSCRIPTS = "mia.analysis.exportUnusedScripts";

  private static final String MIA_ANALYSIS_EXPORTUNUSEDSCRIPTS_FILE = "mia.analysis.exportUnusedScriptsFile";

  private static final String MIA_TRANSFORMATION_DIRECTORY = "mia.transformation.directory";

  private static final String MIA_TRANSFORMATION_PROJECTDIRECTORY = "mia.transformation.projectDirectory";

  private static final String MIA_TRANSFORMATION_OUTPUTDIRECTORY = "mia.transformation.outputDirectory";

  /**
   * Prefix of per-project transformation keys of the form prefix.project.field, where the field is
   * format, model, writer, reader or project.
   */
  private static final String MIA_TRANSFORMATION_PARAMETERS = "mia.transformation.parameters";

  private static final String MIA_DOCUMENTATION_REFERENTIAL = "mia.documentation.referential";

  private static final String MIA_DOCUMENTATION_STUDIO = "mia.documentation.studio";

  /**
   * Public list key, read and written as a whole list through getMetamodelsExcluded and
   * setMetamodelsExcluded.
   */
  public static final String MIA_METAMODEL_EXCLUDED = "mia.metaModel.excluded";

  private static final String MIA_PLUGIN_DIRECTORY = "mia.plugin.directory";

  /**
   * The history limit is stored as text and parsed into an int on every read.
   */
  private static final String MIA_HISTORY_MAXNBSCRIPTS = "mia.history.maxnbscripts";

  private static final String MIA_LAST_TEMPORARY_LAUNCHER = "mia.lastTemporaryLauncher";

  private static final String MIA_PROJECTTREE_SHOWPRIVATESCENARIOS = "mia.projectTree.showPrivateScenarios";

  /**
   * Parses the stored color text by splitting on single spaces and turning the first three parts
   * into ints. With the default, "152 220 152" splits into three parts and gives Color(152, 220,
   * 152). Fewer than three parts throws ArrayIndexOutOfBoundsException, a non-numeric part throws
   * NumberFormatException, and a number outside 0 to 255 makes the Color constructor throw
   * IllegalArgumentException.
   */
  public Color getTracesGeneratedTextColor() {
    // defaults to green
    String colorIndexes = getPropertyValue(getUserProperties(), MIA_TRACES_GENERATED_TEXT_COLOR, "152 220 152");
    String[] indexes = colorIndexes.split(" ");
    // Parts after the third are ignored. A doubled space produces an empty part, and
    // Integer.valueOf rejects it.
    return new Color(Integer.valueOf(indexes[0]), Integer.valueOf(indexes[1]), Integer.valueOf(indexes[2]));
  }

  /**
   * Writes the format the getter parses: red, green and blue joined by single spaces, so
   * Color(152, 220, 152) becomes "152 220 152". Alpha is not written, so a translucent color reads
   * back as opaque.
   */
  public void setTracesGeneratedTextColor(final Color color) {
    setPropertyValue(getUserProperties(), MIA_TRACES_GENERATED_TEXT_COLOR,
        new StringBuilder(String.valueOf(color.getRed())).append(" ").append(color.getGreen()).append(" ")
            .append(color.getBlue()).toString());
  }

  public void setFindWildChars(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_FIND_WILDCHARS, value);
  }

  /**
   * Creates an instance of this class.
   */
  public ScriptorProperties(final Scriptor scriptor) {
    super(scriptor);
    // Registers the legacy key table as soon as the base constructor returns. Because this
    // overridable method is called from the constructor, an override in a subclass runs before
    // that subclass's own field initializers.
    this.initializeRenamedProperties();
  }

  /**
   * The default is encoded with encodeMIAAttribute, the same encoding setBeginTagText applies, so
   * a stored value and the default reach getEncodedPropertyValue in the same form.
   */
  public String getBeginTagText() {
    return getEncodedPropertyValue(getUserProperties(), MIA_SCRIPTS_DEFAULTTEXT_BEGINTAG, XMLEncoder
        .encodeMIAAttribute("// Start of user code"));
  }

  /**
   * Clearing before generation defaults to true and clearing after defaults to false. The two are
   * separate keys that can both be on.
   */
  public boolean getClearContextBeforeGenerating() {
    return getPropertyValue(getUserProperties(), MIA_GENERATION_CLEARCONTEXTBEFORE, true);
  }

  public boolean getClearContextAfterGenerating() {
    return getPropertyValue(getUserProperties(), MIA_GENERATION_CLEARCONTEXTAFTER, false);
  }

  /**
   * The reload getters below pair with the reload keys. Only the two if-modified variants default
   * to true.
   */
  public boolean getReloadModelBeforeEachGeneration() {
    return getPropertyValue(getUserProperties(), MIA_GENERATION_RELOAD_MODEL_BEFORE, false);
  }

  public boolean getReloadModelBeforeGeneratingIfModified() {
    return getPropertyValue(getUserProperties(), MIA_GENERATION_RELOAD_MODEL_BEFORE_IFMODIFIED, true);
  }

  public boolean getReloadModelOnlyOnUserDemand() {
    return getPropertyValue(getUserProperties(), MIA_GENERATION_RELOAD_MODEL_ONDEMAND, false);
  }

  public boolean getReloadProjectBeforeEachGeneration() {
    return getPropertyValue(getUserProperties(), MIA_GENERATION_RELOAD_PROJECT_BEFORE, false);
  }

  public boolean getReloadProjectBeforeGeneratingIfModified() {
    return getPropertyValue(getUserProperties(), MIA_GENERATION_RELOAD_PROJECT_BEFORE_IFMODIFIED, true);
  }

  public boolean getReloadProjectOnlyOnUserDemand() {
    return getPropertyValue(getUserProperties(), MIA_GENERATION_RELOAD_PROJECT_ONDEMAND, false);
  }

  public String getBuildResultViewKind() {
    return getPropertyValue(getUserProperties(), MIA_BUILDRESULTS_VIEWKIND, "");
  }

  public boolean getBuildResultSort() {
    return getPropertyValue(getUserProperties(), MIA_BUILDRESULTS_SORT, false);
  }

  /**
   * Grouping of build results defaults to true. Sorting, grouping by extension, failed
   * preconditions and the differences count all default to false.
   */
  public boolean getBuildResultGroup() {
    return getPropertyValue(getUserProperties(), MIA_BUILDRESULTS_GROUP, true);
  }

  public boolean getBuildResultGroupByExtension() {
    return getPropertyValue(getUserProperties(), MIA_BUILDRESULTS_GROUPBYEXTENSION, false);
  }

  public boolean getBuildResultFailedPreconditions() {
    return getPropertyValue(getUserProperties(), MIA_BUILDRESULTS_FAILEDPRECONDITIONS, false);
  }

  /**
   * The defaults are fixed display strings. Whatever text is stored is returned unchanged, with no
   * check against a known set of views.
   */
  public String getGenerationUnitView() {
    String defaultValue = "viewAsList";
    return getPropertyValue(getUserProperties(), MIA_GENERATIONUNIT_VIEW, defaultValue);
  }

  public String getGenerationUnitName() {
    String defaultValue = "File name";
    return getPropertyValue(getUserProperties(), MIA_GENERATIONUNIT_NAME, defaultValue);
  }

  public boolean getGenerationUnitSortByExt() {
    return getPropertyValue(getUserProperties(), MIA_GENERATIONUNIT_SORTBYEXT, false);
  }

  public boolean getGenerationUnitSortByName() {
    return getPropertyValue(getUserProperties(), MIA_GENERATIONUNIT_SORTBYNAME, false);
  }

  /**
   * In the generation unit view, failed preconditions are shown by default (true). In build
   * results they are not (false). The two keys are independent.
   */
  public boolean getGenerationUnitViewFailedPreconditions() {
    return getPropertyValue(getUserProperties(), MIA_GENERATIONUNIT_FAILEDPRECONDITION, true);
  }

  public boolean getBuildResultShowNumberOfDifferences() {
    return getPropertyValue(getUserProperties(), MIA_BUILDRESULTS_SHOWNUMBEROFDIFFENCES, false);
  }

  /**
   * Uses the same parsing and the same failure cases as getTracesGeneratedTextColor.
   * setManualCodeColor writes text in the matching format.
   */
  public Color getManualCodeColor() {
    // Default value : light green
    String colorIndexes = getPropertyValue(getUserProperties(), MIA_ANALYSIS_MANUALCODECOLOR, "200 255 200");
    String[] indexes = colorIndexes.split(" ");
    return new Color(Integer.valueOf(indexes[0]), Integer.valueOf(indexes[1]), Integer.valueOf(indexes[2]));
  }

  /**
   * Same three-part parsing as the other color getters, with its own key and default.
   */
  public Color getGeneratedCodeColor() {
    // Default value : light blue
    String colorIndexes = getPropertyValue(getUserProperties(), MIA_ANALYSIS_GENERATEDCODECOLOR, "220 240 255");
    String[] indexes = colorIndexes.split(" ");
    return new Color(Integer.valueOf(indexes[0]), Integer.valueOf(indexes[1]), Integer.valueOf(indexes[2]));
  }

  /**
   * Same three-part parsing as the other color getters. setTagsColor writes the matching text.
   */
  public Color getTagsColor() {
    // Default value : light red
    String colorIndexes = getPropertyValue(getUserProperties(), MIA_ANALYSIS_TAGSCOLOR, "255 225 225");
    String[] indexes = colorIndexes.split(" ");
    return new Color(Integer.valueOf(indexes[0]), Integer.valueOf(indexes[1]), Integer.valueOf(indexes[2]));
  }

  /**
   * Private, so callers reach it only through getModuleDoNotAskMeAnymore with Module.analysis.
   */
  private boolean getAnalysisDoNotAskMeAnymore() {
    return getPropertyValue(getUserProperties(), MIA_ANALYSIS_DONOTASKMEANYMORE, false);
  }

  /**
   * Only the analysis module has a stored flag. Every other Module value returns false without
   * touching any property set, so a new module needs its own case here and in
   * setModuleDoNotAskMeAnymore.
   */
  public boolean getModuleDoNotAskMeAnymore(final Module moduleType) {
    switch (moduleType) {
      case analysis:
        return getAnalysisDoNotAskMeAnymore();
      default:
        return false;
    }
  }

  public String getLockedOnProject() {
    return getPropertyValue(getUserProperties(), MIA_LICENSE_LOCKEDONPROJECT, "");
  }

  /**
   * True for any non-empty stored text, including whitespace. Storing an empty value through
   * setLockedOnProject makes it false again.
   */
  public boolean isLockedOnProject() {
    if (getLockedOnProject().length() > 0) {
      return true;
    }
    return false;
  }

  /**
   * The end delimiter defaults to "]]" and the start delimiter to "[[". Both are plain text, not
   * encoded.
   */
  public String getEndSeparator() {
    return getPropertyValue(getUserProperties(), MIA_SCRIPTS_DELIMITERS_END, "]]");
  }

  public String getEndTagText() {
    return getEncodedPropertyValue(getUserProperties(), MIA_SCRIPTS_DEFAULTTEXT_ENDTAG, XMLEncoder
        .encodeMIAAttribute("// End of user code"));
  }

  /**
   * Unlike the other default texts, the filename is neither encoded when stored nor read through
   * the encoded reader.
   */
  public String getFileNameText() {
    return getPropertyValue(getUserProperties(), MIA_SCRIPTS_DEFAULTTEXT_FILENAME, "result.txt");
  }

  /**
   * In the find options, the scope flags for documentation, file templates, macros, services,
   * source, scenarios, text templates and selected packages default to true, as does the month
   * date option. The day and month amounts default to "1". All other find options default to false
   * or to an empty string.
   */
  public boolean getFindAttributesRestriction() {
    return getPropertyValue(getUserProperties(), MIA_FIND_ATTRIBUTESRESTRICTION, false);
  }

  public boolean getFindDateBetween() {
    return getPropertyValue(getUserProperties(), MIA_FIND_DATEBETWEEN, false);
  }

  public boolean getFindDateDay() {
    return getPropertyValue(getUserProperties(), MIA_FIND_DATEDAY, false);
  }

  /**
   * Day and month amounts are stored and returned as text. No numeric check happens here.
   */
  public String getFindDateDayAmount() {
    return getPropertyValue(getUserProperties(), MIA_FIND_DATEDAYAMOUNT, "1");
  }

  public String getFindDateLower() {
    return getPropertyValue(getUserProperties(), MIA_FIND_DATELOWER, "");
  }

  public boolean getFindDateMonth() {
    return getPropertyValue(getUserProperties(), MIA_FIND_DATEMONTH, true);
  }

  public String getFindDateMonthAmount() {
    return getPropertyValue(getUserProperties(), MIA_FIND_DATEMONTHAMOUNT, "1");
  }

  public boolean getFindDateRestriction() {
    return getPropertyValue(getUserProperties(), MIA_FIND_DATERESTRICTION, false);
  }

  /**
   * The date type and the lower and upper dates are plain text with empty defaults. The date
   * restriction flag is kept under a separate boolean key.
   */
  public String getFindDateType() {
    return getPropertyValue(getUserProperties(), MIA_FIND_DATETYPE, "");
  }

  public String getFindDateUpper() {
    return getPropertyValue(getUserProperties(), MIA_FIND_DATEUPPER, "");
  }

  public boolean getFindGlobal() {
    return getPropertyValue(getUserProperties(), MIA_FIND_GLOBAL, false);
  }

  public boolean getFindInDocumentation() {
    return getPropertyValue(getUserProperties(), MIA_FIND_INDOCUMENTATION, true);
  }

  public boolean getFindInFileTemplates() {
    return getPropertyValue(getUserProperties(), MIA_FIND_INFILETEMPLATES, true);
  }

  public boolean getFindInMacros() {
    return getPropertyValue(getUserProperties(), MIA_FIND_INMACROS, true);
  }

  public boolean getFindInSelectedCategoriesOnly() {
    return getPropertyValue(getUserProperties(), MIA_FIND_INSELECTEDCATEGORIESONLY, false);
  }

  public boolean getFindInSelectedMetaOnly() {
    return getPropertyValue(getUserProperties(), MIA_FIND_INSELECTEDMETAONLY, false);
  }

  public boolean getFindInSelectedPackagesOnly() {
    return getPropertyValue(getUserProperties(), MIA_FIND_INSELECTEDPACKAGESONLY, true);
  }

  public boolean getFindInServices() {
    return getPropertyValue(getUserProperties(), MIA_FIND_INSERVICES, true);
  }

  public boolean getFindInSource() {
    return getPropertyValue(getUserProperties(), MIA_FIND_INSOURCE, true);
  }

  public boolean getFindInScenarios() {
    return getPropertyValue(getUserProperties(), MIA_FIND_INSCENARIOS, true);
  }

  public boolean getFindInTextTemplates() {
    return getPropertyValue(getUserProperties(), MIA_FIND_INTEXTTEMPLATES, true);
  }

  public boolean getFindMatchCase() {
    return getPropertyValue(getUserProperties(), MIA_FIND_MATCHCASE, false);
  }

  public boolean getFindMatchCaseName() {
    return getPropertyValue(getUserProperties(), MIA_FIND_MATCHCASENAME, false);
  }

  public boolean getFindObjectRestriction() {
    return getPropertyValue(getUserProperties(), MIA_FIND_OBJECTRESTRICTION, false);
  }

  /**
   * Script name, script text, find text and replace text are free text with empty defaults, stored
   * unencoded.
   */
  public String getFindScriptName() {
    return getPropertyValue(getUserProperties(), MIA_FIND_SCRIPTNAME, "");
  }

  public String getFindScriptText() {
    return getPropertyValue(getUserProperties(), MIA_FIND_SCRIPTTEXT, "");
  }

  public boolean getFindSingleEvaluation() {
    return getPropertyValue(getUserProperties(), MIA_FIND_SINGLEEVALUATION, false);
  }

  public String getFindText() {
    return getPropertyValue(getUserProperties(), MIA_FIND_TEXT, "");
  }

  public boolean getFindTypeRestriction() {
    return getPropertyValue(getUserProperties(), MIA_FIND_TYPERESTRICTION, false);
  }

  public boolean getFindUp() {
    return getPropertyValue(getUserProperties(), MIA_FIND_UP, false);
  }

  public boolean getFindWholeWord() {
    return getPropertyValue(getUserProperties(), MIA_FIND_WHOLEWORD, false);
  }

  public boolean getFindWildChars() {
    return getPropertyValue(getUserProperties(), MIA_FIND_WILDCHARS, false);
  }

  public boolean getFindWrapSearches() {
    return getPropertyValue(getUserProperties(), MIA_FIND_WRAPSEARCHES, false);
  }

  /**
   * Generation flags. Storing user code, watching deleted tags, on-screen generation and trace
   * generation default to true. Generating all before writing and emptying the generation
   * directory default to false.
   */
  public boolean getGenerateAllBeforeWriting() {
    return getPropertyValue(getUserProperties(), MIA_GENERATION_GENERATEALLBEFOREWRITING, false);
  }

  public boolean getStoreUserCode() {
    return getPropertyValue(getUserProperties(), MIA_GENERATION_STOREUSERCODE, true);
  }

  public boolean getWatchDeletedTags() {
    return getPropertyValue(getUserProperties(), MIA_GENERATION_WATCHDELETEDTAGS, true);
  }

  /**
   * setGenerateOnScreen also copies this flag into the global context, so the stored value and
   * that copy change together only through the setter.
   */
  public boolean getGenerateOnScreen() {
    return getPropertyValue(getUserProperties(), MIA_GENERATION_ONSCREEN, true);
  }

  public boolean getGenerateTrace() {
    return getPropertyValue(getUserProperties(), MIA_TRACE_GENERATETRACE, true);
  }

  public boolean getEmptyGenerationDirectory() {
    return getPropertyValue(getUserProperties(), MIA_GENERATION_EMPTYGENERATIONDIR, false);
  }

  /**
   * When nothing is stored, falls back to the path from getDirectories().getGeneration(). The
   * fallback is computed again on every call, so it follows any change in that directory object.
   */
  public String getGenerationDirectory() {
    return getPropertyValue(getUserProperties(), MIA_GENERATION_DIRECTORY, getDirectories().getGeneration().getPath());
  }

  /**
   * Uses the same fallback as getGenerationDirectory, so when neither key is stored both return
   * the same text.
   */
  public String getHandCodedFragmentsDirectory() {
    return getPropertyValue(getUserProperties(), MIA_HANDCODEDFRAGMENTS_DIRECTORY, getDirectories().getGeneration()
        .getPath());
  }

  /**
   * Each of the three report-file getters returns a stored user value or else the default file
   * from getDirectories(), converted with toString.
   */
  public String getTagsHistoryFile() {
    return getPropertyValue(getUserProperties(), MIA_GENERATION_TAGSHISTORYFILE, getDirectories()
        .getDefaultTagsHistory().toString());
  }

  public String getTagsReportFile() {
    return getPropertyValue(getUserProperties(), MIA_GENERATION_TAGSREPORTFILE, getDirectories()
        .getDefaultTagsReport().toString());
  }

  public String getMetricsReportFile() {
    return getPropertyValue(getUserProperties(), MIA_GENERATION_METRICSREPORTFILE, getDirectories()
        .getDefaultMetricsReport().toString());
  }

  /**
   * Converts the stored kind name back into a SystemLineSeparator with valueOf and returns its
   * separator characters. A stored name that valueOf does not accept makes this call fail, so
   * setGenerationLineSeparatorKind must receive an accepted name.
   */
  public String getGenerationLineSeparator() {
    return SystemLineSeparator.valueOf(getGenerationLineSeparatorKind()).getLineSeparator();
  }

  /**
   * The default is the text form of SystemLineSeparator.DEFAULT, so an unset key round-trips
   * through getGenerationLineSeparator.
   */
  public String getGenerationLineSeparatorKind() {
    return getPropertyValue(getUserProperties(), MIA_GENERATION_LINESEPARATORKIND, SystemLineSeparator.DEFAULT
        .toString());
  }

  /**
   * Falls back to a fixed absolute Windows executable path when nothing is stored.
   * getTextEditorPath does the same with its own path.
   */
  public String getHTMLViewerPath() {
    return getPropertyValue(getUserProperties(), MIA_GENERAL_HTMLVIEWER, "C:\\Program Files\\Internet Explorer\\IExplore.exe");
  }

  public String getTextEditorPath() {
    return getPropertyValue(getUserProperties(), MIA_GENERAL_TEXTEDITOR, "C:\\Windows\\notepad.exe");
  }

  /**
   * Read from the environment set, matching setImportFormat.
   */
  public String getImportFormat() {
    return getEnvironmentPropertyValue(MIA_IMPORT_MODEL_FORMAT, "");
  }

  public String getLastProjectUnitKind() {
    return getPropertyValue(getUserProperties(), MIA_KIND_PROJECTUNIT, "");
  }

  public String getLastScenarioElementKind() {
    return getPropertyValue(getUserProperties(), MIA_KIND_SCENARIOELEMENT, "");
  }

  /**
   * Like the import format, the last unit meta object is kept in the environment set rather than
   * the user set.
   */
  public String getLastUnitMetaObject() {
    return getEnvironmentPropertyValue(MIA_GENERATION_UNITMETAOBJECT, "");
  }

  /**
   * The default script body is encoded before it reaches the encoded reader, in the same way as
   * the other default texts.
   */
  public String getMacroServiceText() {
    return getEncodedPropertyValue(getUserProperties(), MIA_SCRIPTS_DEFAULTTEXT_MACROSERVICE, XMLEncoder
        .encodeMIAAttribute("return current;"));
  }

  public String getMacroText() {
    return getEncodedPropertyValue(getUserProperties(), MIA_SCRIPTS_DEFAULTTEXT_MACRO, XMLEncoder
        .encodeMIAAttribute("return null;"));
  }

  /**
   * Masking empty meta objects, masking empty categories, masking meta objects without a profile
   * and showing overridable-action meta objects all default to false.
   */
  public boolean getMaskEmptyMetaObjects() {
    return getPropertyValue(getUserProperties(), MIA_SCRIPTS_MASKEMPTYMETAOBJECTS, false);
  }

  public boolean getMaskEmptyCategories() {
    return getPropertyValue(getUserProperties(), MIA_CATEGORIES_MASKEMPTYCATEGORIES, false);
  }

  public boolean getShowOverridableActionsMetaObjects() {
    return getPropertyValue(getUserProperties(), MIA_SCRIPTS_SHOWOVERRIDABLEACTIONSMETAOBJECTS, false);
  }

  public boolean getMaskMetaObjectsWithoutProfile() {
    return getPropertyValue(getUserProperties(), MIA_PROFILE_MASKMETAOBJECTSWITHOUTPROFILE, false);
  }

  /**
   * Stored as text and parsed on every read, so the default "50" gives 50. A stored value that is
   * not a plain decimal int makes Integer.parseInt throw NumberFormatException.
   */
  public int getMaxNbScriptsHistory() {
    String value = getPropertyValue(getUserProperties(), MIA_HISTORY_MAXNBSCRIPTS, "50");
    return Integer.parseInt(value);
  }

  public String getMetaObjectViewKind() {
    return getPropertyValue(getUserProperties(), MIA_SCRIPTS_METAOBJECTVIEWKIND, "");
  }

  public boolean getOverwriteFilesWhenModified() {
    return getPropertyValue(getUserProperties(), MIA_GENERATION_OVERWRITEFILESWHENMODIFIED, false);
  }

  /**
   * Returns the list the inherited list reader builds for this key in the user set.
   */
  public List<String> getMetamodelsExcluded() {
    return getPropertyValues(getUserProperties(), MIA_METAMODEL_EXCLUDED);
  }

  public String getPreconditionText() {
    return getEncodedPropertyValue(getUserProperties(), MIA_SCRIPTS_DEFAULTTEXT_PRECONDITION, XMLEncoder
        .encodeMIAAttribute("return true;"));
  }

  /**
   * The default is a multi-line comment text whose embedded line breaks are kept and encoded with
   * encodeMIAAttribute before the lookup.
   */
  public String getPreActionText() {
    return getEncodedPropertyValue(getUserProperties(), MIA_SCRIPTS_DEFAULTTEXT_PREACTION, XMLEncoder
        .encodeMIAAttribute("/* A preaction is used to make operations with side-effects (check-out, etc.) before the FileTemplate is evaluated.\n" +
            "   The preaction is not executed if the precondition returns false.\n" +
            "   To get the content of the Filename evaluation use the method manager.getFilename().*/\n"));
  }

  /**
   * Same pattern as getPreActionText, with a scenario key and a shorter default text.
   */
  public String getScenarioPreActionText() {
    return getEncodedPropertyValue(getUserProperties(), MIA_SCENARIO_DEFAULTTEXT_PREACTION, XMLEncoder
        .encodeMIAAttribute("/* A preaction is used to make operations with side-effects (check-out, etc.) before the scenario is evaluated. \n" +
          "   The preaction is not executed if the precondition returns false. */\n"));
  }

  /**
   * Builds the encoded default in a local variable before the lookup, so the encoding work is done
   * on every call even when a stored value exists.
   */
  public String getPostactionText() {
    String encodedValue = XMLEncoder
        .encodeMIAAttribute("/* A PostAction is a special macro called after a template is evaluated.\n" +
            "   The following methods are available in its context :\n" +
            "   - manager.getGeneratedText() and manager.setGeneratedText(String)\n"
            + "   available to access and modify the text generated by the template.\n"
            + "   - manager.getGeneratedFileCodePortions(), only accessible if the Analysis module is enabled\n"
            + "   and only for FileTemplate.\n" +
            "   PostAction are not executed in 'on screen' mode\n */\n");
    return getEncodedPropertyValue(getUserProperties(), MIA_SCRIPTS_DEFAULTTEXT_POSTACTION, encodedValue);
  }

  /**
   * Same shape as getPostactionText, with a scenario key and a one-line default.
   */
  public String getScenarioPostactionText() {
    String encodedValue = XMLEncoder
        .encodeMIAAttribute("/* A PostAction is a special macro called after the scenario evaluation. */\n");
    return getEncodedPropertyValue(getUserProperties(), MIA_SCENARIO_DEFAULTTEXT_POSTACTION, encodedValue);
  }

  /**
   * The default lists the manager methods in one concatenated string, encoded in the same way as
   * the other default texts.
   */
  public String getPostWriteActionText() {
    return getEncodedPropertyValue(getUserProperties(), MIA_SCRIPTS_DEFAULTTEXT_POSTWRITEACTION, XMLEncoder
        .encodeMIAAttribute("/* A PostWriteAction is a special macro called after a generated file is written.\n" +
            "   The following methods are available in its context :\n" + "   - manager.getGeneratedText() " +
            "(but not setGeneratedText )\n" + "   - manager.getGeneratedFile()\n"
            + "   - manager.getGeneratedFileStatus()\n"
            + "   - manager.getGeneratedFileMetricsData(), only accessible if the Analysis module is enabled\n"
            + "   - manager.getGeneratedFileCodePortions(), only accessible if the Analysis module is enabled\n" + " */\n"));
  }

  /**
   * Environment key with an empty default, written by setExportDeployableProjectName.
   */
  public String getExportDeployableProjectName() {
    return getEnvironmentPropertyValue(MIA_DEPLOYABLE_PROJECT_NAME, "");
  }

  /**
   * Fixed at 5 and not read from any property set.
   */
  public int getRecentFilesNumber() {
    return 5;
  }

  /**
   * The recent-list getters below all read whole lists from the environment set. Their setters
   * replace the entire list.
   */
  public List<String> getRecentGenerationDirectories() {
    return getEnvironmentPropertyValues(MIA_RECENT_GENERATIONDIRECTORIES);
  }

  public List<String> getRecentLauncherFiles() {
    return getEnvironmentPropertyValues(MIA_RECENT_LAUNCHERFILES);
  }

  public List<String> getRecentLaunchedFiles() {
    return getEnvironmentPropertyValues(MIA_RECENT_LAUNCHEDFILES);
  }

  public List<String> getRecentVisibleLauncherFiles() {
    return getEnvironmentPropertyValues(MIA_RECENT_VISIBLELAUNCHERFILES);
  }

  /**
   * Keys the list by the metamodel's name, the same key setRecentModelFiles builds, so reads and
   * writes for one metamodel use the same entry.
   */
  public List<String> getRecentModelFiles(final MetamodelDefinition metaModel) {
    return this.getRecentModelFiles(metaModel.getName());
  }

  /**
   * Appends a dot and the id to the prefix. An id of UML gives the key
   * mia.recent.modelFilesAndFormats.UML.
   */
  public List<String> getRecentModelFiles(final String metaModelFactoryID) {
    return getEnvironmentPropertyValues(MIA_RECENT_MODELFILES + "." + metaModelFactoryID);
  }

  public List<String> getRecentPackageFiles() {
    return getEnvironmentPropertyValues(MIA_RECENT_PACKAGEFILES);
  }

  public List<String> getRecentProfileFiles() {
    return getEnvironmentPropertyValues(MIA_RECENT_PROFILEFILES);
  }

  public List<String> getRecentProjectFiles() {
    return getEnvironmentPropertyValues(MIA_RECENT_PROJECTFILES);
  }

  public List<String> getRecentScenarioFiles() {
    return getEnvironmentPropertyValues(MIA_RECENT_SCENARIOFILES);
  }

  public List<String> getRecentReportFiles() {
    return getEnvironmentPropertyValues(MIA_RECENT_REPORTFILES);
  }

  public List<String> getRecentPluginFiles() {
    return getEnvironmentPropertyValues(MIA_RECENT_PLUGINFILES);
  }

  public boolean getReloadModelAfterGenerating() {
    return getPropertyValue(getUserProperties(), MIA_GENERATION_RELOADMODELAFTER, false);
  }

  public String getReplaceText() {
    return getPropertyValue(getUserProperties(), MIA_FIND_REPLACETEXT, "");
  }

  /**
   * Resolution and trace coloration both default to true.
   */
  public boolean getResolution() {
    return getPropertyValue(getUserProperties(), MIA_SCRIPTS_RESOLUTION, true);
  }

  public boolean getColorationTraces() {
    return getPropertyValue(getUserProperties(), MIA_TRACES_COLORATION, true);
  }

  public String getScriptText() {
    return getEncodedPropertyValue(getUserProperties(), MIA_SCRIPTS_DEFAULTTEXT_SCRIPT, XMLEncoder
        .encodeMIAAttribute("generated text"));
  }

  public boolean getShowInheritedActions() {
    return getPropertyValue(getUserProperties(), MIA_SCRIPTS_SHOWINHERITEDACTIONS, false);
  }

  /**
   * Showing non-generation steps defaults to true. Showing inherited and overridable actions
   * defaults to false.
   */
  public boolean getShowNonGenerationSteps() {
    return getPropertyValue(getUserProperties(), MIA_SCRIPTS_SHOWNONGENERATIONSTEPS, true);
  }

  public boolean getShowOverridableActions() {
    return getPropertyValue(getUserProperties(), MIA_SCRIPTS_SHOWOVERRIDABLEACTIONS, false);
  }

  public boolean getShowTraceStatistics() {
    return getPropertyValue(getUserProperties(), MIA_ANALYSIS_SHOWSTATISTICS, true);
  }

  /**
   * Script whitespace is shown by default (true) and generated-text whitespace is not (false).
   * They are separate keys.
   */
  public boolean getShowScriptsWhitespaces() {
    return getPropertyValue(getUserProperties(), MIA_SCRIPTS_SHOWWHITESPACES, true);
  }

  public boolean getShowGenerationWhitespaces() {
    return getPropertyValue(getUserProperties(), MIA_GENERATION_SHOWWHITESPACES, false);
  }

  public boolean getShowGenerationSyntaxHighlight() {
    return getPropertyValue(getUserProperties(), MIA_GENERATION_SHOWSYNTAXHIGHLIGHT, true);
  }

  public String getStartSeparator() {
    return getPropertyValue(getUserProperties(), MIA_SCRIPTS_DELIMITERS_START, "[[");
  }

  /**
   * Browser options. All links, derived links, instances meta, transient links and metamodel
   * packages default to true. The other browser flags default to false.
   */
  public boolean getShowAllChildren() {
    return getPropertyValue(getUserProperties(), MIA_BROWSER_SHOWALLCHILDREN, false);
  }

  public boolean getShowAllLinks() {
    return getPropertyValue(getUserProperties(), MIA_BROWSER_SHOWALLLINKS, true);
  }

  public boolean getShowDerivedLinks() {
    return getPropertyValue(getUserProperties(), MIA_BROWSER_SHOWDERIVEDLINKS, true);
  }

  public boolean getShowAllParents() {
    return getPropertyValue(getUserProperties(), MIA_BROWSER_SHOWALLPARENTS, false);
  }

  public boolean getShowEmptyLinks() {
    return getPropertyValue(getUserProperties(), MIA_BROWSER_SHOWEMPTYLINKS, false);
  }

  public boolean getShowEmptyMetas() {
    return getPropertyValue(getUserProperties(), MIA_BROWSER_SHOWEMPTYMETAS, false);
  }

  public boolean getShowInstancesMeta() {
    return getPropertyValue(getUserProperties(), MIA_BROWSER_SHOWINSTANCESMETA, true);
  }

  public boolean getShowTransientLinks() {
    return getPropertyValue(getUserProperties(), MIA_BROWSER_SHOWTRANSIENTLINKS, true);
  }

  public boolean getSortInstances() {
    return getPropertyValue(getUserProperties(), MIA_BROWSER_SORTINSTANCES, false);
  }

  public boolean getShowMetaModelPackages() {
    return getPropertyValue(getUserProperties(), MIA_BROWSER_SHOWMETAMODELPACKAGES, true);
  }

  public boolean getShowModelPackages() {
    return getPropertyValue(getUserProperties(), MIA_BROWSER_SHOWMODELPACKAGES, false);
  }

  /**
   * Saving the trace defaults to false even though generating it defaults to true.
   */
  public boolean getSaveTrace() {
    return getPropertyValue(getUserProperties(), MIA_TRACE_SAVETRACE, false);
  }

  /**
   * When no environment value is stored, the trace directory follows getGenerationDirectory, which
   * itself may fall back to the directories default.
   */
  public String getTraceDirectory() {
    return getEnvironmentPropertyValue(MIA_TRACE_DIRECTORY, this.getGenerationDirectory());
  }

  public String getTraceFile() {
    // The default is trace.xml in the trace directory. It therefore also follows the generation
    // directory when no trace directory is set.
    return getEnvironmentPropertyValue(MIA_TRACE_FILE, new File(this.getTraceDirectory(), "trace.xml").getPath());
  }

  /**
   * Returns null when no scriptor directory is known, without consulting the stored value.
   * Otherwise the stored environment value is used, or else a sibling folder named
   * Mia-Transformation built with backslash separators. For example, D:\tools\bin gives
   * D:\tools\bin\..\Mia-Transformation.
   */
  public String getTransformationDirectory() {
    File scriptorDirectory = getDirectories().getScriptorDirectory();
    return (scriptorDirectory == null ? null : getEnvironmentPropertyValue(MIA_TRANSFORMATION_DIRECTORY,
        scriptorDirectory + "\\..\\Mia-Transformation"));
  }

  /**
   * Collects every user property key that starts with the prefix and returns the full keys, such
   * as mia.transformation.parameters.Demo.format. The test is a plain prefix match, so a key that
   * continues the prefix without a dot is collected too. The result is a new list.
   */
  public List<String> getTransformationParameters() {
    List<String> parametersKeys = new ArrayList<String>();
    // toArray takes a snapshot, so the loop never iterates the live key set.
    Object[] keys = getUserProperties().keySet().toArray();
    for (int i = 0; i < keys.length; i++) {
      // The cast requires every key to be a String. A key of another type would throw
      // ClassCastException.
      String key = (String) keys[i];
      if (key.startsWith(MIA_TRANSFORMATION_PARAMETERS)) {
        parametersKeys.add(key);
      }
    }
    return parametersKeys;
  }

  /**
   * Builds prefix.key.format in the environment set. removeUselessTransformationParameters later
   * treats the key segment as a project name.
   */
  public String getTransformationParameterFormat(final String key) {
    return getEnvironmentPropertyValue(MIA_TRANSFORMATION_PARAMETERS + "." + key + ".format", "");
  }

  /**
   * The model, writer, reader and project getters build the key the same way, differing only in
   * the final segment, with empty defaults.
   */
  public String getTransformationParameterModel(final String key) {
    return getEnvironmentPropertyValue(MIA_TRANSFORMATION_PARAMETERS + "." + key + ".model", "");
  }

  public String getTransformationParameterWriter(final String key) {
    return getEnvironmentPropertyValue(MIA_TRANSFORMATION_PARAMETERS + "." + key + ".writer", "");
  }

  public String getTransformationParameterReader(final String key) {
    return getEnvironmentPropertyValue(MIA_TRANSFORMATION_PARAMETERS + "." + key + ".reader", "");
  }

  public String getTransformationParameterProjectDirectory(final String key) {
    return getEnvironmentPropertyValue(MIA_TRANSFORMATION_PARAMETERS + "." + key + ".project", "");
  }

  /**
   * By default both directories resolve to the same path, so this returns true. For example,
   * stored values C:\Gen and c:\gen also give true, because the comparison ignores case.
   */
  public boolean getFindHandCodedFragmentsInGenerationDirectory() {
    // True when no separate hand coded fragments directory is set, or when it
    // is the generation directory
    if (this.getHandCodedFragmentsDirectory().length() == 0
        || this.getGenerationDirectory().equalsIgnoreCase(this.getHandCodedFragmentsDirectory()))
      return true;
    return false;
  }

  public boolean getUseDefaultEditor() {
    return getPropertyValue(getUserProperties(), MIA_GENERAL_USEDEFAULTEDITOR, false);
  }

  public boolean getUseGarbageCollector() {
    return getPropertyValue(getUserProperties(), MIA_GARBAGECOLLECTOR, false);
  }

  public boolean getUseRelativeFiles() {
    return getPropertyValue(getUserProperties(), MIA_PROJECT_USERELATIVEFILES, true);
  }

  public boolean getUseSingleEvaluation() {
    return getPropertyValue(getUserProperties(), MIA_GENERATION_USESINGLEEVALUATION, true);
  }

  private boolean getUseAnalysisModule() {
    return getPropertyValue(getUserProperties(), MIA_ANALYSIS_USEMODULE, true);
  }

  /**
   * Only Module.analysis is read from a property, with a default of true. Every other module
   * returns false.
   */
  public boolean getUseModule(final Module moduleType) {
    switch (moduleType) {
      case analysis:
        return getUseAnalysisModule();
      default:
        return false;
    }
  }

  /**
   * The export name and flag getters read the command-line set, so the values come from that set
   * rather than the user set.
   */
  public String getExportUsedScriptsFilename() {
    return getPropertyValue(getCommandLineProperties(), MIA_ANALYSIS_EXPORTUSEDSCRIPTS_FILE, "");
  }

  public boolean getExportUsedScripts() {
    return getPropertyValue(getCommandLineProperties(), MIA_ANALYSIS_EXPORTUSEDSCRIPTS, false);
  }

  public String getExportUnusedScriptsFilename() {
    return getPropertyValue(getCommandLineProperties(), MIA_ANALYSIS_EXPORTUNUSEDSCRIPTS_FILE, "");
  }

  public boolean getExportUnusedScripts() {
    return getPropertyValue(getCommandLineProperties(), MIA_ANALYSIS_EXPORTUNUSEDSCRIPTS, false);
  }

  /**
   * Generating metrics defaults to false and saving them defaults to true. The two flags are
   * independent.
   */
  public boolean getGenerateMetrics() {
    return getPropertyValue(getUserProperties(), MIA_ANALYSIS_GENERATEMETRICS, false);
  }

  public boolean getSaveMetrics() {
    return getPropertyValue(getUserProperties(), MIA_ANALYSIS_SAVEMETRICS, true);
  }

  /**
   * Environment value, or else the user-set metrics report file, which itself falls back to the
   * directories default.
   */
  public String getMetricsFile() {
    return getEnvironmentPropertyValue(MIA_ANALYSIS_METRICSFILE, this.getMetricsReportFile());
  }

  public boolean getUseBreakPoints() {
    return getPropertyValue(getUserProperties(), MIA_TRACE_USEBREAKPOINTS, false);
  }

  /**
   * Defaults to false. Its setter is placed directly below it rather than with the other setters.
   */
  public boolean isScenarioAppliedOnSubtypeElements() {
    return getPropertyValue(getUserProperties(), MIA_GENERATION_SCENARIOAPPLIEDONSUBTYPES, false);
  }

  public void setScenarioAppliedOnSubtypeElements(boolean value) {
    setPropertyValue(getUserProperties(), MIA_GENERATION_SCENARIOAPPLIEDONSUBTYPES, value);
  }

  /**
   * Fills the inherited renamed-properties table with pairs of an old key and its current key, one
   * setProperty call per pair. Most targets are constants of this class. A renamed setting needs
   * its pair added here, and a key renamed again needs its older pairs pointed at the new target.
   */
  protected void initializeRenamedProperties() {
    this.getRenamedProperties().setProperty("scriptor.find.attributesRestriction", MIA_FIND_ATTRIBUTESRESTRICTION);
    this.getRenamedProperties().setProperty("scriptor.find.dateBetween", MIA_FIND_DATEBETWEEN);
    this.getRenamedProperties().setProperty("scriptor.find.dateDay", MIA_FIND_DATEDAY);
    this.getRenamedProperties().setProperty("scriptor.find.dateDayAmount", MIA_FIND_DATEDAYAMOUNT);
    this.getRenamedProperties().setProperty("scriptor.find.dateLower", MIA_FIND_DATELOWER);
    this.getRenamedProperties().setProperty("scriptor.find.dateMonth", MIA_FIND_DATEMONTH);
    this.getRenamedProperties().setProperty("scriptor.find.dateMonthAmount", MIA_FIND_DATEMONTHAMOUNT);
    this.getRenamedProperties().setProperty("scriptor.find.dateRestriction", MIA_FIND_DATERESTRICTION);
    this.getRenamedProperties().setProperty("scriptor.find.dateType", MIA_FIND_DATETYPE);
    this.getRenamedProperties().setProperty("scriptor.find.dateUpper", MIA_FIND_DATEUPPER);
    this.getRenamedProperties().setProperty("scriptor.find.global", MIA_FIND_GLOBAL);
    this.getRenamedProperties().setProperty("scriptor.find.inDocumentation", MIA_FIND_INDOCUMENTATION);
    this.getRenamedProperties().setProperty("scriptor.find.inFileTemplates", MIA_FIND_INFILETEMPLATES);
    this.getRenamedProperties().setProperty("scriptor.find.inMacros", MIA_FIND_INMACROS);
    this.getRenamedProperties()
        .setProperty("scriptor.find.inSelectedCategoriesOnly", MIA_FIND_INSELECTEDCATEGORIESONLY);
    this.getRenamedProperties().setProperty("scriptor.find.inSelectedMetaOnly", MIA_FIND_INSELECTEDMETAONLY);
    this.getRenamedProperties().setProperty("scriptor.find.inSelectedPackagesOnly", MIA_FIND_INSELECTEDPACKAGESONLY);
    this.getRenamedProperties().setProperty("scriptor.find.inServices", MIA_FIND_INSERVICES);
    this.getRenamedProperties().setProperty("scriptor.find.inSource", MIA_FIND_INSOURCE);
    this.getRenamedProperties().setProperty("scriptor.find.inScenarios", MIA_FIND_INSCENARIOS);
    this.getRenamedProperties().setProperty("scriptor.find.inTextTemplates", MIA_FIND_INTEXTTEMPLATES);
    this.getRenamedProperties().setProperty("scriptor.find.matchCase", MIA_FIND_MATCHCASE);
    this.getRenamedProperties().setProperty("scriptor.find.matchCaseName", MIA_FIND_MATCHCASENAME);
    this.getRenamedProperties().setProperty("scriptor.find.objectRestriction", MIA_FIND_OBJECTRESTRICTION);
    this.getRenamedProperties().setProperty("scriptor.find.replaceText", MIA_FIND_REPLACETEXT);
    this.getRenamedProperties().setProperty("scriptor.find.scriptName", MIA_FIND_SCRIPTNAME);
    this.getRenamedProperties().setProperty("scriptor.find.singleEvaluation", MIA_FIND_SINGLEEVALUATION);
    this.getRenamedProperties().setProperty("scriptor.find.text", MIA_FIND_TEXT);
    this.getRenamedProperties().setProperty("scriptor.find.typeRestriction", MIA_FIND_TYPERESTRICTION);
    this.getRenamedProperties().setProperty("scriptor.find.up", MIA_FIND_UP);
    this.getRenamedProperties().setProperty("scriptor.find.wholeWord", MIA_FIND_WHOLEWORD);
    this.getRenamedProperties().setProperty("scriptor.find.wrapSearches", MIA_FIND_WRAPSEARCHES);
    this.getRenamedProperties().setProperty("scriptor.garbageCollector", MIA_GARBAGECOLLECTOR);
    this.getRenamedProperties().setProperty("scriptor.general.htmlViewer", MIA_GENERAL_HTMLVIEWER);
    // The old clearContext name maps to the before-generation flag, whose key text is the same
    // string with the mia prefix.
    this.getRenamedProperties().setProperty("scriptor.generation.clearContext", MIA_GENERATION_CLEARCONTEXTBEFORE);
    this.getRenamedProperties().setProperty("scriptor.generation.directory", MIA_GENERATION_DIRECTORY);
    this.getRenamedProperties().setProperty("scriptor.generation.generateAllBeforeWriting",
        MIA_GENERATION_GENERATEALLBEFOREWRITING);
    this.getRenamedProperties().setProperty("scriptor.generation.lineSeparatorKind",
        MIA_GENERATION_LINESEPARATORKIND);
    this.getRenamedProperties().setProperty("scriptor.generation.onScreen", MIA_GENERATION_ONSCREEN);
    this.getRenamedProperties().setProperty("scriptor.generation.overwriteFilesWhenModified",
        MIA_GENERATION_OVERWRITEFILESWHENMODIFIED);
    this.getRenamedProperties().setProperty("scriptor.generation.useSingleEvaluation",
        MIA_GENERATION_USESINGLEEVALUATION);
    this.getRenamedProperties().setProperty("scriptor.import.model.format", MIA_IMPORT_MODEL_FORMAT);
    // One of two entries with a literal target. Both this old scriptor name and the old mia name
    // further down lead to the same logging key.
    this.getRenamedProperties().setProperty("scriptor.import.outsetPropertyErrorsInConsole",
        "mia.logs.import.outputErrorsInConsole");
    this.getRenamedProperties().setProperty("scriptor.profile.maskMetaObjectsWithoutProfile",
        MIA_PROFILE_MASKMETAOBJECTSWITHOUTPROFILE);
    this.getRenamedProperties().setProperty("scriptor.project.directory", MIA_PROJECT_DIRECTORY);
    // Maps to the bare model-files prefix, not to a per-metamodel key built by
    // getRecentModelFiles.
    this.getRenamedProperties().setProperty("scriptor.recent.modelFiles", MIA_RECENT_MODELFILES);
    this.getRenamedProperties().setProperty("scriptor.recent.packageFiles", MIA_RECENT_PACKAGEFILES);
    this.getRenamedProperties().setProperty("scriptor.recent.profileFiles", MIA_RECENT_PROFILEFILES);
    this.getRenamedProperties().setProperty("scriptor.recent.projectFiles", MIA_RECENT_PROJECTFILES);
    this.getRenamedProperties().setProperty("scriptor.recent.scenarioFiles", MIA_RECENT_SCENARIOFILES);
    this.getRenamedProperties().setProperty("scriptor.scripts.defaultText.beginTag",
        MIA_SCRIPTS_DEFAULTTEXT_BEGINTAG);
    this.getRenamedProperties().setProperty("scriptor.scripts.defaultText.endTag", MIA_SCRIPTS_DEFAULTTEXT_ENDTAG);
    this.getRenamedProperties().setProperty("scriptor.scripts.defaultText.filename", MIA_SCRIPTS_DEFAULTTEXT_FILENAME);
    this.getRenamedProperties().setProperty("scriptor.scripts.defaultText.macro", MIA_SCRIPTS_DEFAULTTEXT_MACRO);
    this.getRenamedProperties().setProperty("scriptor.scripts.defaultText.macroService",
        MIA_SCRIPTS_DEFAULTTEXT_MACROSERVICE);
    this.getRenamedProperties().setProperty("scriptor.scripts.defaultText.precondition",
        MIA_SCRIPTS_DEFAULTTEXT_PRECONDITION);
    this.getRenamedProperties().setProperty("scriptor.scripts.defaultText.script", MIA_SCRIPTS_DEFAULTTEXT_SCRIPT);
    this.getRenamedProperties().setProperty("scriptor.scripts.delimiters.end", MIA_SCRIPTS_DELIMITERS_END);
    this.getRenamedProperties().setProperty("scriptor.scripts.delimiters.start", MIA_SCRIPTS_DELIMITERS_START);
    this.getRenamedProperties().setProperty("scriptor.scripts.maskEmptyMetaObjects", MIA_SCRIPTS_MASKEMPTYMETAOBJECTS);
    this.getRenamedProperties().setProperty("scriptor.scripts.metaObjectViewKind", MIA_SCRIPTS_METAOBJECTVIEWKIND);
    this.getRenamedProperties().setProperty("scriptor.scripts.resolution", MIA_SCRIPTS_RESOLUTION);
    this.getRenamedProperties().setProperty("scriptor.scripts.showInheritedActions",
        MIA_SCRIPTS_SHOWINHERITEDACTIONS);
    this.getRenamedProperties().setProperty("scriptor.scripts.showWhitespaces", MIA_SCRIPTS_SHOWWHITESPACES);
    this.getRenamedProperties().setProperty("scriptor.trace.directory", MIA_TRACE_DIRECTORY);
    // Uses the public constant through its class name. The resulting key text is the same as the
    // unqualified form.
    this.getRenamedProperties().setProperty("scriptor.trace.generateTrace", ScriptorProperties.MIA_TRACE_GENERATETRACE);
    // The old trace statistics names move to the analysis keys: showStatistics to showing
    // statistics, and useStatistics to generating metrics.
    this.getRenamedProperties().setProperty("scriptor.trace.showStatistics", MIA_ANALYSIS_SHOWSTATISTICS);
    this.getRenamedProperties().setProperty("scriptor.trace.useStatistics", MIA_ANALYSIS_GENERATEMETRICS);

    // An old mia-prefixed key is mapped to its logs-prefixed name, so old names in the table are
    // not limited to the scriptor prefix.
    this.getRenamedProperties().setProperty("mia.import.outputErrorsInConsole",
        "mia.logs.import.outputErrorsInConsole");

  }

  /**
   * Removes the transformation parameters whose project is no longer among the
   * recent project files.
   */
  public void removeUselessTransformationParameters() {
    // Collects only file names, so C:\p\Demo.prj becomes Demo.prj. Two recent projects with the
    // same file name in different folders count as one.
    List<String> projectNames = new ArrayList<String>();
    for (int i = 0; i < this.getRecentProjectFiles().size(); i++) {
      File f = new File(this.getRecentProjectFiles().get(i));
      projectNames.add(f.getName());
    }
    // Walks the new list returned by getTransformationParameters, so removing keys from the user
    // properties inside the loop does not disturb the iteration.
    Iterator<String> i = this.getTransformationParameters().iterator();
    while (i.hasNext()) {
      String key = i.next();
      // Takes the text between the dot after the prefix and the next dot, so
      // mia.transformation.parameters.Demo.format gives Demo. If no further dot follows, indexOf
      // returns -1 and substring throws StringIndexOutOfBoundsException.
      String projectName = key.substring(MIA_TRANSFORMATION_PARAMETERS.length() + 1, key.indexOf(".",
          MIA_TRANSFORMATION_PARAMETERS.length() + 1));
      // Appends .prj to match file names, so the Demo keys stay only while some recent project
      // file is named Demo.prj. The comparison is case-sensitive.
      if (!projectNames.contains(projectName + ".prj")) {
        // Removes one full key at a time, so the format, model, writer, reader and project entries
        // of one project are each dropped on their own iteration.
        this.getUserProperties().remove(key);
      }
    }
  }

  /**
   * The setters from here on write the same key and set that their getters read. Most only store
   * the value, and the exceptions push it elsewhere as well.
   */
  public void setBuildResultViewKind(final String value) {
    setPropertyValue(getUserProperties(), MIA_BUILDRESULTS_VIEWKIND, value);
  }

  public void setBuildResultSort(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_BUILDRESULTS_SORT, value);
  }

  public void setBuildResultGroup(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_BUILDRESULTS_GROUP, value);
  }

  public void setBuildResultGroupByExtension(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_BUILDRESULTS_GROUPBYEXTENSION, value);
  }

  public void setBuildResultFailedPreconditions(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_BUILDRESULTS_FAILEDPRECONDITIONS, value);
  }

  public void setGenerationUnitView(final String value) {
    setPropertyValue(getUserProperties(), MIA_GENERATIONUNIT_VIEW, value);
  }

  public void setGenerationUnitName(final String value) {
    setPropertyValue(getUserProperties(), MIA_GENERATIONUNIT_NAME, value);
  }

  public void setGenerationUnitSortByName(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_GENERATIONUNIT_SORTBYNAME, value);
  }

  public void setGenerationUnitSortByExt(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_GENERATIONUNIT_SORTBYEXT, value);
  }

  public void setGenerationUnitViewFailedPreconditions(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_GENERATIONUNIT_FAILEDPRECONDITION, value);
  }

  public void setBeginTagText(final String value) {
    // Encodes the value with encodeMIAAttribute before storing, the same encoding the getter
    // applies to its default.
    setPropertyValue(getUserProperties(), MIA_SCRIPTS_DEFAULTTEXT_BEGINTAG, XMLEncoder.encodeMIAAttribute(value));
  }

  public void setBuildResultShowNumberOfDifferences(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_BUILDRESULTS_SHOWNUMBEROFDIFFENCES, value);
  }

  public void setClearContextBeforeGenerating(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_GENERATION_CLEARCONTEXTBEFORE, value);
  }

  public void setClearContextAfterGenerating(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_GENERATION_CLEARCONTEXTAFTER, value);
  }

  // Color property
  public void setManualCodeColor(final Color color) {
    // Writes red, green and blue separated by single spaces, the format getManualCodeColor splits.
    // Alpha is dropped.
    setPropertyValue(getUserProperties(), MIA_ANALYSIS_MANUALCODECOLOR,
        new StringBuilder(String.valueOf(color.getRed())).append(" ").append(color.getGreen()).append(" ").append(
            color.getBlue()).toString());
  }

  // Color property
  public void setGeneratedCodeColor(final Color color) {
    // Same "R G B" format as the other color setters, read back by getGeneratedCodeColor.
    setPropertyValue(getUserProperties(), MIA_ANALYSIS_GENERATEDCODECOLOR,
        new StringBuilder(String.valueOf(color.getRed())).append(" ").append(color.getGreen()).append(" ").append(
            color.getBlue()).toString());
  }

  // Color property
  public void setTagsColor(final Color color) {
    // Same "R G B" format, read back by getTagsColor.
    setPropertyValue(getUserProperties(), MIA_ANALYSIS_TAGSCOLOR,
        new StringBuilder(String.valueOf(color.getRed())).append(" ").append(color.getGreen()).append(" ").append(
            color.getBlue()).toString());
  }

  private void setAnalysisDoNotAskMeAnymore(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_ANALYSIS_DONOTASKMEANYMORE, value);
  }

  /**
   * Writes a literal key that has no matching getter in this class.
   */
  public void setDistribution(final String value) {
    setPropertyValue(getUserProperties(), "mia.distribution", value);
  }

  /**
   * Only Module.analysis stores anything. The method returns false in every case, whatever module
   * is passed.
   */
  public boolean setModuleDoNotAskMeAnymore(final Module moduleType, final boolean value) {
    switch (moduleType) {
      case analysis:
        setAnalysisDoNotAskMeAnymore(value);
        break;
      default:
        break;
    }
    return false;
  }

  public void setLockedOnProject(final String value) {
    setPropertyValue(getUserProperties(), MIA_LICENSE_LOCKEDONPROJECT, value);
  }

  /**
   * Stores the new end delimiter, then passes it to the action manager of each project the project
   * manager holds, with null in the start position. The value is stored before any project is
   * updated, so it stays stored even if a project update throws.
   */
  public void setEndSeparator(final String value) {
    setPropertyValue(getUserProperties(), MIA_SCRIPTS_DELIMITERS_END, value);
    for (Project aProject : getScriptor().getProjectManager().getProjects()) {
      aProject.getMMScriptsContainer().getActionManager().setScriptSeparators(null, value);
    }
  }

  public void setEndTagText(final String value) {
    // Encoded with encodeMIAAttribute in the same way as the begin tag.
    setPropertyValue(getUserProperties(), MIA_SCRIPTS_DEFAULTTEXT_ENDTAG, XMLEncoder.encodeMIAAttribute(value));
  }

  public void setFileNameText(final String value) {
    // Stored raw, matching the unencoded read in getFileNameText.
    setPropertyValue(getUserProperties(), MIA_SCRIPTS_DEFAULTTEXT_FILENAME, value);
  }

  public void setFindAttributesRestriction(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_FIND_ATTRIBUTESRESTRICTION, value);
  }

  public void setFindDateBetween(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_FIND_DATEBETWEEN, value);
  }

  public void setFindDateDay(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_FIND_DATEDAY, value);
  }

  /**
   * Amounts are stored exactly as given. No numeric check is made, so getFindDateDayAmount returns
   * the same text.
   */
  public void setFindDateDayAmount(final String value) {
    setPropertyValue(getUserProperties(), MIA_FIND_DATEDAYAMOUNT, value);
  }

  public void setFindDateLower(final String value) {
    setPropertyValue(getUserProperties(), MIA_FIND_DATELOWER, value);
  }

  public void setFindDateMonth(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_FIND_DATEMONTH, value);
  }

  public void setFindDateMonthAmount(final String value) {
    setPropertyValue(getUserProperties(), MIA_FIND_DATEMONTHAMOUNT, value);
  }

  public void setFindDateRestriction(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_FIND_DATERESTRICTION, value);
  }

  public void setFindDateType(final String value) {
    setPropertyValue(getUserProperties(), MIA_FIND_DATETYPE, value);
  }

  public void setFindDateUpper(final String value) {
    setPropertyValue(getUserProperties(), MIA_FIND_DATEUPPER, value);
  }

  public void setFindGlobal(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_FIND_GLOBAL, value);
  }

  public void setFindInDocumentation(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_FIND_INDOCUMENTATION, value);
  }

  public void setFindInFileTemplates(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_FIND_INFILETEMPLATES, value);
  }

  public void setFindInMacros(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_FIND_INMACROS, value);
  }

  public void setFindInSelectedCategoriesOnly(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_FIND_INSELECTEDCATEGORIESONLY, value);
  }

  public void setFindInSelectedMetaOnly(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_FIND_INSELECTEDMETAONLY, value);
  }

  public void setFindInSelectedPackagesOnly(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_FIND_INSELECTEDPACKAGESONLY, value);
  }

  public void setFindInServices(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_FIND_INSERVICES, value);
  }

  public void setFindInSource(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_FIND_INSOURCE, value);
  }

  public void setFindInTextTemplates(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_FIND_INTEXTTEMPLATES, value);
  }

  public void setFindInScenarios(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_FIND_INSCENARIOS, value);
  }

  public void setFindMatchCase(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_FIND_MATCHCASE, value);
  }

  public void setFindMatchCaseName(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_FIND_MATCHCASENAME, value);
  }

  public void setFindObjectRestriction(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_FIND_OBJECTRESTRICTION, value);
  }

  public void setFindScriptName(final String value) {
    setPropertyValue(getUserProperties(), MIA_FIND_SCRIPTNAME, value);
  }

  public void setFindScriptText(final String value) {
    setPropertyValue(getUserProperties(), MIA_FIND_SCRIPTTEXT, value);
  }

  public void setFindSingleEvaluation(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_FIND_SINGLEEVALUATION, value);
  }

  public void setFindText(final String value) {
    setPropertyValue(getUserProperties(), MIA_FIND_TEXT, value);
  }

  public void setFindTypeRestriction(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_FIND_TYPERESTRICTION, value);
  }

  public void setFindUp(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_FIND_UP, value);
  }

  public void setFindWholeWord(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_FIND_WHOLEWORD, value);
  }

  public void setFindWrapSearches(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_FIND_WRAPSEARCHES, value);
  }

  public void setGenerateAllBeforeWriting(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_GENERATION_GENERATEALLBEFOREWRITING, value);
  }

  public void setStoreUserCode(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_GENERATION_STOREUSERCODE, value);
  }

  public void setWatchDeletedTags(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_GENERATION_WATCHDELETEDTAGS, value);
  }

  public void setGenerateOnScreen(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_GENERATION_ONSCREEN, value);
    // Reads the value back through the getter after storing it, so the global context receives the
    // value as the property set returns it. Swapping these two lines would copy the old value.
    getScriptor().getGlobalContext().getSystem().setValue(MIA_GENERATION_ONSCREEN, this.getGenerateOnScreen());
  }

  public void setGenerateTrace(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_TRACE_GENERATETRACE, value);
  }

  public void setEmptyGenerationDirectory(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_GENERATION_EMPTYGENERATIONDIR, value);
  }

  /**
   * The trace directory, the hand-coded fragments comparison and the trace file default all follow
   * this value whenever their own keys are unset.
   */
  public void setGenerationDirectory(final String value) {
    setPropertyValue(getUserProperties(), MIA_GENERATION_DIRECTORY, value);
  }

  public void setHandCodedFragmentsDirectory(final String value) {
    setPropertyValue(getUserProperties(), MIA_HANDCODEDFRAGMENTS_DIRECTORY, value);
  }

  public void setTagsHistoryFile(final String value) {
    setPropertyValue(getUserProperties(), MIA_GENERATION_TAGSHISTORYFILE, value);
  }

  public void setTagsReportFile(final String value) {
    setPropertyValue(getUserProperties(), MIA_GENERATION_TAGSREPORTFILE, value);
  }

  public void setGenerationLineSeparatorKind(final String value) {
    setPropertyValue(getUserProperties(), MIA_GENERATION_LINESEPARATORKIND, value);
  }

  public void setHTMLViewerPath(final String value) {
    setPropertyValue(getUserProperties(), MIA_GENERAL_HTMLVIEWER, value);
  }

  public void setTextEditorPath(final String value) {
    setPropertyValue(getUserProperties(), MIA_GENERAL_TEXTEDITOR, value);
  }

  public void setImportFormat(final String value) {
    // Written to the environment set, matching getImportFormat.
    setEnvironmentPropertyValue(MIA_IMPORT_MODEL_FORMAT, value);
  }

  public void setLastProjectUnitKind(final String value) {
    setPropertyValue(getUserProperties(), MIA_KIND_PROJECTUNIT, value);
  }

  public void setLastScenarioElementKind(final String value) {
    setPropertyValue(getUserProperties(), MIA_KIND_SCENARIOELEMENT, value);
  }

  public void setLastUnitMetaObject(final String value) {
    // Environment set, read back by getLastUnitMetaObject.
    setEnvironmentPropertyValue(MIA_GENERATION_UNITMETAOBJECT, value);
  }

  public void setMacroServiceText(final String value) {
    setPropertyValue(getUserProperties(), MIA_SCRIPTS_DEFAULTTEXT_MACROSERVICE, XMLEncoder.encode(value));
  }

  public void setMacroText(final String value) {
    // Encodes the value with encodeMIAAttribute before storing, so getMacroText receives it in the
    // same form as its default.
    setPropertyValue(getUserProperties(), MIA_SCRIPTS_DEFAULTTEXT_MACRO, XMLEncoder.encodeMIAAttribute(value));
  }

  public void setMaskEmptyMetaObjects(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_SCRIPTS_MASKEMPTYMETAOBJECTS, value);
  }

  public void setMaskEmptyCategories(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_CATEGORIES_MASKEMPTYCATEGORIES, value);
  }

  public void setShowOverridableActionsMetaObjects(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_SCRIPTS_SHOWOVERRIDABLEACTIONSMETAOBJECTS, value);
  }

  public void setMaskMetaObjectsWithoutProfile(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_PROFILE_MASKMETAOBJECTSWITHOUTPROFILE, value);
  }

  public void setMetaObjectViewKind(final String value) {
    setPropertyValue(getUserProperties(), MIA_SCRIPTS_METAOBJECTVIEWKIND, value);
  }

  public void setOverwriteFilesWhenModified(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_GENERATION_OVERWRITEFILESWHENMODIFIED, value);
    // Like setGenerateOnScreen, this stores the value first and then copies the stored value into
    // the global context, read back through the getter.
    getScriptor().getGlobalContext().getSystem().setValue(MIA_GENERATION_OVERWRITEFILESWHENMODIFIED,
        this.getOverwriteFilesWhenModified());
  }

  public void setPluginDirectory(final String value) {
    setEnvironmentPropertyValue(MIA_PLUGIN_DIRECTORY, value);
  }

  public void setMetamodelsExcluded(final List<String> metamodelNames) {
    // Replaces the whole excluded list in the user set. getMetamodelsExcluded reads it back.
    setPropertyValues(getUserProperties(), MIA_METAMODEL_EXCLUDED, metamodelNames);

  }

  public void setPreconditionText(final String value) {
    // Encoded in the same way as the precondition default in getPreconditionText.
    setPropertyValue(getUserProperties(), MIA_SCRIPTS_DEFAULTTEXT_PRECONDITION, XMLEncoder.encodeMIAAttribute(value));
  }

  public void setPostActionText(final String value) {
    // Encodes the value before storing, the same encoding getPostactionText applies to its
    // default.
    String encodedValue = XMLEncoder.encodeMIAAttribute(value);
    setPropertyValue(getUserProperties(), MIA_SCRIPTS_DEFAULTTEXT_POSTACTION, encodedValue);
  }

  public void setPostWriteActionText(final String value) {
    setPropertyValue(getUserProperties(), MIA_SCRIPTS_DEFAULTTEXT_POSTWRITEACTION, XMLEncoder.encodeMIAAttribute(value));
  }

  public void setProjectDirectory(final String value) {
    // Stored in the environment set under the key that the legacy project directory name maps to.
    setEnvironmentPropertyValue(MIA_PROJECT_DIRECTORY, value);
  }

  public void setExportDeployableProjectName(final String value) {
    setEnvironmentPropertyValue(MIA_DEPLOYABLE_PROJECT_NAME, value);
  }

  public void setRecentGenerationDirectories(final List<String> files) {
    setEnvironmentPropertyValues(MIA_RECENT_GENERATIONDIRECTORIES, files);
  }

  public void setRecentLaunchedFiles(final List<String> files) {
    setEnvironmentPropertyValues(MIA_RECENT_LAUNCHEDFILES, files);
  }

  public void setRecentLauncherFiles(final List<String> files) {
    setEnvironmentPropertyValues(MIA_RECENT_LAUNCHERFILES, files);
  }

  public void setRecentVisibleLauncherFiles(final List<String> files) {
    setEnvironmentPropertyValues(MIA_RECENT_VISIBLELAUNCHERFILES, files);
  }

  public void setRecentModelFiles(final MetamodelDefinition metaModel, final List<String> files) {
    // Builds the per-metamodel key from the metamodel's name, the same key both
    // getRecentModelFiles overloads produce.
    setEnvironmentPropertyValues(MIA_RECENT_MODELFILES + "." + metaModel.getName(), files);
  }

  public void setRecentPackageFiles(final List<String> files) {
    setEnvironmentPropertyValues(MIA_RECENT_PACKAGEFILES, files);
  }

  public void setRecentProfileFiles(final List<String> files) {
    setEnvironmentPropertyValues(MIA_RECENT_PROFILEFILES, files);
  }

  public void setRecentProjectFiles(final List<String> files) {
    setEnvironmentPropertyValues(MIA_RECENT_PROJECTFILES, files);
  }

  public void setRecentScenarioFiles(final List<String> files) {
    setEnvironmentPropertyValues(MIA_RECENT_SCENARIOFILES, files);
  }

  public void setRecentReportFiles(final List<String> files) {
    setEnvironmentPropertyValues(MIA_RECENT_REPORTFILES, files);
  }

  public void setRecentPluginFiles(final List<String> files) {
    setEnvironmentPropertyValues(MIA_RECENT_PLUGINFILES, files);
  }

  public void setReloadModelAfterGenerating(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_GENERATION_RELOADMODELAFTER, value);
  }

  public void setReloadModelBeforeEachGeneration(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_GENERATION_RELOAD_MODEL_BEFORE, value);
  }

  public void setReloadModelBeforeGeneratingIfModified(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_GENERATION_RELOAD_MODEL_BEFORE_IFMODIFIED, value);
  }

  public void setReloadModelOnlyOnUserDemand(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_GENERATION_RELOAD_MODEL_ONDEMAND, value);
  }

  public void setReloadProjectBeforeEachGeneration(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_GENERATION_RELOAD_PROJECT_BEFORE, value);
  }

  public void setReloadProjectBeforeGeneratingIfModified(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_GENERATION_RELOAD_PROJECT_BEFORE_IFMODIFIED, value);
  }

  public void setReloadProjectOnlyOnUserDemand(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_GENERATION_RELOAD_PROJECT_ONDEMAND, value);
  }

  public void setReplaceText(final String value) {
    setPropertyValue(getUserProperties(), MIA_FIND_REPLACETEXT, value);
  }

  public void setResolution(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_SCRIPTS_RESOLUTION, value);
  }

  public void setColorationTrace(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_TRACES_COLORATION, value);
  }

  public void setScriptText(final String value) {
    setPropertyValue(getUserProperties(), MIA_SCRIPTS_DEFAULTTEXT_SCRIPT, XMLEncoder.encode(value));
  }

  public void setShowInheritedActions(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_SCRIPTS_SHOWINHERITEDACTIONS, value);
  }

  public void setShowNonGenerationSteps(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_SCRIPTS_SHOWNONGENERATIONSTEPS, value);
  }

  public void setShowOverridableActions(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_SCRIPTS_SHOWOVERRIDABLEACTIONS, value);
  }

  public void setShowTraceStatistics(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_ANALYSIS_SHOWSTATISTICS, value);
  }

  public void setShowScriptsWhitespaces(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_SCRIPTS_SHOWWHITESPACES, value);
  }

  public void setShowGenerationWhitespaces(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_GENERATION_SHOWWHITESPACES, value);
  }

  public void setShowGenerationSyntaxHighlight(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_GENERATION_SHOWSYNTAXHIGHLIGHT, value);
  }

  public void setShowAllChildren(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_BROWSER_SHOWALLCHILDREN, value);
  }

  public void setShowAllLinks(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_BROWSER_SHOWALLLINKS, value);
  }

  public void setShowDerivedLinks(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_BROWSER_SHOWDERIVEDLINKS, value);
  }

  public void setShowAllParents(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_BROWSER_SHOWALLPARENTS, value);
  }

  public void setShowEmptyLinks(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_BROWSER_SHOWEMPTYLINKS, value);
  }

  public void setShowEmptyMetas(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_BROWSER_SHOWEMPTYMETAS, value);
  }

  public void setShowInstancesMeta(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_BROWSER_SHOWINSTANCESMETA, value);
  }

  public void setShowTransientLinks(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_BROWSER_SHOWTRANSIENTLINKS, value);
  }

  public void setSortInstances(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_BROWSER_SORTINSTANCES, value);
  }

  public void setShowMetaModelPackages(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_BROWSER_SHOWMETAMODELPACKAGES, value);
  }

  public void setShowModelPackages(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_BROWSER_SHOWMODELPACKAGES, value);
  }

  public void setStartSeparator(final String value) {
    // Mirror of setEndSeparator: stores the value, then passes it to each project's action manager
    // with null in the end position.
    setPropertyValue(getUserProperties(), MIA_SCRIPTS_DELIMITERS_START, value);
    for (Project aProject : getScriptor().getProjectManager().getProjects()) {
      aProject.getMMScriptsContainer().getActionManager().setScriptSeparators(value, null);
    }
  }

  public void setTraceDirectory(final String value) {
    // Environment set. Once stored, this takes precedence over the generation-directory fallback
    // in getTraceDirectory.
    setEnvironmentPropertyValue(MIA_TRACE_DIRECTORY, value);
  }

  public void setSaveTrace(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_TRACE_SAVETRACE, value);
  }

  public void setTraceFile(final String value) {
    // Once stored, replaces the trace.xml default that getTraceFile otherwise derives from the
    // trace directory.
    setEnvironmentPropertyValue(MIA_TRACE_FILE, value);
  }

  public void setTransformationDirectory(final String value) {
    setEnvironmentPropertyValue(MIA_TRANSFORMATION_DIRECTORY, value);
  }

  public void setTransformationProjectDirectory(final String value) {
    setEnvironmentPropertyValue(MIA_TRANSFORMATION_PROJECTDIRECTORY, value);
  }

  public void setTransformationOutputDirectory(final String value) {
    setEnvironmentPropertyValue(MIA_TRANSFORMATION_OUTPUTDIRECTORY, value);
  }

  public void setTransformationParameterFormat(final String key, final String value) {
    // The key must match what getTransformationParameterFormat builds, and its middle segment is
    // what removeUselessTransformationParameters compares with recent project file names.
    setEnvironmentPropertyValue(MIA_TRANSFORMATION_PARAMETERS + "." + key + ".format", value);
  }

  public void setTransformationParameterModel(final String key, final String value) {
    setEnvironmentPropertyValue(MIA_TRANSFORMATION_PARAMETERS + "." + key + ".model", value);
  }

  public void setTransformationParameterWriter(final String key, final String value) {
    setEnvironmentPropertyValue(MIA_TRANSFORMATION_PARAMETERS + "." + key + ".writer", value);
  }

  public void setTransformationParameterReader(final String key, final String value) {
    setEnvironmentPropertyValue(MIA_TRANSFORMATION_PARAMETERS + "." + key + ".reader", value);
  }

  public void setTransformationParameterProjectDirectory(final String key, final String value) {
    setEnvironmentPropertyValue(MIA_TRANSFORMATION_PARAMETERS + "." + key + ".project", value);
  }

  public void setUseDefaultEditor(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_GENERAL_USEDEFAULTEDITOR, value);
  }

  public void setUseGarbageCollector(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_GARBAGECOLLECTOR, value);
  }

  public void setUseRelativeFiles(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_PROJECT_USERELATIVEFILES, value);
  }

  public void setUseSingleEvaluation(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_GENERATION_USESINGLEEVALUATION, value);
  }

  private void setUseAnalysisModule(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_ANALYSIS_USEMODULE, value);
  }

  /**
   * Only Module.analysis is stored. Other modules are ignored and nothing is written for them.
   */
  public void setUseModule(final Module moduleType, final boolean value) {
    switch (moduleType) {
      case analysis:
        setUseAnalysisModule(value);
        break;
      default:
        break;
    }
  }

  public void setExportUsedScripts(final boolean value) {
    // The export setters write to the command-line set, so they change the same values that the
    // export getters read.
    setPropertyValue(getCommandLineProperties(), MIA_ANALYSIS_EXPORTUSEDSCRIPTS, value);
  }

  public void setExportUsedScriptsFilename(final String value) {
    setPropertyValue(getCommandLineProperties(), MIA_ANALYSIS_EXPORTUSEDSCRIPTS_FILE, value);
  }

  public void setExportUnusedScripts(final boolean value) {
    setPropertyValue(getCommandLineProperties(), MIA_ANALYSIS_EXPORTUNUSEDSCRIPTS, value);
  }

  public void setExportUnusedScriptsFilename(final String value) {
    setPropertyValue(getCommandLineProperties(), MIA_ANALYSIS_EXPORTUNUSEDSCRIPTS_FILE, value);
  }

  public void setGenerateMetrics(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_ANALYSIS_GENERATEMETRICS, value);
  }

  public void setSaveMetrics(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_ANALYSIS_SAVEMETRICS, value);
  }

  public void setMetricsFile(final String value) {
    // Environment set. Once stored, this replaces the metrics report fallback in getMetricsFile.
    setEnvironmentPropertyValue(MIA_ANALYSIS_METRICSFILE, value);
  }

  public void setUseBreakPoints(final boolean value) {
    setPropertyValue(getUserProperties(), MIA_TRACE_USEBREAKPOINTS, value);
  }

  public void setMaxNbScriptsHistory(final Integer value) {
    // Stores the decimal text of the Integer, so 80 becomes "80", which getMaxNbScriptsHistory
    // parses back to 80.
    setPropertyValue(getUserProperties(), MIA_HISTORY_MAXNBSCRIPTS, String.valueOf(value));
  }

  public void setMIADocumentationReferential(final String value) {
    setEnvironmentPropertyValue(MIA_DOCUMENTATION_REFERENTIAL, value);
  }

  public String getMIADocumentationStudio() {
    // Falls back to a fixed local address when nothing is stored in the environment set.
    return getEnvironmentPropertyValue(MIA_DOCUMENTATION_STUDIO, "http://127.0.0.1:8089/graphane/studio");
  }

  public void setMIADocumentationStudio(final String value) {
    setEnvironmentPropertyValue(MIA_DOCUMENTATION_STUDIO, value);
  }

  public void setLastTemporaryLauncher(final String value) {
    setPropertyValue(getUserProperties(), MIA_LAST_TEMPORARY_LAUNCHER, value);
  }

  public String getLastTemporaryLauncher() {
    // Empty default. The value is written by setLastTemporaryLauncher in the user set.
    return getPropertyValue(getUserProperties(), MIA_LAST_TEMPORARY_LAUNCHER, "");
  }

  public boolean isShowPrivateScenariosInProjectTree() {
    // Private scenarios are hidden in the project tree by default.
    return getPropertyValue(getUserProperties(), MIA_PROJECTTREE_SHOWPRIVATESCENARIOS, false);
  }

  public void setShowPrivateScenariosInProjectTree(boolean value) {
    setPropertyValue(getUserProperties(), MIA_PROJECTTREE_SHOWPRIVATESCENARIOS, value);
  }

  /**
   * Tells whether the "mia.distribution.community.enable" property is set.
   * 
   * @return the value of the property, false by default
   */
  public boolean isDistributionCommunityEnable() {
    return getPropertyValue(getUserProperties(), MIA_DISTRIBUTION_COMMUNITY_ENABLE, false);
  }

  /**
   * Sets the "mia.distribution.community.enable" property.
   * 
   * @param value
   *          the new value of the property
   */
  public void setDistributionCommunityEnable(boolean value) {
    setPropertyValue(getUserProperties(), MIA_DISTRIBUTION_COMMUNITY_ENABLE, value);
  }

  /**
   * Gets the version under which the project must be compatible to be open.
   * 
   * @return the version of compatible projects
   */
  public int getCompatibleProjectVersion() {
    // The compatible version numbers are fixed in code: 1 for projects, 5 for packages and 1 for
    // profiles. None of them is read from a property.
    return 1;
  }

  /**
   * Gets the version under which the package must be compatible to be open.
   * 
   * @return the version of compatible packages
   */
  public int getCompatiblePackageVersion() {
    return 5;
  }

  /**
   * Gets the version under which the profile must be compatible to be open.
   * 
   * @return the version of compatible profiles
   */
  public int getCompatibleProfileVersion() {
    return 1;
  }

  public File getLmDirectory() {

    // Read only from the command-line set. There is no user or environment fallback and no setter.
    String path = this.getCommandLineProperties().getProperty("mia.lm.directory");
    File result = null;
    if (path != null) {
      result = new File(path);
    }
    // Returns null when the property is absent or the path does not name an existing directory, so
    // callers get either a real directory or null.
    return (result != null && result.isDirectory() ? result : null);
  }
}
