package scriptor.generic.kernel.internal;

/**
 * Super classe des objets pouvant représenter une racine de l'arbre de résolution.
 *
 */
public abstract class ResolvableRootContainer extends ResolvableContainer{
	/**
	 * A root has no container.
	 */
	protected ResolvableContainer getContainer() {
		return null;
	}

	public abstract boolean isRemoved();

	/**
	 * Modification flags are ignored for roots.
	 */
	public void setModified(boolean modified){
		
	}
}
