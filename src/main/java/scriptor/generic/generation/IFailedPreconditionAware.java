package scriptor.generic.generation;

/**
 * Allows to inform that an exception is a failed precondition (or not).
 * 
 *
 */
public interface IFailedPreconditionAware {
	
	/**
	 * Return true if an exception is a failed precondition, false if the exception is a true exception
	 * @return true if an exception is a failed precondition, false if the exception is a true exception
	 */
	public boolean isFailedPrecondition();

}
