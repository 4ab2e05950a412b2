/*
 * Shared constants for generation launches: two launch type identifiers, a prefix built from the
 * first, a history separator and limit, a family token, and string values whose names describe
 * generation options such as model, output directory, line separator and script export.
 */
package scriptor.generic.kernel.internal;

/**
 * Generation launch constants
 */

public interface IGenerationLaunchConstants {

  /**
   * Family of all running launches of a generation script
   */
  public final static Object FAMILY_SCENARIO_GENERATION = new Object();

  /**
   * The two type identifiers differ only in their last segment, launch versus unitLaunch.
   */
  public final static String LAUNCH_TYPE = "com.mia.studio.generation.core.launch";
  public final static String UNIT_LAUNCH_TYPE = "com.mia.studio.generation.core.unitLaunch";

  /**
   * Derived from LAUNCH_TYPE, so it evaluates to com.mia.studio.generation.core.launch/ and
   * follows any change to it.
   */
  public final static String PREFIX = LAUNCH_TYPE + "/";

  public final static String HISTORY_PATH_SEPARATOR = ";";
  public static final int HISTORY_LIMIT = 5;

  public static final String SYMBOLIC_NAME = "bundleSymbolicName";
  public static final String PACKAGE = "packageName";
  public static final String WORKSPACE_ONLY = "workspaceOnly";

  public static final String SCENARIO_NAME = "scenarioName";
  public static final String SCENARIO_META_OBJECT = "scenarioMetaObject";

  public static final String APPLICABLE_TYPE = "applicableType";
  public static final String APPLYTO_SUBTYPES = "applyToSubtypes";

  public static final String METAMODEL = "metamodel";
  public static final String FORMAT = "format";
  public static final String MODEL = "model";
  /**
   * The literal text, not the constant name, is what any string comparison sees:
   * MODEL_ITMF_MANAGER_SELECTED_URI holds modelManagerSelectedURI and
   * MODEL_SELECTION_WITH_ITMF_MANAGER holds selectionWithModelManager.
   */
  public static final String MODEL_ITMF_MANAGER_SELECTED_URI = "modelManagerSelectedURI";
  public static final String MODEL_SELECTION_WITH_ITMF_MANAGER = "selectionWithModelManager";

  public static final String GENERATE_ON_SCREEN = "generateOnScreen";
  public static final String GENERATE_INTO_FILE = "generateIntoFile";

  public static final String GENERATE_TRACES = "generateTraces";

  public static final String OUTPUT_DIRECTORY = "outputDirectory";
  public static final String OUTPUT_DIRECTORY_SAME_AS_SOURCE = "outputDirectoryAsSource";
  public static final String SOURCE_DIRECTORY = "sourceDirectory";
  public static final String WATCH_DELETED_TAGS = "watchDeletedTags";

  /**
   * The value is used exactly as spelled here; editing its letters gives a different string.
   */
  public static final String RESTRICT_TO_METAMODEL = "restrcitToMetamodel";

  public static final String OUTPUT_DIRECTORY_HISTORY = "outputDirectoryHistory";
  public static final String SOURCE_DIRECTORY_HISTORY = "sourceDirectoryHistory";
  public static final String MODEL_HISTORY = "modelHistory";

  public static final String REFRESH_GENERATION_DIRECTORY = "refreshGenerationDirectory";
  public static final String EMPTY_GENERATION_DIRECTORY = "emptyGenerationDirectory";

  /**
   * The constant names spell SCRITPS while the values spell Scripts; only the values reach any
   * comparison.
   */
  public static final String EXPORT_USED_SCRITPS = "exportUsedScripts";
  public static final String EXPORT_UNUSED_SCRITPS = "exportUnusedScripts";

  public static final String USED_SCRIPTS_EXPORT_LOCATION = "usedScriptsExportLocation";
  public static final String UNUSED_SCRIPTS_EXPORT_LOCATION = "unusedScriptsExportLocation";
  public static final String LINE_SEPARATOR = "lineSeparator";
  public static final String OVERWRITE_ONLY_WHEN_MODIFIED = "overwriteOnlyWhenModified";
  public static final String GENERATE_BEFORE_WRITING = "generateBeforeWriting";

  public static final String UNUSED_SCRIPTS_EXPORT_LOCATION_HISTORY = "unusedScriptsExportLocationHistory";
  public static final String USED_SCRIPTS_EXPORT_LOCATION_HISTORY = "usedScriptsExportLocationHistory";
  public static final String REFRESH_MODEL_BEFORE_GENERATION = "refreshModelBeforeGeneration";
  /**
   * This value alone begins with a capital letter, so the string exportAsLocationHistory would not
   * equal it.
   */
  public static final String EXPORT_AS_LOCATION_HISTORY = "ExportAsLocationHistory";

  public static final String REFRESH_MODEL_ALLOWED = "refreshModelBeforeGenerationAllowed";

  public static final String GENERATION_UNIT_DATA_ID = "generationUnitDataID";

  /**
   * These two values use underscores, unlike the camel-case values elsewhere.
   */
  public static final String SELECTED_SCRIPTS = "selected_scripts";
  public static final String SELECTED_MODEL_ELEMENTS = "selected_model_elements";

  public static final String PROPOSE_DEPENDENCIES = "proposeDependencies";

}
