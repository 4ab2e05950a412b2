package scriptor.generic.kernel.internal;

import com.mia.common.Resolvable;
import com.mia.common.ResolvableReference;

/**
 * Abstract class for search and resolution system only for the resolvable
 * reference. Holds the client and calculated supplier
 */
abstract class AbstractResolvableReference implements ResolvableReference {

  /** Current supplier of this resolvable reference */
  private Resolvable supplier;

  /** The client of this resolvable reference */
  private AbstractResolvable client;
  
  AbstractResolvableReference(AbstractResolvable client) {
    this.client = client;
  }
  
  AbstractResolvableReference(AbstractResolvable client, Resolvable supplier) {
    this(client);
    setSupplier(supplier);
  }
  
  /**
   * Returns the client of this resolvable reference
   * 
   * @return the client
   */
  protected AbstractResolvable basicGetClient() {
    return this.client;
  }
  
  /**
   * Find the supplier based on the implementation search algorithm
   * 
   * @return the supplier if found otherwise <code>null</code>
   */
  protected abstract Resolvable findSupplier();

  /*
   * (non-Javadoc)
   * 
   * @see com.mia.common.ResolvableReference#getClient()
   */
  public Resolvable getClient() {
    return this.client;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.mia.common.ResolvableReference#getSupplier()
   */
  public Resolvable getSupplier() {
    return this.supplier;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.mia.common.ResolvableReference#hasSupplier()
   */
  public boolean hasSupplier() {
    if (getSupplier() != null)
      return true;
    return false;
  }

  protected abstract boolean isResolvableProperty();
  
  /*
   * (non-Javadoc)
   * 
   * @see com.mia.common.ResolvableReference#remove()
   */
  public void remove() {
    setSupplier(null);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.mia.common.ResolvableReference#resolveClient()
   */
  public boolean resolveClient() {
    getClient().resolve();
    return true;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.mia.common.ResolvableReference#resolveReference()
   */
  public boolean resolveReference() {
    // Removed or non-resolvable clients are never resolved, and the current supplier is left as
    // is.
    if (getClient().isRemoved() || (!getClient().isResolvable())) {
      return false;
    }

    // A dynamically resolved reference always searches again, even when it holds a supplier.
    boolean hasSupplier = (hasSupplier() && (!isDynamicalyResolved()));
    if (hasSupplier) {
      if (!getSupplier().isRemoved()) {
        setSupplier(supplier);
        return true;
      }
      // Can't keep it
      setSupplier(null);
      hasSupplier = false;
    }

    if (!hasSupplier) {
      Resolvable supplier = findSupplier();
      if (supplier != null) {
        setSupplier(supplier);
        return true;
      }
      // Nothing found
      setSupplier(null);
      return false;
    }
    return false;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.mia.common.ResolvableReference#setSupplier(com.mia.common.Resolvable)
   */
  public boolean setSupplier(Resolvable supplier) {
    // An equal supplier returns false with no event. Setting null while already null still fires,
    // because the check needs a current supplier.
    if ((this.getSupplier() != null) && (this.getSupplier().equals(supplier))) return false;

    Resolvable oldValue = this.supplier;
    this.supplier = supplier;
    basicGetClient().firePropertyChanged("reference", isResolvableProperty(),
        oldValue, supplier);

    return true;
  }

  /**
   * The found supplier is not stored, so hasSupplier stays false afterwards.
   */
  public Resolvable getOrFindSupplier() {
    if (getSupplier() != null)
      return getSupplier();
    return findSupplier();
  }

}
