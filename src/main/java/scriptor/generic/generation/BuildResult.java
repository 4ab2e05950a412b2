package scriptor.generic.generation;

import com.mia.common.Manageable;
import com.mia.resource.MiaEcoreUtil;

import java.beans.PropertyChangeListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.StringTokenizer;

import org.eclipse.emf.ecore.EObject;

import scriptor.generic.common.EvaluationException;
import scriptor.generic.common.GenerationResult;
import scriptor.generic.common.StorableElement;
import scriptor.generic.kernel.MOFAction;

/**
 * A result from generation
 */
public abstract class BuildResult implements Manageable, Comparable, StorableElement, GenerationResult {

	/**
	 * 
	 * @return All the generation results in plural form, for GUI and explanations.
	 */
	public final static String kinds(){
		// Plural label, returned by getKinds() for display.
		return "Generation Results";
	}
	
	public final static String kind(){
		return "Generation Result";
	}

//	 CAUTION: when the fields are set to null, one must check for null values everywhere the field is used
	private GenerationManager	manager;
	/**
	 * The object on which the action is completed to generate the result
	 */
	private EObject					target;
	/**
	 * The action to complete for this result
	 */
	private MOFAction			action;
	private Exception			error;

	/**
	 * Constructor
	 */
	BuildResult(GenerationManager manager, MOFAction action, EObject target){
		this.manager = manager;
		this.action = action;
		this.target = target;
	}

	/**
	 * With this constructor the manager stays null, so the result counts as removed and cannot be
	 * saved until fields are set some other way.
	 */
	BuildResult(){
	}
	
	void setAction(MOFAction action){
		this.action = action;
	}

	/**
	 * Adds a property change listener.
	 * 
	 * @param listener
	 *          the listener to add
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener){
	}

	/**
	 * Removes a property change listener.
	 * 
	 * @param listener
	 *          the listener to remove
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener){
	}
	
	public int compareTo(Object o){
		// Results are ordered by display name, so two results with the same action name and target
		// text compare as equal; o must not be null.
		return toString().compareTo(o.toString());
	}
		
	/**
	 * @return the error we got when running it
	 */
	public Exception getError(){
		return error;
	}
	
	/**
	 * @return A display name which identifies the result
	 */
	public String getName(){
		// Needs a non-null action; the display name is "<action name> on <target text>".
		return getAction().getName() + " on " + MiaEcoreUtil.toString(getTarget());
	}

	public String getQualifiedName(){
		return getName();
	}
	
	/**
	 * @return The kind name of the result
	 */
	public String getKind(){
		return kind();
	}
	
	public String getKinds(){
		return kinds();
	}

	/**
	 * @return The GenerationManager to which this BuildResult belongs
	 */
	public GenerationManager getManager(){
		return manager;
	}
	
	public abstract GenerationKind getGenerationKind();
	
	/**
	 * @return The action to complete for this result
	 */
	public MOFAction getAction(){
		return action;
	}

	/**
	 * @return The object on which the action is completed to generate the result
	 */
	public EObject getTarget(){
		return target;
	}
	
	/**
	 * @return whether the result has an error or not
	 */
	public boolean hasError(){
		// Only reflects what was last passed to setError; nothing clears it automatically.
		return (getError() != null);
	}
	
	/**
	 * @return whether the result has an IO error or not
	 */
	public boolean hasIOError(){
		return getError() instanceof IOException;
	}	
	
	/**
	 * @return whether the contents can be saved on disk, i.e. the result was not removed
	 */
	public boolean canBeSaved(){
		return !isRemoved();
	}

	/**
	 * @return The file associated with this, may be <code>null</code>
	 */
	public File getFile(){
		return null;
	}
	
	/**
	 * @return whether the file has been modified code
	 */
	public boolean isModified(){
		return false;
	}

	/**
	 * Cuts the connection with the location 
	 */
	public void cut(){
	}

	public abstract void save(File outputFile) throws IOException, TagException, EvaluationException;
	
	protected void save(File outputFile, String output, String LF) throws IOException{
		// Every "\n" in output is written as LF, and all other text is written unchanged, in the
		// platform default charset. Example: "a\nb" with LF "\r\n" writes "a\r\nb".
		OutputStream os = new BufferedOutputStream(new FileOutputStream(outputFile));
		try{
			// returnDelims=true makes each "\n" come back as its own token, so it can be swapped for
			// LF.
			StringTokenizer st = new StringTokenizer(output, "\n", true);
			while (st.hasMoreTokens()){
				String l = st.nextToken();
				if (l.equals("\n")){
					os.write(LF.getBytes());
				}
				else{
					os.write(l.getBytes());
				}
			}
		}
		finally{
			os.close();
		}
	}

	/**
	 * Sets the output result, should set the field directly to avoid redundancies 
	 */
	abstract void setOutput(Object output);
	
	abstract void checkOutput() throws EvaluationException;
	
	/**
	 * Clears the output result
	 */
	void clearOutput(){
		// Subclasses decide what a null output becomes.
		setOutput(null);
	}
	
	abstract void evaluationCompleted();
	
	/**
	 * @return whether the result was removed from the architecture
	 */
	public boolean isRemoved(){
		// A null manager is the only removal marker, so remove() cannot be undone here.
		return getManager() == null;
	}
	
	/**
	 * Removes a node from the architecture
	 */
	public void remove(){
		if (isRemoved())
			return;
		// After this, getManager() returns null and canBeSaved() is false; subclasses that save
		// through the manager must not be saved.
		manager = null;
	}

	/**
	 * Sets the error associated with the results when it runs
	 */
	public void setError(Exception error){
		this.error = error;
	}
	
	
	abstract void setGenerationKind(GenerationKind generationKind);
	
	/**
	 * @return A description of the node
	 */
	@Override
	public String toString(){
		return getName();
	}

 	/**
 	 * @return the output, <code>null</code> by default
 	 */
 	public Object getOutput(){
 		return null;
 	}

}
