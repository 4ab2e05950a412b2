/*
 * Runtime error from script evaluation that collects a stack of action frames and may wrap an
 * evaluation stack trace. Callers push frames with fillStack as the error travels outward.
 * toString renders the message, then one "at" line per frame in insertion order, then the wrapped
 * trace's filtered cause when one exists.
 */
package scriptor.generic.kernel;

import com.mia.core.compiler.EvaluationStackTrace;
import com.mia.gen.util.MiaGenEcoreUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

public class EvaluationRuntimeException extends RuntimeException
{
	private static final long serialVersionUID = -6918324352234638771L;

	/**
	 * Base type for stack entries; an entry that is not a StackTraceAction is rendered with its
	 * own toString.
	 */
	public static abstract class StackTraceItem {}
	public static class StackTraceAction extends StackTraceItem
	{
		private MOFAction action;
		private int lineNumber;
		private EObject target;
		
		/**
		 * Private, so within this code frames are created only through fillStack.
		 */
		private StackTraceAction( MOFAction action, int lineNumber, EObject target )
		{
			this.action = action;
			this.lineNumber = lineNumber;
			this.target = target;
		}

		public MOFAction getAction() {
			return action;
		}

		public int getLineNumber() {
			return lineNumber;
		}

		public EObject getTarget() {
			return target;
		}
	}

	/**
	 * Frames in the order fillStack added them; getStackTraceItems copies them into a new array.
	 */
	private List stack = new ArrayList();
	private EvaluationStackTrace stackTrace;

	public EvaluationRuntimeException( String message )
	{
		super( message );
	}
	
	public EvaluationRuntimeException( EvaluationStackTrace stackTrace )
	{
		// The message comes from the cause's toString, so the stack trace and its cause must not
		// be null.
		this( stackTrace.getCause().toString() );
		this.stackTrace = stackTrace;
	}
	
	public String getCauseStackTrace()
	{
		if( stackTrace != null )
			return stackTrace.getCauseFilteredMessage();
		else
			return "";
	}
	
	public void fillStack( MOFAction action, EObject target )
	{
		// Every frame gets -1, which createStackMessage treats as having no line and so omits the
		// ":n" suffix.
		int lineNumber = -1;
		stack.add( new StackTraceAction( action, lineNumber, target ) );
	}
	
	public StackTraceItem[] getStackTraceItems()
	{
		StackTraceItem[] result = new StackTraceItem[stack.size()];
		stack.toArray( result );
		return result;
	}

	public String toString()
	{
		return createStackMessage();
	}
	private String createStackMessage()
	{
		StringBuffer buffer = new StringBuffer();
		
		// - Erreur courante -
		buffer.append( getMessage() );
		
		// - Pile d'execution -
		StackTraceItem[] items = getStackTraceItems();
		for( int i=0; i<items.length; ++i )
		{
			buffer.append( "\n  at " );
			if( items[i] instanceof StackTraceAction )
			{
				MOFAction action = ((StackTraceAction) items[i]).getAction();
				int lineNumber = ((StackTraceAction) items[i]).getLineNumber();
				EObject target = ((StackTraceAction) items[i]).getTarget();
				
				// A frame prints as the meta object's qualified name, a dot and the short
				// signature, then the optional line, then " on " with the quoted target and its
				// qualified extended class in parentheses.
				buffer.append( MiaGenEcoreUtil.getQualifiedName( action.getMetaObjectFacade().getMetaObject(), action.getMMScriptsManager().getProject() ) );
				buffer.append( '.' );
				buffer.append( action.getTextualShortSignatureWithInternalMarker() );
				
				if( lineNumber != -1 )
					buffer.append( ":"+lineNumber );

				buffer.append( " on \"" );
				buffer.append( target );
				buffer.append( "\" (" );
				buffer.append( MiaGenEcoreUtil.getQualifiedName( action.getMMScriptsManager().getProject().getExtendedEClass( target ), action.getMMScriptsManager().getProject() ) );
				buffer.append( ")" );
			}
			else
				buffer.append( items[i].toString() );
		}

		// With no wrapped trace the cause is empty, so no "Caused by" section is added.
		String cause = getCauseStackTrace();
		if( cause.length() > 0 )
			buffer.append( "\n\nCaused by: "+cause );
		
		return buffer.toString();
	}
}
