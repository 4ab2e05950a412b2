package com.mia.openapi.gen;

import com.mia.core.log.LogManager;
import com.mia.openapi.Call;
import com.mia.openapi.gen.tags.CodePortion;
import com.mia.openapi.oem.GenerationFileStatus;
import com.mia.openapi.oem.GenerationMetricsData;
import com.mia.resource.MiaResource;

import java.io.File;
import java.io.PrintStream;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.emf.ecore.EObject;

/**
 * 
 * Manager that contains all generation services
 *
 */
public interface GenerationServicesManager {

	/**
	 * Interface fields are implicitly public static final, so this is a compile-time constant
	 * copied into every class that reads it. Changing the value means recompiling those classes as
	 * well.
	 */
	public static String MANAGER_KEYWORD = "manager";
	
	/**
	 * Main service for the generation :<br>
	 * It obtains the concrete method corresponding to the properties of the
	 * element.
	 */
	public Object action(EObject obj, String method);
	/**
	 * Call counterpart of action(EObject, String). The comment on superAction calls its Call form
	 * the argument version, so the Call form is the one to use when arguments must go with the
	 * method.
	 */
	public Object action(EObject obj, Call method);

	/**
	 * @deprecated use the detector mechanism instead
	 * Find all the instances of a type
	 * @param className the name of the class for the instances
	 * @return the list of instances for that class
	 * @deprecated use {@link Context.allInstances(String) instead}
	 */
	public List allOfClass(String className);

	/**
	 * Find all the EObjects having this type (including sub(s)type(s)
	 * @param typeName the qualified name of the type to look for
	 * @return the list of EObjects matching
	 */
	public List allOfType(String typeName);
	
	/**
	 * Executes the action and returns the result in a String. <br>
	 * It behaves like the 'do' tag except that it allows to make calls directly from the code.
	 */
	public String apply(Object source[], String method);
	
	/**
	 * Same as apply(Object[], String) with an extra leading EObject original. Every operation in
	 * this interface comes in such pairs, with and without original, and for String and Call, so a
	 * change to one form belongs in its twins too.
	 */
	public String apply(EObject original, Object source[], String method);
	
	/**
	 * Executes the action and returns the result in a String. <br>
	 * It behaves like the 'do' tag except that it allows to make calls directly from the code.
	 */
	public String apply(Object source[], Call callPath);
	
	public String apply(EObject original, Object source[], Call callPath);
	
	/**
	 * Executes the action and returns the result in a String. <br>
	 * It behaves like the 'do' tag except that it allows to make calls directly from the code.
	 * Allows to set the separator in the end
	 */
	public String apply(Object source[], String method, String separator);
	
	public String apply(EObject original, Object source[], String method, String separator);
	
	/**
	 * Executes the action and returns the result in a String. <br>
	 * It behaves like the 'do' tag except that it allows to make calls directly from the code.
	 * Allows to set the separator in the end
	 */
	public String apply(Object source[], Call callPath, String separator);
	
	public String apply(EObject original, Object source[], Call callPath, String separator);
	
	/**
	 * A bare null first argument does not compile here, because it also fits apply(Object[],
	 * String, String), where the last String is a separator rather than a call path. Cast the null
	 * to EObject to choose this form.
	 */
	public String apply(EObject original, String collection, String callPath);
	
	public String apply(EObject original, String collection, Call callPath);
	
	public String apply(EObject original, Call collection, String callPath);
	
	
	/**
	 * A bare null second argument is ambiguous among the String, Call, Object[], Collection and
	 * Iterator forms of this four-argument overload, so cast it to the intended type.
	 */
	public String apply(EObject original, String collection, String callPath, String separator);
	
	public String apply(EObject original, Call collection, String callPath, String separator);
	
	public String apply(EObject original, String collection, Call callPath, String separator ) ;
	
	
	public String apply(EObject original, Call collection, Call callPath);
	
	public String apply(EObject original, Call collection, Call callPath, String separator );
	
	
	/**
	 * A bare null source fits the Object[], Collection and Iterator overloads alike and will not
	 * compile without a cast.
	 */
	public <T> String apply(Collection<T> source, String method);
	
	public <T> String apply(EObject original, Collection<T> source, String method);
	
