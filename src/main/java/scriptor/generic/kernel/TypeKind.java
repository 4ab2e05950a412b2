package scriptor.generic.kernel;

import com.mia.gen.util.MiaGenEcoreUtil;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Represents an expected type of data.
 */
public abstract class TypeKind implements Comparable<Object>, Serializable {
	/**
	 * Base of all type kinds. Ordering and toString use getTypeName(), and equality depends on the
	 * subclass.
	 */
	private static final long serialVersionUID = 1L;
    /**
     * This is a global switch and defaults to false. Until setCheckTypes(true) is called,
     * isInstance accepts every value.
     */
    private static boolean checkTypes = false;
    
	
    /**
	 * Resolves Java types and meta objects by name
	 */
    public static interface TypeResolver {

        IType findJavaType(String java, IJavaProject project) throws JavaModelException;

        MetaObjectFacade findMetaObject(String type);
    }
    
	/**
	 * Represents a primitive type: string, boolean, integer, float
	 * The {@link TypeKind#isAssignableFrom(TypeKind)} method returns true if the TypeKind is a 
	 * Primitive and then if they are equals. Otherwise it returns true if the TypeKind is an {@link ObjectType}.
	 * For instance:
	 * java.lang.String is a sub-concept of java.lang.Object
	 * java.lang.Integer is not a sub-concept of java.lang.String
	 */
	public static final class PrimitiveType extends TypeKind {
		private static final long serialVersionUID = 1L;
		/**
		 * Built lazily as a fixed-size list in the order STRING, BOOLEAN, INTEGER, FLOAT. parse()
		 * returns the first match in this order.
		 */
		private static List<TypeKind.PrimitiveType> values;
	    /**
	     * The user-friendly name of this ME
	     */
	    public final static String KIND = "primitive";
	    
	    /**
	     * String primitive type.
	     */
	    public static final PrimitiveType STRING = new PrimitiveType(String.class.getSimpleName(), String.class);
	    
	    /**
	     * Integer primitive type.
	     */
	    public static final PrimitiveType INTEGER = new PrimitiveType(Integer.class.getSimpleName(), Integer.class);
	    
	    /**
	     * Float primitive type.
	     */
	    public static final PrimitiveType FLOAT = new PrimitiveType(Float.class.getSimpleName(), Float.class);
	    
	    /**
	     * Boolean primitive type.
	     */
	    public static final PrimitiveType BOOLEAN = new PrimitiveType(Boolean.class.getSimpleName(), Boolean.class);
	    
	    private String typeName;
	    private Class javaClass;
	    
	    /**
	     * PrimitiveType does not override equals, so two primitive types are equal only when they
	     * are the same object. A deserialized copy does not equal these constants.
	     */
	    PrimitiveType(String java, Class primitiveClass) {
	    	typeName = java;
	    	javaClass = primitiveClass;
	    }
	    
		/** 
		 * {@inheritDoc}
		 */
		public String getKind() {
			return KIND;
		}
		
	    /**
	     * @return the javaClass
	     */
	    private Class getJavaClass() {
	        return javaClass;
	    }
	    
	    /** 
	     * {@inheritDoc}
	     */
	    public IType findJavaType(TypeResolver resolver, IJavaProject project) throws JavaModelException {
	        // The resolver is ignored. The project is searched with the qualified class name, for
	        // example "java.lang.Integer".
	        return project.findType(getJavaClass().getName());
	    }

	    
	    /**
	     * @return the simple name of the Java class of this primitive type
	     */
	    public String getTypeName() {
	        // This is the simple name, for example "Integer", and it is what parse() matches
	        // against.
	        return typeName;
	    }
	    
		/**
		 * @return
		 * - list of values of primitive types
		 */
		public static List<PrimitiveType> getValues() {
			if (values == null) {
				values = Arrays.asList(new PrimitiveType[] { STRING, BOOLEAN, INTEGER, FLOAT });
			}
			return values;
		}
		
		/** 
		 * {@inheritDoc}
		 */
		public boolean isAssignableFrom(TypeKind type) {
			boolean result = false;
			// type must not be null. A primitive accepts only the identical primitive constant or
			// ObjectType.OBJECT.
			if(type.isPrimitive()) {
				// it returns true if the TypeKind is a Primitive and then if they are equals.
				result = equals(type);
			}
			else {
				// it returns true if the TypeKind is an object.
				result = type.isObject();
			}
			return result;
		}
		
