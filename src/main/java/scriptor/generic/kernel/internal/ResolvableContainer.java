package scriptor.generic.kernel.internal;

import com.mia.common.IResolvableContainer;
import com.mia.common.Resolvable;
import com.mia.common.ResolveException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Basic implementation for object that can contain items that can be resolvable 
 *
 */
abstract class ResolvableContainer extends AbstractResolvable implements IResolvableContainer{
	
	public Collection getContainedElements() {
		return basicGetContainedElements();
	}

	/**
	 * @return les items directement contenu dans le container
	 */
	protected abstract Collection basicGetContainedElements();

	/**
	 * Does nothing when the container is not resolvable or when its error has the container itself
	 * as source. Otherwise the error is recomputed from children that are not removed, and it is
	 * cleared to null when none of them has an error.
	 */
	void updateChildError(){

		if(!isResolvable()){
			return;
		}
		ResolveException lastError = super.getLastError(); 
		if(lastError != null && lastError.isSource(this) ){
			return;
		}
		// register child error. The first warning encountered is saved as child error; an error of a
		// lightweight resolvable item is turned into an informational error, otherwise the first
		// error encountered is saved as child error
		ResolveException childError = null;
		for(Object object:basicGetContainedElements()){
			Resolvable item = (Resolvable)object;
			if(item!=null && !item.isRemoved()){
				if(item.hasError()){
					lastError = item.getLastError(); 
					if(lastError != null ){
						// Only a first warning takes this branch. Any later error or warning of a
						// lightweight child replaces the container error at once.
						if(childError == null && lastError.isWarning()){
							childError = lastError;
						}else{
							if(item.isLightweightResolvable()){
								// It is a lightweight object it need not be considered as a blocking error
								// Then create an information error.
								super.setLastError(new ResolveException(lastError, 0));
								return;
							}else{
								if(childError == null){
									childError = lastError;
								}
							}
						}
					}
				}
			}
		}
		if(childError != null){
			super.setLastError(new ResolveException(childError, 1));
		}else{
			super.setLastError(null);
		}
	}
	
	protected void setLastError(ResolveException error){
		basicSetLastError(error);
		// updateChildError writes through super.setLastError, so it never re-enters this method.
		updateChildError();
	}
	protected void basicSetLastError(ResolveException error){
		super.setLastError(error);
	}
	
	protected ResolveException basicGetLastError(){
		return super.getLastError(); 
	}

	public ResolveException getLastError(){
		ResolveException error = super.getLastError(); 
		
		if(error!=null && !error.isSource(this)){
			// An error inherited from a removed child is recomputed and read again.
			if(error.getSource().isRemoved()){
				updateChildError();
				if(super.getLastError() != error){
					return getLastError();
				}
			}
		}
		return error;
	}
	
	
	public boolean isLightweightResolvable(){
		return false;
	}

	protected abstract void basicRemove();

	private void propageResolvableProperty(boolean isResolvable){
		// Skipped while the resolve manager is empty. Otherwise it recurses into nested
		// containers.
		if(getResolveManager().isEmpty()){
			return;
		}
		for(Iterator i = basicGetContainedElements().iterator(); i.hasNext();){
			Resolvable element = (Resolvable) i.next();
			element.setResolvable(isResolvable);
			if(element instanceof ResolvableContainer){
				((ResolvableContainer)element).propageResolvableProperty(isResolvable);
			}
		}
	}
	
	private void removeContainedElements(){
		// Loops over a copy, so children that detach during remove() do not disturb the loop.
		for(Iterator i = new ArrayList(basicGetContainedElements()).iterator(); i.hasNext();){
			Resolvable element = (Resolvable) i.next();
			element.remove();
		}
	}

	/**
	 * Runs only once. Children are made unresolvable and removed before the container's own
	 * removal, and unregistering comes last.
	 */
	public void remove() {
		if(isRemoved()){
			return;
		}
		propageResolvableProperty(false);
		removeContainedElements();
		basicRemove();
		// signalement de la modification de la structure
		hasBeenModified();
		getResolveManager().remove(this);
	}
}