	/**
	 * Executes the action and returns the result in a String. <br>
	 * It behaves like the 'do' tag except that it allows to make calls directly from the code.
	 */
	public <T> String apply(Collection<T> source, Call callPath);
	
	public <T> String apply(EObject original, Collection<T> source, Call callPath);
	
	/**
	 * Executes the action and returns the result in a String. <br>
	 * It behaves like the 'do' tag except that it allows to make calls directly from the code.
	 * Allows to set the separator in the end
	 */
	public <T> String apply(Collection<T> source, String method, String separator);
	
	public <T> String apply(EObject original, Collection<T> source, String method, String separator);
	
	/**
	 * Executes the action and returns the result in a String. <br>
	 * It behaves like the 'do' tag except that it allows to make calls directly from the code.
	 * Allows to set the separator in the end
	 */
	public <T> String apply(Collection<T> source, Call callPath, String separator);
	
	public <T> String apply(EObject original, Collection<T> source, Call callPath, String separator);
	
	
	/**
	 * An Iterator cannot be rewound, so hand each call a fresh one rather than one another call
	 * has already walked.
	 */
	public <T> String apply(Iterator<T> source, String method);
	
	public <T> String apply(EObject original, Iterator<T> source, String method);
	
	/**
	 * Executes the action and returns the result in a String. <br>
	 * It behaves like the 'do' tag except that it allows to make calls directly from the code.
	 */
	public <T> String apply(Iterator<T> source, Call callPath);
	
	public <T> String apply(EObject original, Iterator<T> source, Call callPath);
	
	/**
	 * Executes the action and returns the result in a String. <br>
	 * It behaves like the 'do' tag except that it allows to make calls directly from the code.
	 * Allows to set the separator in the end
	 */
	public <T> String apply(Iterator<T> source, String method, String separator);
	
	public <T> String apply(EObject original, Iterator<T> source, String method, String separator);
	
	/**
	 * Executes the action and returns the result in a String. <br>
	 * It behaves like the 'do' tag except that it allows to make calls directly from the code.
	 * Allows to set the separator in the end
	 */
	public <T> String apply(Iterator<T> source, Call callPath, String separator);
	
	public <T> String apply(EObject original, Iterator<T> source, Call callPath, String separator);
	
	
	/**
	 * Returns a raw List, so element types go unchecked at compile time and callers cast what they
	 * read. A String[] or EObject[] also binds here, since Java arrays are covariant.
	 */
	public List collect(Object[] source, String method);
	
	public List collect(EObject original, Object[] source, String method);
	
	/**
	 * Executes the action and returns the result in a List. <br>
	 * It behaves like the 'do' tag except that it allows to make calls directly from the code.
	 */
	public List collect(Object[] source, Call callPath);
	
	public List collect(EObject original, Object[] source, Call callPath);
	
	/**
	 * Executes the action and returns the result in a List. <br>
	 * It behaves like the 'do' tag except that it allows to make calls directly from the code.
	 */
	public List collect(Object[] source, String method, boolean keepNull);
	
	/**
	 * The keepNull flag is a primitive boolean, so passing a null Boolean throws
	 * NullPointerException on unboxing before the call is made.
	 */
	public List collect(EObject original, Object[] source, String method, boolean keepNull);
	
	
	
	/**
	 * Executes the action and returns the result in a List. <br>
	 * It behaves like the 'do' tag except that it allows to make calls directly from the code.
	 */
	public List collect(Object[] source, Call callPath, boolean keepNull);
	
	public List collect(EObject original, Object[] source, Call callPath, boolean keepNull);

	
	/**
	 * The collection is given as a String or Call rather than as elements, and original is the
	 * only model object supplied. With three Strings in a row, swapping collection and callPath
	 * still compiles.
	 */
	public List collect(EObject original, String collection, String callPath);
	
	public List collect(EObject original, Call collection, String callPath);
	
	public List collect(EObject original, String collection, Call callPath);
	
	public List collect(EObject original, Call collection, Call callPath);
	
	public List collect(EObject original, String collection, String callPath, boolean keepNull);
	
	public List collect(EObject original, Call collection, String callPath, boolean keepNull);
	
	public List collect(EObject original, String collection, Call callPath, boolean keepNull);
	
	public List collect(EObject original, Call collection, Call callPath, boolean keepNull);
	
	
	

	
	
	public <V> List collect(Collection<V> source, String method);
	