	    /** 
	     * {@inheritDoc}
	     */
		public boolean basicIsInstance(Object value, Project project) {
			// isInstance has already excluded null, and the match is exact by class, so a Long is
			// not accepted as Integer.
			return getJavaClass().isInstance(value);
		}
		
		/**
		 * @param java
		 *  - the java type refering to a primitive type
		 * @return
		 * - the primitive type which has this java type
		 */
		public static PrimitiveType parse(String java) {
			
			// The match is exact and case-sensitive. Null or unknown names, such as "int", fall
			// back to STRING.
			for (Iterator i = getValues().iterator(); i.hasNext();) {
				PrimitiveType type = (PrimitiveType) i.next();
				if(type.getTypeName().equals(java) ){
					return type;
				}
			}
			
			return STRING;
		}
	}
	
	public static class VoidType extends TypeKind {
        private static final long serialVersionUID = 1L;
		/**
	     * The user-friendly name of this ME
	     */
	    public final static String KIND = "void";
	    
		/**
		 * Void primitive type.
		 */
		public static final VoidType VOID = new VoidType();
	    
	    private VoidType() {
	    	super();
	    }

	
		/** 
		 * {@inheritDoc}
		 */
		public String getKind() {
			return KIND;
		}
		
	    /** 
	     * {@inheritDoc}
	     */
	    public boolean isAssignableFrom(TypeKind type) {
	    	// No kind is accepted, not even VOID itself.
	    	return false; // there is no sub-kind of void
	    }
	    
	    /** 
	     * {@inheritDoc}
	     */
		public boolean basicIsInstance(Object value, Project project) {
			return (value instanceof Void);
		}
		
	    /** 
	     * {@inheritDoc}
	     */
	    public IType findJavaType(TypeResolver resolver, IJavaProject project) throws JavaModelException {
		    // Unlike ObjectType and PrimitiveType, this lookup goes through the resolver.
		    return resolver.findJavaType(Void.class.getName(), project);
	    }

	    public String getTypeName() {
	        return Void.class.getSimpleName();
	    }
	}
	
	/**
	 * This type refers to the abstract java type (java.lang.Object)
	 */
	public static class ObjectType extends TypeKind {
        private static final long serialVersionUID = 1L;
	    public final static String KIND = "object";
	    
		/**
		 * Object type.
		 */
		public static final ObjectType OBJECT = new ObjectType();
	    
	    private ObjectType() {
	    	super();
	    }
	    
		/** 
		 * {@inheritDoc}
		 */
		public String getKind() {
			return KIND;
		}
		
	    /** 
	     * {@inheritDoc}
	     */
	    public boolean isAssignableFrom(TypeKind type) {
	    	// Every kind is accepted, including void.
	    	return true; // there is anything from object
	    }
	    
		public boolean basicIsInstance(Object value, Project project) {
			// We return always true because anything inherits from the java.lang.Object 
			return true;
		}
		
	    /** 
	     * {@inheritDoc}
	     */
	    public IType findJavaType(TypeResolver resolver, IJavaProject project) throws JavaModelException {
		    return project.findType(Object.class.getName());
	    }

	    public String getTypeName() {
	        return Object.class.getSimpleName();
	    }
	}
	
	/**
	 * Java types which are stored as a String value
	 */
	public static class JavaType extends TypeKind {
        private static final long serialVersionUID = 1L;
        /**
	     * The user-friendly name of this ME
	     */
	    public final static String KIND = "java";


		private String typeName;
	    private IType javaClass;
	    
        public JavaType(String java) {
        	// Only the simple name "Class" is expanded to "java.lang.Class". Every other name is
        	// kept as given, so "String" and "java.lang.String" are different types.
        	if(Class.class.getSimpleName().equals(java))
        		typeName = Class.class.getName();
        	else
        		typeName = java;
        }
    	
		/** 
		 * {@inheritDoc}
		 */
		public String getKind() {
			return KIND;
		}
		
        public String getTypeName() {
            return typeName;
        }
        
	    private IType getJavaClass() {
	        return javaClass;
	    }
	    
        private void setJavaClass(IType javaClass) {
            this.javaClass = javaClass;
        }
        
