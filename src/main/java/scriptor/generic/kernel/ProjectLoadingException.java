/*
 * Checked exception for problems met while loading a project, wrapping an
 * InvocationTargetException and tagged as either WARNING or ERROR.
 */
package scriptor.generic.kernel;

import java.lang.reflect.InvocationTargetException;

public class ProjectLoadingException extends Exception {

	public static final int WARNING = 0;
	public static final int ERROR = 1;

	private InvocationTargetException exception;
	private int errorKind;

	public ProjectLoadingException(String msg, int kind) {
		// The message-only form wraps the message in an InvocationTargetException with a null
		// target, so getException still returns an object.
		this(new InvocationTargetException(null, msg), kind);
	}

	public ProjectLoadingException(InvocationTargetException e, int kind) {
		super(e.getMessage());
		this.exception = e;
		this.errorKind = kind;
	}

	public InvocationTargetException getException() {
		return exception;
	}

	/**
	 * A kind other than WARNING (0) or ERROR (1) makes both isWarning and isError return false.
	 */
	public boolean isWarning() {
		if(this.errorKind == WARNING)
			return true;
		else
			return false;
	}

	public boolean isError() {
		if(this.errorKind == ERROR)
			return true;
		else
			return false;
	}

}