	public <V> List collect(EObject original, Collection<V> source, String method);
	
	/**
	 * Executes the action and returns the result in a List. <br>
	 * It behaves like the 'do' tag except that it allows to make calls directly from the code.
	 */
	public <V> List collect(Collection<V> source, Call callPath);
	
	public <V> List collect(EObject original, Collection<V> source, Call callPath);
	
	/**
	 * Executes the action and returns the result in a List. <br>
	 * It behaves like the 'do' tag except that it allows to make calls directly from the code.
	 */
	public <V> List collect(Collection<V>  source, String method, boolean keepNull);
	
	public <V> List collect(EObject original, Collection<V>  source, String method, boolean keepNull);
	
	/**
	 * Executes the action and returns the result in a List of objects. <br>
	 * It behaves like the 'do' tag except that it allows to make calls directly from the code.
	 */
	public <V> List collect(Collection<V>  source, Call callPath, boolean keepNull);
	
	public <V> List collect(EObject original, Collection<V>  source, Call callPath, boolean keepNull);
	
	
	/**
	 * Returns a raw List like the other collect forms. The Iterator is walked by this call and
	 * cannot be reused afterwards.
	 */
	public <V> List collect(Iterator<V> source, String method);
	
	public <V> List collect(EObject original, Iterator<V> source, String method);
	
	/**
	 * Executes the action and returns the result in a List. <br>
	 * It behaves like the 'do' tag except that it allows to make calls directly from the code.
	 */
	public <V> List collect(Iterator<V> source, Call callPath);
	
	public <V> List collect(EObject original, Iterator<V> source, Call callPath);
	
	/**
	 * Executes the action and returns the result in a List of objects. <br>
	 * It behaves like the 'do' tag except that it allows to make calls directly from the code.
	 */
	public <V> List collect(Iterator<V>  source, String method, boolean keepNull);
	
	public <V> List collect(EObject original, Iterator<V>  source, String method, boolean keepNull);
	
	/**
	 * Executes the action and returns the result in a List of objects. <br>
	 * It behaves like the 'do' tag except that it allows to make calls directly from the code.
	 */
	public <V> List collect(Iterator<V>  source, Call callPath, boolean keepNull);
	
	public <V> List collect(EObject original, Iterator<V>  source, Call callPath, boolean keepNull);
	
	
	/**
	 * The return type is EObject for every detect overload, whatever the element type of source.
	 */
	public EObject detect(Object[] source, String method, Object end);

	public EObject detect(EObject original, Object[] source, String method, Object end);
	
	/**
	 * Executes the action and returns the result as an EObject. <br>
	 * It behaves like the 'do' tag except that it allows to make calls directly from the code.
	 */
	public EObject detect(Object[] source, Call callPath, Object end);

	public EObject detect(EObject original, Object[] source, Call callPath, Object end);

	/**
	 * A bare null second argument is ambiguous here with detect(EObject, Object[], String, Object)
	 * and the Collection and Iterator forms, so cast it.
	 */
	public EObject detect(EObject original, String collection, String callPath, Object end);
	
	
	public EObject detect(EObject original, Call collection, String callPath, Object end);
	

	public EObject detect(EObject original, String collection, Call callPath, Object end);
	
	
	
	
	public EObject detect(EObject original, Call collection, Call callPath, Object end);
	

	
	/**
	 * The end parameter is typed Object in every detect, select and reject overload, so any value
	 * compiles here, including a boxed primitive.
	 */
	public <T> EObject detect(Collection<T> source, String method, Object end);
	
	public <T> EObject detect(EObject original, Collection<T> source, String method, Object end);
	
	/**
	 * Executes the action and returns the result as an EObject. <br>
	 * It behaves like the 'do' tag except that it allows to make calls directly from the code.
	 */
	public <T> EObject detect(Collection<T> source, Call callPath, Object end);
	
	public <T> EObject detect(EObject original, Collection<T> source, Call callPath, Object end);
	
	
	public <T> EObject detect(Iterator<T> source, String method, Object end);
	
	public <T> EObject detect(EObject original, Iterator<T> source, String method, Object end);
	
	/**
	 * Executes the action and returns the result as an EObject. <br>
	 * It behaves like the 'do' tag except that it allows to make calls directly from the code.
	 */
	public <T> EObject detect(Iterator<T> source, Call callPath, Object end);
	
