/*
 * Describes an action that can be managed and resolved, and provides three value classes used
 * across the kernel. Parameter is a name and type pair, Signature is a name and parameter count
 * used as a lookup key, and Declaration holds the category, name, parameters and return type of a
 * declared action. Signature equality and hashing depend only on name and count, so actions are
 * matched by name and arity. Declaration.getSignature derives such a key from its parameter array.
 */
package scriptor.generic.kernel;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

public interface ManageableAction
{
    Collection getCalls();

    MetaObjectFacade getMetaObjectFacade();

    String getName();

    Parameter[] getParameters();

    TypeKind getReturnType();

    Signature getSignature();

    boolean isManageable();

    boolean isRegisterable();

    void managementPolicyChanged();

    boolean resolve();

    /**
     * Name and type are set once in the constructor and have no setters.
     */
    public static class Parameter implements CalledElement, Serializable
    {
        public static final Parameter[] createParameters(List list)
        {
            // Copies the list into a Parameter array of equal size. An empty list gives an empty
            // array, and an element that is not a Parameter makes System.arraycopy throw
            // ArrayStoreException.
            Parameter[] array = new Parameter[list.size()];
            System.arraycopy(list.toArray(), 0, array, 0, array.length);
            return array;
        }

        public String getName()
        {
            return name;
        }

        public String toString()
        {
            // Type first, then name: a type printing as "String" with name "x" gives "String x".
            return getType() + " " + getName();
        }

        public Parameter(String aName, TypeKind aType)
        {
            name = aName;
            type = aType;
        }

        /**
         * New Parameter sharing the same name string and TypeKind instance.
         */
        public Parameter copy()
        {
            return new Parameter(getName(), getType());
        }

        public TypeKind getType()
        {
            return type;
        }

        private String name;
        private TypeKind type;
        private static final long serialVersionUID = -2128106233393145480L;

        @Override
        public boolean equals(Object obj)
        {
            // Equal only to another Parameter with equal name and equal type; a null name or type
            // on this side throws NullPointerException.
            if (obj instanceof Parameter)
            {
                if (getName().equals(((Parameter) obj).getName()) && getType().equals(((Parameter) obj).getType()))
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
            else
            {
                return false;
            }
        }

        public boolean isRegistrable()
        {
            return true;
        }
    }

    public static class Signature implements Comparable
    {
        public Signature(String aName)
        {
            this(aName, 0, null);
        }

        public Signature(String aName, Collection aCollection)
        {
            this(aName, aCollection.size(), null);
        }

        public Signature(String aName, int parametersCount)
        {
            this(aName, parametersCount, null);
        }

        /**
         * A null target is replaced by CURRENT. CURRENT itself is built while that field is still
         * null, so its own target stays null.
         */
        public Signature(String aName, int aParametersCount, Signature aTarget)
        {
            name = aName;
            parametersCount = aParametersCount;
            target = aTarget;
            if(target==null)
            {
                target = CURRENT;
            }
            // The hash is computed once here. No setter changes name or count afterwards, so the
            // cached value stays valid; a null name throws NullPointerException.
            computeHashCode();
        }

        private void computeHashCode()
        {
            if (parametersCount > 0)
            {
                // With a positive count, "gen" and 2 hash the string "gen|2"; with zero or a
                // negative count only the name is hashed. Equal name and count always give equal
                // hashes, matching equals.
                hashCode = (name + '|' + parametersCount).hashCode();
            }
            else
            {
                hashCode = name.hashCode();
            }
        }

        public boolean equals(Object obj)
        {
            // Decided by name and parameter count. Target and the delegated flag play no part.
            if (obj instanceof Signature && name.equals(((Signature) obj).getName())
                    && parametersCount == ((Signature) obj).getParametersCount())
            {
                return true;
            }
            else
            {
                return false;
            }
        }

        public int hashCode()
        {
            return hashCode;
        }

        public String getName()
        {
            return name;
        }

        public int getParametersCount()
        {
            return parametersCount;
        }

        public Signature getTarget()
        {
            return target;
        }

        public boolean matches(ManageableAction mo)
        {
            // Same rule as equals, applied to a ManageableAction: the name must match and the
            // parameter array length must equal the count.
            if (getName().equals(mo.getName()) && getParametersCount() == mo.getParameters().length)
            {
                return true;
            }
            else
            {
                return false;
            }
        }

        public String toString()
        {
            return getName() + " with " + getParametersCount() + " parameter(s)";
        }

        public int compareTo(Object obj)
        {
            if (obj instanceof Signature)
            {
                Signature actionRef = (Signature) obj;
                // The same name orders by parameter count, and different names order
                // case-insensitively. So "Gen" against "gen" yields 0 regardless of counts, and
                // any non-Signature argument also yields 0.
                if (getName().equals(actionRef.getName()))
                {
                    return new Integer(getParametersCount()).compareTo(new Integer(actionRef.getParametersCount()));
                }
                else
                {
                    return getName().compareToIgnoreCase(actionRef.getName());
                }
            }
            else
            {
                return 0;
            }
        }

        public boolean isDelegated()
        {
            return delegated;
        }

        public void setDelegated(boolean b)
        {
            delegated = b;
        }

        /**
         * Unlike the constructor, this stores a null as is.
         */
        public void setTarget(Signature aTarget)
        {
            target = aTarget;
        }

        /**
         * Default target: name "current", zero parameters.
         */
        public static final Signature CURRENT = new Signature("current");
        private String name;
        private Signature target;
        private int parametersCount;
        private boolean delegated;
        private int hashCode;

    }

    public static class Declaration implements IActionDeclaration
    {
        /**
         * Keeps the given array itself, so later changes to it show through getParameters and
         * getSignature.
         */
        public Declaration(Category aCategory, String aName, Parameter declaredParameters[],
                TypeKind aReturnType)
        {
            category = aCategory;
            name = aName;
            parameters = declaredParameters;
            returnType = aReturnType;
        }

        public Signature getSignature()
        {
            // Builds a new key on each call from the name and array length; a null parameter array
            // throws NullPointerException.
            return new Signature(getName(), getParameters().length);
        }

        public Category getCategory()
        {
            return category;
        }

        public String getName()
        {
            return name;
        }

        public Parameter[] getParameters()
        {
            return parameters;
        }

        public TypeKind getReturnType()
        {
            return returnType;
        }

        private Category category;
        private String name;
        private Parameter[] parameters;
        private TypeKind returnType;
        private String body;
    }
}
