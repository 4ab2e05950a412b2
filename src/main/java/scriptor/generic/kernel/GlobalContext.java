/*
 * Context layered over a system context. Values set here are local, while the project, model and
 * metamodel details and the instance queries are delegated to the parent. getEditor gives a
 * MapEditor view whose operations act on this context. That view treats a key as common when it is
 * set locally, as system when it is set in the system context, and as an override when both are
 * true.
 */
package scriptor.generic.kernel;

import com.mia.core.context.MapEditor;
import com.mia.openapi.gen.Context;

import java.util.List;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;

import scriptor.generic.Scriptor;
import scriptor.generic.kernel.internal.AbstractContext;

public class GlobalContext extends AbstractContext implements Context
{
	private class Editor implements MapEditor
	{
		public void clear() {
			GlobalContext.this.clear();
		}
		public Object getValue(String key) {
			return GlobalContext.this.getValue(key);
		}
		public boolean isCommonKey(String key) {
			return GlobalContext.this.hasLocalValue(key);
		}
		public boolean isOverrideSystemKey(String key) {
			if( isSystemKey( key ) && isCommonKey(key) ) return true; else return false;
		}
		public boolean isSystemKey(String key) {
			return GlobalContext.this.getSystem().hasLocalValue(key);
		}
		public Set keySet() {
			return GlobalContext.this.keySet();
		}
		public void removeKey(String key) {
			GlobalContext.this.remove(key);
		}
		public void setValue(String key, Object value) {
			GlobalContext.this.setValue( key, value );
		}
		public int size() {
			return GlobalContext.this.size();
		}
	}
	public static final String CONTEXT_KEYWORD = "context";
		
	private SystemContext system;
	private Editor editor;
	
	/**
	 * Creates the default Scriptor context with the default parent.
	 * @param scriptor
	 */
	public GlobalContext( Scriptor scriptor )
	{
		// Builds a new SystemContext as the parent; with the two-argument constructor, getSystem
		// casts the parent, so a parent that is not a SystemContext makes getSystem throw
		// ClassCastException.
		this( scriptor, new SystemContext( scriptor ) );
	}
	
	public GlobalContext( Scriptor scriptor, Context parent )
	{
		super( scriptor, parent );
	}
	
	public SystemContext getSystem()
	{
		return (SystemContext) getParent();
	}
	public MapEditor getEditor()
	{
		// The editor is built on the first call and reused on later calls.
		if( editor == null )
			editor = new Editor();
		return editor;
	}
	public String getProjectName() {
		return getParent().getProjectName();
	}
	public String getModelFormat() {
		return getParent().getModelFormat();
	}
	public String getModelFilePath() {
		return getParent().getModelFilePath();
	}
	public String getMetaModelName() {
		return getParent().getMetaModelName();
	}
	public String getMetaModelDirectory() {
		return getParent().getMetaModelDirectory();
	}

	/**
	 * Both instance queries go to the parent unchanged.
	 */
	public List<EObject> allInstances( String instancesTypeName ) {
		return getParent().allInstances( instancesTypeName );
	}

	
	public List<EObject> allSubInstances( String instancesTypeName ) {
		return getParent().allSubInstances( instancesTypeName );
	}
}