	public <T> EObject detect(EObject original, Iterator<T> source, Call callPath, Object end);
	

	
	/**
	 * @deprecated use the select() method instead
	 * get the List of metaobject referenced of a proxied object
	 * @param obj the proxied object
	 * @param ref the reference name
	 * @return a List of metaobject objects, null for the EMFModels and an
	 * empty list for the others
	 */
	public List getList(EObject obj, String ref);

	/**
	 * @deprecated use the select() method instead
	 * get the List of metaobject referenced of a proxied object
	 * @param obj the proxied object
	 * @param ref the reference name
	 * @return a List of metaobject objects, null for the EMFModels and an
	 * empty list for the others
	 */
	public List getList(EObject obj, Call ref);

	/**
	 * @deprecated use the apply(EObject, String, String) method instead
	 * Search an attribute named 'ref' in the
	 * proxied object and returns its string value or null if not found
	 * @param proxied object associated with a meta object.
	 * @param ref name of the attribute to look for.
	 * @return the meta object value of the specified attribute or null if this attribute doesn't exist for the
	 * meta object of the proxied object.
	 */
	public String getString(EObject obj, String ref);

	/**
	 * @deprecated use the apply(EObject, String, String) method instead
	 * Search an attribute named 'ref' in the
	 * proxied object and returns its string value or null if not found
	 * @param proxied object associated with a meta object.
	 * @param ref name of the attribute to look for.
	 * @return the meta object value of the specified attribute or null if this attribute doesn't exist for the
	 * meta object of the proxied object.
	 */
	public String getString(EObject obj, Call ref);

	/**
	 * @deprecated use the apply() method instead
	 * Search an attribute named 'ref' in the
	 * proxied object and returns its value or null if not found
	 * @param proxied object associated with a meta object.
	 * @param ref name of the attribute to look for.
	 * @return the meta object value of the specified attribute or null if this attribute doesn't exist for the
	 * meta object of the proxied object.
	 */
	public boolean getBoolean(EObject obj, String ref);

	/**
	 * @deprecated use the apply() method instead
	 * Search an attribute named 'ref' in the
	 * proxied object and returns its value or null if not found
	 * @param proxied object associated with a meta object.
	 * @param ref name of the attribute to look for.
	 * @return the meta object value of the specified attribute or null if this attribute doesn't exist for the
	 * meta object of the proxied object.
	 */
	public boolean getBoolean(EObject obj, Call ref);

	/**
	 * @deprecated use the apply() method instead
	 * Search an attribute named 'ref' in the
	 * proxied object and returns its value or null if not found
	 * @param proxied object associated with a meta object.
	 * @param ref name of the attribute to look for.
	 * @return the meta object value of the specified attribute or null if this attribute doesn't exist for the
	 * meta object of the proxied object.
	 * @throws IllegalArgumentException parent will be cast into String
	 */
	public char getChar(EObject obj, String ref) throws IllegalArgumentException;

	/**
	 * @deprecated use the apply() method instead
	 * Search an attribute named 'ref' in the
	 * proxied object and returns its value or null if not found
	 * @param proxied object associated with a meta object.
	 * @param ref name of the attribute to look for.
	 * @return the meta object value of the specified attribute or null if this attribute doesn't exist for the
	 * meta object of the proxied object.
	 * @throws IllegalArgumentException parent will be cast into String
	 */
	public char getChar(EObject obj, Call ref) throws IllegalArgumentException;


	/**
	 * @deprecated use the apply() method instead
	 * Search an attribute named 'ref' in the
	 * proxied object and returns its value or null if not found
	 * @param obj proxied object associated with a meta object.
	 * @param ref name of the attribute to look for.
	 * @return the meta object value of the specified attribute or null if this attribute doesn't exist for the
	 * meta object of the proxied object.
	 * @throws NumberFormatException parent will be cast into Byte
	 */
	public byte getByte(EObject obj, String ref) throws NumberFormatException;
	
	/**
	 * @deprecated use the apply() method instead
	 * Search an attribute named 'ref' in the
	 * proxied object and returns its value or null if not found
	 * @param obj proxied object associated with a meta object.
	 * @param ref name of the attribute to look for.
	 * @return the meta object value of the specified attribute or null if this attribute doesn't exist for the
	 * meta object of the proxied object.
	 * @throws NumberFormatException parent will be cast into Byte
	 */
	public byte getByte(EObject obj, Call ref) throws NumberFormatException;
	