	    /** 
	     * {@inheritDoc}
	     */
	    public boolean isAssignableFrom(TypeKind type) {
	    	// Accepts any kind, whether primitive, void or metamodel.
	    	return true; // each type is a sub-kind of a java pojo (java.lang.Object or java.lang.Class)
	    }
	    
	    /** 
	     * {@inheritDoc}
	     */
		public boolean basicIsInstance(Object value, Project project) {
			// We can allow any value because the JavaType could be a superclass of the value
			// thanks to the isAssignableFrom() method
			// or any value for any unknown class, either it is assignable or its java name
			// does not match
			return true;
		}
		
		/**
		 * Two Java types are equal when their type names are equal
		 */
		public boolean equals(Object arg0) {
			// Equality compares type names only, and a null argument gives false. hashCode uses
			// the same name, which keeps the two consistent.
			if(arg0 instanceof JavaType && getTypeName().equals(((JavaType)arg0).getTypeName())) {
				return true;
			}
			return false;
		}

	    /** {@inheritDoc} */
		public IType findJavaType(TypeResolver resolver, IJavaProject project) throws JavaModelException {
			// The cache is cleared first, so if the resolver throws, no type from an earlier call
			// remains.
			setJavaClass(null);
	        setJavaClass(resolver.findJavaType(getTypeName(), project));
	        return getJavaClass();
	    }

		/**{@inheritDoc}
		 * @see java.lang.Object#hashCode()
		 */
		public int hashCode() {
			return typeName == null ? 0 : typeName.hashCode();
		}
	}
	
	/**
	 * MetaModel types stored as String values
	 */
	public static final class MetaModelType extends TypeKind {
        private static final long serialVersionUID = 1L;
        /**
	     * The user-friendly name of this ME
	     */
	    public final static String KIND = "metaModel";
	    
        private String typeName;
    
	    public MetaModelType(String typeName) {
	        this.typeName = typeName;
	    }

		public String getKind() {
			return KIND;
		}

		
        public boolean equals(Object arg0) {
            if (arg0 instanceof MetaModelType) {
                MetaModelType other = (MetaModelType) arg0;
                return this.getTypeName().equals(other.getTypeName());
            }

            return false;
        }

	    public String getTypeName() {
	        return typeName;
	    }


	    /**
	     * {@inheritDoc}
	     */
	    public IType findJavaType(TypeResolver resolver, IJavaProject project) throws JavaModelException {
	        // A known meta object supplies its Java class name. Otherwise the type name itself is
	        // looked up as a Java type.
	        MetaObjectFacade meta = resolver.findMetaObject(getTypeName());
	        IType javaClass = null;
	        if(meta != null) {
	            javaClass = resolver.findJavaType(meta.getJavaClassName(), project);
	        }
	        else {
	        	javaClass = resolver.findJavaType(getTypeName(), project);
	        }
	        
	        
	        return javaClass;
	    }
	    
	    /** 
	     * {@inheritDoc}
	     */
	    public boolean isAssignableFrom(TypeKind type) {
	    	// it does not equals a String, maybe it matches a sub-kind of java.lang.Object or java.lang.Class
	    	// or it is not a primitive type 
	    	return !type.isPrimitive();
	    }

	    /**
	     * {@inheritDoc}
	     */
		public boolean basicIsInstance(Object value, Project project) {
			// Only EObjects can match a metamodel type.
			if(!(value instanceof EObject)) {
				return false;
			}

			boolean isInstance = false;
			// a matching name or qualified name is an instance, otherwise the super types are checked
			EClass meta = project.getExtendedEClass((EObject)value);
            if(meta.getName().equals(getTypeName()) 
                    || MiaGenEcoreUtil.getQualifiedName(meta, project).equals(getTypeName())) {
    			isInstance = true;
            }
            else {
				for (Iterator i = meta.getEAllSuperTypes().iterator(); i.hasNext();) {
					EClass parent = (EClass) i.next();
					isInstance = isInstance || (parent.getName().equals(getTypeName()) 
			                || MiaGenEcoreUtil.getQualifiedName(parent, project).equals(getTypeName()));
				}
				
			}
			
			return isInstance;
		}
		
		/**{@inheritDoc}
		 * @see java.lang.Object#hashCode()
		 */
		public int hashCode() {
			return typeName == null ? 0 : typeName.hashCode();
		}
	    
