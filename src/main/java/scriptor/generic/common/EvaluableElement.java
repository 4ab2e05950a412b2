package scriptor.generic.common;

import com.mia.common.Manageable;

/** 
 * Just used to know if this object need to be checked for metacompiling
 * @opt attributes
 */
public interface EvaluableElement extends Manageable {

	/**
	 * Returns normally when the element can be evaluated and throws EvaluationException otherwise.
	 */
	public void checkCanEvaluate() throws EvaluationException;

}// end-of-file
