package scriptor.generic.kernel;

import java.util.Iterator;
import java.util.List;

/**
 * Contient les informations necessaires à la generation
 * d'une serie de fichiers à partir d'un element du metamodel.
 */
public interface GenerationDescription extends ScenarioElement
{
	String KIND = "Generation Description";
	/**
	 * Evaluates to "Generation Descriptions".
	 */
	String KINDS = KIND+"s";
	
	Project getProject();

	void setMetaObject( MetaObjectFacade template );
	MetaObjectFacade getMetaObjects();

	MacroService getService();
	ServiceCall getServiceCall();
	void setService( MacroService service );
	/**
	 * Takes a service name, while setService takes the service itself.
	 */
	void setServiceCall( String serviceName );
	boolean isServiceResolved();
	
	boolean getWithSubtypes();
	void setWithSubtypes( boolean truth );
	
	/**
	 * A call can be added by template name or by Template, each optionally at an index in the call
	 * list.
	 */
	FileTemplateCall addFileScriptCall( String name );
	FileTemplateCall addFileScriptCall( String name, int index );
	FileTemplateCall addFileScriptCall( Template template );
	FileTemplateCall addFileScriptCall( Template template, int index );
	List getFileScriptCallNames();
	Iterator<FileTemplateCall> getFileScriptCalls();
	int indexOf( FileTemplateCall call );
	void removeFileScriptCall( FileTemplateCall call );

	/**
	 * Resolve FileScriptCall.
	 */
	void updateFileScriptsCalls();

	/**
	 * Returns the list of available scripts.
	 */
	List getAvailableScripts();
}
