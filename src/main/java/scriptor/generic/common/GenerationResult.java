package scriptor.generic.common;

import com.mia.common.Manageable;

/** 
 * Interface an object must implement if it can be the result of a generation 
 * @stereotype marker
 * @opt attributes
 */
public interface GenerationResult extends Manageable {

	/**
	 * Tells whether this generation result carries an error.
	 */
	public boolean hasError();

}// end-of-file