	/**
	 * @deprecated use the apply() method instead
	 * Search an attribute named 'ref' in the
	 * proxied object and returns its value or null if not found
	 * @param obj proxied object associated with a meta object.
	 * @param ref name of the attribute to look for.
	 * @return the meta object value of the specified attribute or null if this attribute doesn't exist for the
	 * meta object of the proxied object.
	 * @throws NumberFormatException parent will be cast into Double
	 */
	public double getDouble(EObject obj, String ref) throws NumberFormatException;
	
	/**
	 * @deprecated use the apply() method instead
	 * Search an attribute named 'ref' in the
	 * proxied object and returns its value or null if not found
	 * @param obj proxied object associated with a meta object.
	 * @param ref name of the attribute to look for.
	 * @return the meta object value of the specified attribute or null if this attribute doesn't exist for the
	 * meta object of the proxied object.
	 * @throws NumberFormatException parent will be cast into Double
	 */
	public double getDouble(EObject obj, Call ref) throws NumberFormatException;
	
	/**
	 * @deprecated use the apply() method instead
	 * Search an attribute named 'ref' in the
	 * proxied object and returns its value or null if not found
	 * @param obj proxied object associated with a meta object.
	 * @param ref name of the attribute to look for.
	 * @return the meta object value of the specified attribute or null if this attribute doesn't exist for the
	 * meta object of the proxied object.
	 * @throws NumberFormatException parent will be cast into Float
	 */
	public float getFloat(EObject obj, String ref) throws NumberFormatException;

	/**
	 * @deprecated use the apply() method instead
	 * Search an attribute named 'ref' in the
	 * proxied object and returns its value or null if not found
	 * @param obj proxied object associated with a meta object.
	 * @param ref name of the attribute to look for.
	 * @return the meta object value of the specified attribute or null if this attribute doesn't exist for the
	 * meta object of the proxied object.
	 * @throws NumberFormatException parent will be cast into Float
	 */
	public float getFloat(EObject obj, Call ref) throws NumberFormatException;

	/**
	 * @deprecated use the apply() method instead
	 * Search an attribute named 'ref' in the
	 * proxied object and returns its value or null if not found
	 * @param obj proxied object associated with a meta object.
	 * @param ref name of the attribute to look for.
	 * @return the meta object value of the specified attribute or null if this attribute doesn't exist for the
	 * meta object of the proxied object.
	 * @throws NumberFormatException parent will be cast into Int
	 */
	public int getInt(EObject obj, String ref) throws NumberFormatException;
	
	/**
	 * @deprecated use the apply() method instead
	 * Search an attribute named 'ref' in the
	 * proxied object and returns its value or null if not found
	 * @param obj proxied object associated with a meta object.
	 * @param ref name of the attribute to look for.
	 * @return the meta object value of the specified attribute or null if this attribute doesn't exist for the
	 * meta object of the proxied object.
	 * @throws NumberFormatException parent will be cast into Int
	 */
	public int getInt(EObject obj, Call ref) throws NumberFormatException;
	
	public Object getLinkedObject(EObject context, String tag);
	
	/**
	 * Plural form of getLinkedObject for the same tag. It returns a raw List, while the singular
	 * returns a plain Object that callers must cast.
	 */
	public List getLinkedObjects(EObject context, String tag);
	
	/**
	 * @deprecated use the apply() method instead
	 * Search an attribute named 'ref' in the
	 * proxied object and returns its value or null if not found
	 * @param proxied object associated with a meta object.
	 * @param ref name of the attribute to look for.
	 * @return the meta object value of the specified attribute or null if this attribute doesn't exist for the
	 * meta object of the proxied object.
	 * @throws NumberFormatException parent will be cast into Long
	 */
	public long getLong(EObject obj, String ref) throws NumberFormatException;

	/**
	 * @deprecated use the apply() method instead
	 * Search an attribute named 'ref' in the
	 * proxied object and returns its value or null if not found
	 * @param proxied object associated with a meta object.
	 * @param ref name of the attribute to look for.
	 * @return the meta object value of the specified attribute or null if this attribute doesn't exist for the
	 * meta object of the proxied object.
	 * @throws NumberFormatException parent will be cast into Long
	 */
	public long getLong(EObject obj, Call ref) throws NumberFormatException;

