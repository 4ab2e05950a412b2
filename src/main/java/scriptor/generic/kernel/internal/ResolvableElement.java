package scriptor.generic.kernel.internal;

/**
 * Super classe des objets pouvant constituer des nodes de type resolvable
 *
 */
abstract class ResolvableElement extends AbstractResolvable{
	

	protected abstract void basicRemove();

	/**
	 * Supprime l'objet.
	 */
	public void remove() {
		// Unlike containers, the modification is signalled before basicRemove runs.
		if (isRemoved()) return;
		
		setResolvable(false);
		
		// signalement de la modification de la structure (à partir de maintenant l'objet n'existe plus)
		hasBeenModified();
		
		basicRemove();

		getResolveManager().remove(this);
	}
	
	
}
