package scriptor.generic.generation;

import java.io.File;

import org.eclipse.emf.ecore.EObject;

import scriptor.generic.kernel.FileTemplate;
import scriptor.generic.kernel.GenerationStep;
import scriptor.generic.kernel.Scenario;

/**
 * The File Selection for the generation
 */
public class FileSelection{
	
	/**
	 * Shared instance with every field null and enabled false; equals is false even against
	 * itself, since the step is null.
	 */
	public static final FileSelection EMPTY = new FileSelection();
	
	private EObject object;
	private File file;
	private GenerationStep generationStep;
	private boolean selected;
	private boolean enabled;
	
	public FileSelection(GenerationStep generationStep){
		this.generationStep = generationStep;
		// New selections start enabled and unselected.
		this.enabled = true;
		this.selected = false;
	}
	
	public FileSelection(EObject object, File file, GenerationStep generationStep){
		this.object = object;
		this.file = file;
		this.generationStep = generationStep;
		this.enabled = true;
		this.selected = false;
	}
	
	private FileSelection(){
	}
	
	@Override
	public String toString(){
		String res;
		// The step type is checked first, so the file name is shown only for other kinds of step.
		if (generationStep instanceof Scenario)
			res = "Scenario - " + generationStep.getName();
		else if (generationStep instanceof FileTemplate)
			res = "FileTemplate - " + generationStep.getName();
		else if (file != null)
			res = "File: " + file.getName();
		else
			res = generationStep == null ? "" : generationStep.getName();
		return res +selectedToString(selected);
	}

	private String selectedToString(boolean isSelected) {
		return " - isSelected: " + selected;
	}
	
	/**
	 * Retreives the Generation step
	 * 
	 * @return The Generation Step contained in the structure
	 */
	public GenerationStep getGenerationStep(){
		return generationStep;
	}

	/**
	 * Sets the generation step 
	 * 
	 * @param generationStep
	 *              The generation Step Contained
	 */
	public void setGenerationStep(GenerationStep generationStep){
		this.generationStep = generationStep;
	}

	/**
	 * Retreives the node which was used to generate the file
	 * 
	 * @return The file Node
	 */
	public EObject getObject(){
		return object;
	}

	/**
	 * @return The file of the structure
	 */
	public File getFile(){
		return file;
	}
	

	/**
	 * Retreives the status of the structure
	 * 
	 * @return true if the structure is selected false otherwise
	 */
	public boolean isSelected(){
		return selected;
	}

	/**
	 * Sets the structure to select
	 * 
	 * @param selected true if the structure is selected false otherwise
	 */
	public void setSelected(boolean selected){
		this.selected = selected;
	}
	
	/**
	 * @return true if the structure is enabled,
	 * 		false otherwise
	 */
	public boolean isEnabled(){
		return enabled;
	}
	
	/**
	 * Sets the status 
	 * 
	 * @param enable true if the structure is enable, false otherwise
	 */
	public void setEnabled(boolean enable){
		this.enabled = enable;
	}
	
	/**
	 * Return true if the value of fs is equal
	 */
	@Override
	public boolean equals(Object obj){
		if (obj instanceof FileSelection){
			FileSelection fs = (FileSelection)obj;
			// Only the step and the object count; file, selected and enabled are ignored. A null
			// step or object is never equal to anything.
			if (generationStep == null || !generationStep.equals(fs.generationStep) || object == null || !object.equals(fs.object)){
				return false;
			}
			else{
				return true;
			}
		}
		else{
			return false;
		}
	}
	

}