	/**
	 * Return the first (and often only) MIAResource loaded in this context
	 */
	public MiaResource getMainModel();

	/**
	 * Return all the MIAResources loaded in this context
	 */
	public List<MiaResource> getModels();
	
	/**
	 * @deprecated use the apply() method instead
	 * Search an attribute named 'ref' in the
	 * proxied object and returns its value or null if not found
	 * @param proxied object associated with a meta object.
	 * @param ref name of the attribute to look for.
	 * @return the meta object value of the specified attribute or null if this attribute doesn't exist for the
	 * meta object of the proxied object.
	 * @throws NumberFormatException parent will be cast into Short
	 */
	public short getShort(EObject obj, String ref) throws NumberFormatException;
	
	/**
	 * @deprecated use the apply() method instead
	 * Search an attribute named 'ref' in the
	 * proxied object and returns its value or null if not found
	 * @param proxied object associated with a meta object.
	 * @param ref name of the attribute to look for.
	 * @return the meta object value of the specified attribute or null if this attribute doesn't exist for the
	 * meta object of the proxied object.
	 * @throws NumberFormatException parent will be cast into Short
	 */
	public short getShort(EObject obj, Call ref) throws NumberFormatException;
	
	/**
	* @deprecated use the detector instead
	* @return true if the given object is of the specified class
	*/
	public boolean isOfClass(EObject obj, String name);
	 
	/**
	 * Indicates if the source is of the specified type (meta_object_name or meta_object_qname)
	 */
	public boolean isOfType(EObject obj, String name);

	public List reject(Object[] source, String method, Object end);
	
	public List reject(EObject original, Object[] source, String method, Object end);
	
	/**
	 * Executes the action and returns the result in a List. <br>
	 * It behaves like the 'do' tag except that it allows to make calls directly from the code.
	 */
	public List reject(Object[] source, Call callPath, Object end);
	
	public List reject(EObject original, Object[] source, Call callPath, Object end);

	
	/**
	 * A bare null second argument is ambiguous with reject(EObject, Object[], String, Object) and
	 * the Collection and Iterator forms, so cast it.
	 */
	public List reject(EObject original, String collection, String callPath, Object end);

	public List reject(EObject original, String collection, Call callPath, Object end);

	public List reject(EObject original, Call collection, String callPath, Object end);

	public List reject(EObject original, Call collection, Call callPath, Object end);
	
	public <T> List reject(Collection<T> source, String method, Object end);
	
	public <T> List reject(EObject original, Collection<T> source, String method, Object end);
	
	/**
	 * Executes the action and returns the result in a List. <br>
	 * It behaves like the 'do' tag except that it allows to make calls directly from the code.
	 */
	public <T> List reject(Collection<T> source, Call callPath, Object end);
	
	public <T> List reject(EObject original, Collection<T> source, Call callPath, Object end);
	
	public <T> List reject(Iterator<T> source, String method, Object end);
	
	public <T> List reject(EObject original, Iterator<T> source, String method, Object end);
	
	/**
	 * Executes the action and returns the result in a List. <br>
	 * It behaves like the 'do' tag except that it allows to make calls directly from the code.
	 */
	public <T> List reject(Iterator<T> source, Call callPath, Object end);
	
	public <T> List reject(EObject original, Iterator<T> source, Call callPath, Object end);

	
	/**
	 * select and reject take exactly the same parameter lists, so a call meant for one compiles
	 * just as well against the other and the compiler cannot catch a swap.
	 */
	public List select(Object[] source, String method, Object end);
	
	public List select(EObject original, Object[] coll, String method, Object end);
	
	/**
	 * Executes the action and returns the result in a List. <br>
	 * It behaves like the 'do' tag except that it allows to make calls directly from the code.
	 */
	public List select(Object[] source, Call callPath, Object end);
	
	public List select(EObject original, Object[] coll, Call callPath, Object end);

	
	/**
	 * A bare null second argument is ambiguous with select(EObject, Object[], String, Object) and
	 * the Collection and Iterator forms, so cast it.
	 */
	public List select(EObject original, String collection, String callPath, Object end);
	
	public List select(EObject original, String collection, Call callPath, Object end);