		/**
		 * Create a type which is not linked to a meta-object
		 * @param type
		 * - type name for this type
		 * @return
		 * - type which refers to a MetaModelType, without being linked to a standard MetaObject
		 */
		public static TypeKind.MetaModelType parse(String type) {
			// Each call returns a new object. Because equality is by name, two parses of the same
			// name are equal.
			return new TypeKind.MetaModelType(type);
		}
	}
	

	public boolean isPrimitive(){
		return this instanceof PrimitiveType;
	}

	protected abstract boolean basicIsInstance(Object value, Project project);

    /**
     * {@inheritDoc}
     */
	public int compareTo(Object arg0) {
		// The argument must be a TypeKind or a ClassCastException follows. Kinds are compared by
		// name only, so new JavaType("Object") compares 0 with OBJECT although equals is false.
		return this.getTypeName().compareTo(((TypeKind)arg0).getTypeName());
	}
	
	public abstract IType findJavaType(TypeResolver resolver, IJavaProject project) throws JavaModelException;
	
    public static final boolean getCheckTypes() {
        return checkTypes;
    }
    
    public abstract String getKind();
    
    public abstract String getTypeName();
	
	/**
	 * Is a value of the given type statically accepted by this type?
	 * @param type
	 *  - the type to test
	 * @return
	 * - wether a value of the given type could be statically accepted
	 */
	public abstract boolean isAssignableFrom(TypeKind type);

	/**
	 * Is an instance of this typeKind? Checking takes place when {@link TypeKind#getCheckTypes()}
	 * returns true. It returns true when :
	 * <ul>
	 * <li>its value is null</li>
	 * <li>checking mode disabled</li>
	 * <li>its {@link TypeKind#basicIsInstance(Object, Project)} accepts this value</li>
	 * </ul>
	 * @param value
	 *  - the value to test
	 * @param project
	 * - the project into which the current Scriptable is set into
	 * @return
	 * - wether the value is accepted
	 */
	public final boolean isInstance(Object value, Project project) {
		// Null is always accepted. basicIsInstance runs only when checking is on.
		boolean result = !getCheckTypes() || value == null;
		if(!result) {
			result = basicIsInstance(value, project);
		}
		return result;
	}

	public boolean isJavaType(){
		return this instanceof JavaType;
	}


	public boolean isMetaModelType(){
		return this instanceof MetaModelType;
	}

	public boolean isObject() {
		// This checks the class, so only an ObjectType counts. A JavaType named
		// "Object" does not.
		return this instanceof ObjectType;
	}

	public boolean isVoid(){
		return this instanceof VoidType;
	}
	
	/**
	 * Create a {@link TypeKind} from its kind name and type name.
	 * Unknown kind names give {@link ObjectType#OBJECT}.
	 * @param kindName
	 * <ul>
	 * <li>'void' for {@link VoidType#VOID}</li>
	 * <li>'object' for {@link ObjectType#OBJECT}</li>
	 * <li>'primitive' for a {@link PrimitiveType}</li>
	 * <li>'metaModel' to create a {@link MetaModelType}</li>
	 * <li>'java' to create a {@link JavaType}</li>
	 * </ul> 
	 * @param typeName the qualified name
	 * @return a {@link TypeKind}
	 */
	public static final TypeKind parse(String kindName, String typeName) {
		// kindName must not be null, and unknown kinds yield OBJECT. For example,
		// parse("primitive", "int") returns STRING.
		if(kindName.equals(VoidType.KIND)) {
			return VoidType.VOID;
		}
		else if(kindName.equals(ObjectType.KIND)) {
			return ObjectType.OBJECT;
		}
		else if(kindName.equals(PrimitiveType.KIND)) {
			return PrimitiveType.parse(typeName);
		}
		else if(kindName.equals(JavaType.KIND)) {
			return new TypeKind.JavaType(typeName);
		}
		else if(kindName.equals(MetaModelType.KIND)) {
			return TypeKind.MetaModelType.parse(typeName);
		}
		
		return ObjectType.OBJECT;
	}
    
    /**
     * This changes checking for every TypeKind at once.
     */
    public static final void setCheckTypes(boolean check) {
        checkTypes = check;
    }

    public String toString() {
        return getTypeName();
    }

}
