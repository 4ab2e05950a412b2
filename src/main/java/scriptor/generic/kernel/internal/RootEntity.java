package scriptor.generic.kernel.internal;

/**
 * Represents the ordered objects out of MOF. WARNING : subclasses must
 * implement equals(Object anObject) and hashcode(). Implementation such
 * as EObjectImpl can be conidered as good references.
 */
abstract class RootEntity implements Comparable< Object > {

    /**
     * Compares the string representations of this and the supplied object.
     *
     * @param anObject the object to which to compare
     * @return a negative value if this is less than the supplied object, 0 if
     * equal, a positive value if this is greater than the supplied object
     */
    public int compareTo(Object anObject) {
        // Orders entities by toString, which is getName unless a subclass overrides it. A null
        // argument throws NullPointerException, and two entities with the same name compare as 0.
        return toString().compareTo(anObject.toString());
    }

    /**
     * Returns the object name
     */
    public abstract String getName();

    /**
     * Returns the object name.
     */
    public String toString() {
	return getName();
    }

}