	public List select(EObject original, Call collection, String callPath, Object end);

	public List select(EObject original, Call collection, Call callPath, Object end);

	
	public <T> List select(Collection<T> source, String method, Object end);
	
	public <T> List select(EObject original, Collection<T> source, String method, Object end);
	
	/**
	 * Executes the action and returns the result in a List. <br>
	 * It behaves like the 'do' tag except that it allows to make calls directly from the code.
	 */
	public <T> List select(Collection<T> source, Call callPath, Object end);
	
	public <T> List select(EObject original, Collection<T> source, Call callPath, Object end);
	
	
	public <T> List select(Iterator<T> source, String method, Object end);
	
	public <T> List select(EObject original, Iterator<T> source, String method, Object end);
	
	/**
	 * Executes the action and returns the result in a List. <br>
	 * It behaves like the 'do' tag except that it allows to make calls directly from the code.
	 */
	public <T> List select(Iterator<T> source, Call callPath, Object end);
	
	public <T> List select(EObject original, Iterator<T> source, Call callPath, Object end);

	
	public List sort(Object[] source, String criteria);
	
	public List sort(EObject original, Object[] source, String criteria);
	
	/**
	 * Executes the action and returns the result in a List. <br>
	 * It behaves like the 'do' tag except that it allows to make calls directly from the code.
	 */
	public List sort(Object[] source, Call callPath);
	
	public List sort(EObject original, Object[] coll, Call callPath);
	
	/**
	 * The reverse flag is a primitive boolean, so a null Boolean throws NullPointerException on
	 * unboxing. Dropping the flag selects sort(Object[], String) instead.
	 */
	public List sort(Object[] source, String method, boolean reverse);
	
	public List sort(EObject original, Object[] coll, String method, boolean reverse);
	
	/**
	 * Executes the action and returns the result.
	 */
	public List sort(Object[] source, Call callPath, boolean reverse);
	
	public List sort(EObject original, Object[] coll, Call callPath, boolean reverse);

	public List sort(EObject original, String collection, String callPath);

	public List sort(EObject original, Call collection, String callPath);

	public List sort(EObject original, String collection, Call callPath);

	public List sort(EObject original, Call collection, Call callPath);
	/**
	 * These four overloads cover every mix of String and Call for collection and callPath. A bare
	 * null collection is ambiguous among them and with the Object[], Collection and Iterator
	 * forms.
	 */
	public List sort(EObject original, String collection, String callPath, boolean reverse);
	public List sort(EObject original, Call collection, String callPath, boolean reverse);
	public List sort(EObject original, String collection, Call callPath, boolean reverse);
	public List sort(EObject original, Call collection, Call callPath, boolean reverse);
	
	/**
	 * A List argument binds here rather than to sort(List), because the extra String criteria
	 * selects this overload.
	 */
	public <T> List sort(Collection<T> source, String criteria);
	
	public <T> List sort(EObject original, Collection<T> source, String criteria);
	
	/**
	 * Executes the action and returns the result in a List. <br>
	 * It behaves like the 'do' tag except that it allows to make calls directly from the code.
	 */
	public <T> List sort(Collection<T> source, Call callPath);
	
	public <T> List sort(EObject original, Collection<T> source, Call callPath);
	
	public <T> List sort(Collection<T> source, String criteria, boolean reverse);
	
	public <T> List sort(EObject original, Collection<T> source, String criteria, boolean reverse);
	
	/**
	 * Executes the action and returns the result in a List. <br>
	 * It behaves like the 'do' tag except that it allows to make calls directly from the code.
	 * Allows to sort in Reverse way
	 */
	public <T> List sort(Collection<T> source, Call callPath, boolean reverse);
	
	public <T> List sort(EObject original, Collection<T> source, Call callPath, boolean reverse);
	
	public <T> List sort(Iterator<T> source, String criteria);
	
	public <T> List sort(EObject original, Iterator<T> source, String criteria);
	
	/**
	 * Executes the action and returns the result in a List. <br>
	 * It behaves like the 'do' tag except that it allows to make calls directly from the code.
	 */
	public <T> List sort(Iterator<T> source, Call callPath);
	
	public <T> List sort(EObject original, Iterator<T> source, Call callPath);
	
	public <T> List sort(Iterator<T> source, String criteria, boolean reverse);
	
