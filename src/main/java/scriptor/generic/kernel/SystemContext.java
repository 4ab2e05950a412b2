package scriptor.generic.kernel;

import com.mia.openapi.gen.Context;
import com.mia.openapi.oem.TransformationEngineFactory;

import javax.swing.JFrame;

import scriptor.generic.Scriptor;
import scriptor.generic.kernel.internal.AbstractContext;

/**
 * Represents the environment in which scripts are executed
 */
public class SystemContext extends AbstractContext implements Context {
	/**
	 * Values live under these "mia." keys, and all getters read only these.
	 */
	private static final String KEY_MIA_FRAME = "mia.frame";
	private static final String KEY_MIA_PROJECT_NAME = "mia.project.name";
	private static final String KEY_MIA_MODEL_FORMAT = "mia.model.format";
	private static final String KEY_MIA_MODEL_FILEPATH = "mia.model.filePath";
	private static final String KEY_MIA_METAMODEL_NAME = "mia.metamodel.name";
	private static final String KEY_MIA_METAMODEL_DIRECTORY = "mia.metamodel.directory";
    private static final String KEY_MIA_TRANSFORMATION_ENGINE_FACTORY = "mia.transformationEngineFactory";
    
	/**
	 * Mirror keys, written alongside the mia key for frame, project, model format and model file
	 * path.
	 */
	private static final String KEY_SCRIPTOR_FRAME = "scriptor.frame";
	private static final String KEY_SCRIPTOR_PROJECT_NAME = "scriptor.project.name";
	private static final String KEY_SCRIPTOR_MODEL_FORMAT = "scriptor.model.format";
	private static final String KEY_SCRIPTOR_MODEL_FILEPATH = "scriptor.model.filePath";

	public static final String KEY_CONVERT_TAGS = "mia.compatibility.convertTags";
	public static final String KEY_CONVERT_OLD_MIAOBJECT = "mia.compatibility.miaobjectToEObject";
	public static final String KEY_CONVERT_UML21_TO_UML = "mia.compatibility.uml21ToUml";
	public static final String KEY_CONVERT_SHOW_LOG = "mia.compatibility.showLog";

	/**
	 * Creates a context bound to a Scriptor plugin
	 * @param scriptor
	 * - Scriptor
	 */
	SystemContext(Scriptor scriptor) {
		// The constructor is package-private, so contexts are only created inside this package.
		super(scriptor, null);
	}

    /**
	 * Returns the current project name
	 * @return
	 * - the current project name
	 */
	public String getProjectName() {
		return getString(KEY_MIA_PROJECT_NAME);
	}
    
	/**
	 * Returns the current model format
	 * @return
	 * - the current model format
	 */
	public String getModelFormat() {
		return getString(KEY_MIA_MODEL_FORMAT);
	}
    
	/**
	 * Returns the current model path
	 * @return
	 * - the current model path
	 */
	public String getModelFilePath() {
		return getString(KEY_MIA_MODEL_FILEPATH);
	}
    
	/**
	 * Returns the current metamodel name
	 * @return
	 * - the current metamodel name
	 */
	public String getMetaModelName() {
		return getString(KEY_MIA_METAMODEL_NAME);
	}
    
	/**
	 * Returns the current metamodel path
	 * @return
	 * - the current metamodel path
	 */
	public String getMetaModelDirectory() {
		return getString(KEY_MIA_METAMODEL_DIRECTORY);
	}

	/**
	 * Returns the transformation engine factory
	 * @return
	 * - the current transformation engine factory
	 */
	public TransformationEngineFactory getTransformationEngineFactory() {
	    // The cast throws ClassCastException if another type was stored under this key.
	    return (TransformationEngineFactory) getValue(KEY_MIA_TRANSFORMATION_ENGINE_FACTORY);
	}
	
	// stores the value under both the mia key and the scriptor key
	private void setValue(String miaKey, String scriptorKey, Object value) {
		// The mia key is written first and the scriptor key second. Both end up with the same
		// value, so readers of either namespace agree.
		setValue(miaKey, value);
		setValue(scriptorKey, value);
	}
	
	/**
	 * Sets the generation directory
	 * @param destination
	 */
	public void setGenerationDirectory(String destination) {
		// The generation directory uses a literal key with no scriptor mirror and no getter here.
		setValue("mia.generation.directory", destination);
	}
	
	/**
	 * Set the current frame
	 */
	public void setFrame(JFrame frame) {
		setValue(KEY_MIA_FRAME, KEY_SCRIPTOR_FRAME, frame);
	}
	
	/**
	 * Sets the current project.
	 */
	public void setProject(String name) {
		setValue(KEY_MIA_PROJECT_NAME, KEY_SCRIPTOR_PROJECT_NAME, name);
	}
	
	/**
	 * Sets the current model.
	 */
	public void setModel(String modelFormat, String modelFilePath, String metaModelName, String metaModelDirectory) {
		setValue(KEY_MIA_MODEL_FORMAT, KEY_SCRIPTOR_MODEL_FORMAT, modelFormat);
		setValue(KEY_MIA_MODEL_FILEPATH, KEY_SCRIPTOR_MODEL_FILEPATH, modelFilePath);
		// The metamodel name and directory have no scriptor counterpart and are stored under the
		// mia key only.
		setValue(KEY_MIA_METAMODEL_NAME, metaModelName);
		setValue(KEY_MIA_METAMODEL_DIRECTORY, metaModelDirectory);
	}

	public void setTransformationEngineFactory(TransformationEngineFactory resourceRegistry) {
		// The factory is stored under the mia key only.
		setValue(KEY_MIA_TRANSFORMATION_ENGINE_FACTORY, resourceRegistry);
	}

}