	public <T> List sort(EObject original, Iterator<T> source, String criteria, boolean reverse);
	
	/**
	 * Executes the action and returns the result in a List. <br>
	 * It behaves like the 'do' tag except that it allows to make calls directly from the code.
	 * Allows to sort in Reverse way
	 */
	public <T> List sort(Iterator<T> source, Call callPath, boolean reverse);
	
	public <T> List sort(EObject original, Iterator<T> source, Call callPath, boolean reverse);

	
	/**
	 * Unlike every other sort overload this returns nothing, so any ordering it yields can only
	 * show in the list passed in.
	 */
	public <T> void sort(List<T> source);
	

	/**
	 * A super method called from the file if it needs to execute the
	 * implementation behind a given method.
	 * @param obj Meta object which will call a super method
	 * @param method name of the super method to call 
	 * @return the result of the executed method or null if the obj is not a
	 * proxy object.
	 */
	public Object superAction(EObject obj, String method);

	/**
	 * A super method called from the file if it needs to execute the
	 * implementation behind a given method.
	 * This is the argument version of the <b>superAction(Proxy obj, String
	 * method)</b>
	 * @param method A call object
	 * @return the result of the executed super method. or null if the
	 * proxyobject is not a proxy object
	 */	
	public Object superAction(EObject obj, Call method);
	
	
	/**
	 * Returns a comparator for the elements of that query
	 */
	public Comparator<Object> getElementsDefaultComparator();

	/**
	 * Returns a TreeSet that will use the default comparator for its
	 * elements
	 */
	public TreeSet<Object> getTreeSet(Collection<? extends EObject> collection);
	
	


	
	

	/**
	 * get the name of the selected object.
	 * @param obj meta object of which we want the name.
	 * @return the name of the selected object.
	 */
	public String getName(EObject obj);
	/**
	 * get the name of the selected object.
	 * @param obj meta object of which we want the name.
	 * @return the name of the selected object.
	 */
	public String getName(Object obj);
	/**
	 * Retrieve the name of the meta object class. ie a 
	 * 'package' object will have a meta_object_name = "Package"
	 * a 'Class' object will have a meta_object_name = "Class"
	 */
	public String getMetaObjectName(EObject meta_obj);
	
	
	/**
	 * Retrieve the name of the meta object class. ie a 
	 * 'package' object will have a meta_object_name = "Package"
	 * a 'Class' object will have a meta_object_name = "Class"
	 */
	public String getRefMetaObjectName(EObject meta_obj);
	
	/**
	 * Retrieve the full qualified name of the meta object class. ie a 
	 * proxied object of the meta object for the class 'Package' will
	 * be selected and getMetaObjectName will return 'xmi.Package' and
	 * then the method look for the value of the model_number attribute
	 * and return its meta floated string value.
	 * 
	 * @return the qualified name of the of the meta object class. The string
	 * equivalent to a classifier object.
	 */
	public String getRefMetaObjectQName(EObject meta_obj);
	
	/**
	 * get the name of the file being generated
	 */
	public String getFilename();
	/**
	 * get the file being generated
	 */
	public File getGeneratedFile();
	
	public GenerationFileStatus getGeneratedFileStatus();
	
	public GenerationMetricsData getGeneratedFileMetricsData();

	public List<CodePortion> getGeneratedFileCodePortions();

	public String getGeneratedText();
	
	public void setGeneratedText(String text);
	
	/**
	 * The id of the element (e.g. UML XMI ID)
	 */
	public String getID(EObject parameter);
	
	/**
	 * 
	 * @return the file descriptor of the output part of the execution process to add text to be shown to the user.
	 */
	public PrintStream getOut();
	
	/**
	 * 
	 * @return the file descriptor of the error part of the execution process to add text to be shown to the user.
	 * 
	 */
	public PrintStream getErr();

	/**
	 * Here source is a single Object, not an array or collection, and calls is an array of Call,
	 * unlike the apply overloads that take one Call.
	 */
	public String pathApply(EObject original, Call[] calls, Object source, String method);

	/**
	 * Sets the log manager whose consoles back getOut() and getErr(); null falls back to the
	 * generation's own.
	 */
	public void setLogManager(LogManager logManager);

	/**
	 * @return the log manager whose consoles back getOut() and getErr()
	 */
	public LogManager getLogManager();

	
}
