package scriptor.generic.kernel.internal;

import com.mia.common.util.IteratorUtils;
import com.mia.core.console.StreamAdapter;
import com.mia.core.log.LogManager;
import com.mia.core.util.AbortedException;
import com.mia.gen.util.MiaGenEcoreUtil;
import com.mia.openapi.Call;
import com.mia.openapi.gen.GenerationServicesManager;
import com.mia.openapi.gen.tags.CodePortion;
import com.mia.openapi.oem.GenerationFileStatus;
import com.mia.openapi.oem.GenerationMetricsData;
import com.mia.resource.MiaResource;
import com.mia.resource.NoSuchMetaObjectException;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.ENamedElement;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.xmi.XMLResource;

import scriptor.generic.Scriptor;
import scriptor.generic.generation.BuildFileScriptResult;
import scriptor.generic.generation.BuildPathResult;
import scriptor.generic.generation.GenerationManager;
import scriptor.generic.kernel.EvaluationManager;
import scriptor.generic.kernel.EvaluationRuntimeException;
import scriptor.generic.kernel.FileTemplate;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.Macro;
import scriptor.generic.kernel.MacroCondition;
import scriptor.generic.kernel.MacroPostWriteAction;
import scriptor.generic.kernel.MacroPostaction;
import scriptor.generic.kernel.Template;

/**
 * Scripting services for generation. Each of apply, collect, detect, reject, select and sort has
 * Object[], Collection, Iterator and source-plus-service overloads that all run through one shared
 * implementation. Iterator arguments are consumed. Null elements are skipped everywhere except in
 * sort, and a non-EObject element throws ClassCastException.
 */
public class BasicGenerationServicesManager implements GenerationServicesManager {
    private final Scriptor scriptorInstance;

    private final GenerationManager generationManager;

    private LogManager logManager = null;
    
    // Out and err consoles as PrintStreams, lazily created by getOut() and
    // getErr() and reset by setLogManager().
    public PrintStream out;
    public PrintStream err;

    public BasicGenerationServicesManager(final Scriptor scriptor, final GenerationManager generationManager) {
        scriptorInstance = scriptor;
        this.generationManager = generationManager;
    }

    @Override
    public void setLogManager(final LogManager logManager) {
        // Clearing the cached streams makes the next getOut() or getErr() wrap the new manager's
        // consoles. Without this, output would keep going to the previous consoles.
        this.logManager = logManager;
        // reset out and err
        err = null;
        out = null;
    }

    @Override
    public LogManager getLogManager() {
        LogManager result;
        // An explicit manager wins. Otherwise the generation manager's is fetched on every call,
        // so later changes there are followed. Passing null to setLogManager brings this fallback
        // back.
        if (logManager == null) {
            result = generationManager.getLogManager();
        } else {
            result = logManager;
        }
        return result;
    }

    protected Scriptor getScriptor() {
        return scriptorInstance;
    }

    /*---------------------------------------------
     * GenerationServicesManager interface
     ---------------------------------------------*/
    @Override
    public Object action(final EObject source, final Call scriptCall) {
        // backwardCompatibility() is a bridge for old call handler clients.
        Object result = backwardCompatibility(source, scriptCall);
        // A null from the bridge means "not handled". So a TagValue whose own action returns null
        // is evaluated a second time by the call handler.
        if (result == null) {
            result = getCallHandler().action(source, scriptCall);
        }
        return result;
    }

    @Override
    public Object action(final EObject source, final String scriptName) {
        return action(source, new Call(scriptName));
    }

    /**
     * A null separator concatenates results with nothing between them. By default collect keeps
     * each result as one element, and sort is ascending.
     */
    private static final String DEFAULT_APPLY_SEPARATOR = null;
    private static final boolean DEFAULT_COLLECT_FLAT = false;
    private static final boolean DEFAULT_SORT_ASC = true;

    @Override
    public List<EObject> allOfClass(final String typeName) {
        // The empty list is immutable, so callers must copy it before adding. It is returned when
        // no main model is loaded or when typeName names no known meta-object.
        List<EObject> instances = Collections.emptyList();
        try {
            if (generationManager.getMainModel() != null) {
                instances = MiaGenEcoreUtil.getAllInstancesOfClass(typeName, generationManager.getMainModel(), generationManager.getProject());
            }
        } catch (final NoSuchMetaObjectException e) {
            // returns (unmodifiable) empty list
        }
        return instances;
    }

    @Override
    public List<EObject> allOfType(final String typeName) {
        List<EObject> instances = Collections.emptyList();
        try {
            if (generationManager.getMainModel() != null) {
                instances = MiaGenEcoreUtil.getAllInstancesOfType(typeName, generationManager.getMainModel(), generationManager.getProject());
            }
        } catch (final NoSuchMetaObjectException e) {
            // returns (unmodifiable) empty list
        }
        return instances;
    }

    /**
     * Always a new mutable ArrayList, so callers may add to it or sort it without touching the
     * action's own value. Null gives an empty list and an Iterator is drained. Any Object[], a
     * String[] included, is copied element by element. Anything else, a Map or a primitive array
     * such as int[] included, becomes a one-element list.
     */
    public List<Object> createList(final Object value) {
        if (value == null) {
            return new ArrayList<>(0);
        }
        if (value instanceof List) {
            return new ArrayList<>((Collection<? extends Object>) value);
        }
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<? extends Object>) value);
        }
        if (value instanceof Iterator) {
            return new ArrayList<>(IteratorUtils.<Object> toList((Iterator) value));
        }
        if (value instanceof Object[]) {
            return new ArrayList<>(Arrays.asList((Object[]) value));
        }
        final List<Object> result = new ArrayList<>(1);
        result.add(value);
        return result;
    }

    /**
     * The caller name only feeds the message. The object must be non-null, which is why callers
     * skip nulls first.
     */
    private void checkObject(final Object object, final String caller) {
        if (!(object instanceof EObject)) {
            throw new ClassCastException("Found " + object.toString() + " (" + object.getClass().getName() + ") while " + caller + "() method expects EObject instances");
        }
    }

    /*---------------------------------------------
     * apply
     ---------------------------------------------*/
    /**
     * @param objects an iterator over EObjects
     * @param actionCall
     * @param separator
     * 
     * @return the concatenation of the results of all actions performed on
     *         objects.
     */
    @SuppressWarnings("unchecked")
    private final <T> String applyImp(final Iterator<T> objects, final Call actionCall, final String separator) {
        // Empty input gives "".
        final StringBuffer buffer = new StringBuffer(0);
        applyImp(objects, actionCall, separator, buffer);
        return buffer.toString();
    }

    /**
     * @param objects an iterator over EObjects
     * @param actionCall
     * @param separator
     * @param buffer the string buffer to append the results to.
     * 
     * Appends to buffer the contatenation of the results of all actions
     * performed on objects.
     */
    @SuppressWarnings("unchecked")
    private final <T> void applyImp(final Iterator<T> objects, final Call actionCall, final String separator, final StringBuffer buffer) {        
        // Null elements are skipped without calling the action. A non-EObject throws
        // ClassCastException before its action runs, leaving earlier results in the buffer. The
        // iterator is consumed.
        while (objects.hasNext()) {
            final Object object = objects.next();
            if (object != null) {
                checkObject(object, "apply");
                final Object result = action((EObject) object, actionCall);
                final String stringResult = String.valueOf(result);                
                buffer.append(stringResult);
                // The separator follows a result only when that result is non-empty and more input
                // remains. Results "a", "", "b" with ", " give "a, b". hasNext() also counts null
                // elements that the loop skips afterwards, so a null last element still leaves a
                // separator after the last real result. A null action result prints as "null" and
                // counts as non-empty.
                if (separator != null && stringResult.length() > 0 && objects.hasNext()) {
                    buffer.append(separator);
                }
            }
        }
    }

    /**
     * Fetched on every call, so it always reflects the evaluation manager the generation manager
     * currently holds.
     */
    private EvaluationManager getCallHandler() {
        return generationManager.getEvaluationManager();
    }

    @Override
    public final String apply(final Object[] objects, final String actionName) {
        return applyImp(IteratorUtils.arrayIterator(objects), new Call(actionName), DEFAULT_APPLY_SEPARATOR);
    }

    @Override
    public final String apply(final Object[] objects, final Call actionCall) {
        return applyImp(IteratorUtils.arrayIterator(objects), actionCall, DEFAULT_APPLY_SEPARATOR);
    }

    @Override
    public final String apply(final Object[] objects, final String actionName, final String separator) {
        return applyImp(IteratorUtils.arrayIterator(objects), new Call(actionName), separator);
    }

    @Override
    public final String apply(final Object[] objects, final Call actionCall, final String separator) {
        return applyImp(IteratorUtils.arrayIterator(objects), actionCall, separator);
    }

    @Override
    public final String apply(final EObject source, final String serviceName, final String actionName) {
        // The service result passes through createList, so a single object becomes a one-element
        // source. A null result gives no input and therefore "".
        return applyImp(getListImp(source, new Call(serviceName)).iterator(), new Call(actionName), DEFAULT_APPLY_SEPARATOR);
    }

    @Override
    public final String apply(final EObject source, final Call serviceCall, final String actionName) {
        return applyImp(getListImp(source, serviceCall).iterator(), new Call(actionName), DEFAULT_APPLY_SEPARATOR);
    }

    @Override
    public final String apply(final EObject source, final String serviceName, final Call actionCall) {
        return applyImp(getListImp(source, new Call(serviceName)).iterator(), actionCall, DEFAULT_APPLY_SEPARATOR);
    }

    @Override
    public final String apply(final EObject source, final Call serviceCall, final Call actionCall) {
        return applyImp(getListImp(source, serviceCall).iterator(), actionCall, DEFAULT_APPLY_SEPARATOR);
    }

    @Override
    public final String apply(final EObject source, final String serviceName, final String actionName, final String separator) {
        return applyImp(getListImp(source, new Call(serviceName)).iterator(), new Call(actionName), separator);
    }

    @Override
    public final String apply(final EObject source, final Call serviceCall, final String actionName, final String separator) {
        return applyImp(getListImp(source, serviceCall).iterator(), new Call(actionName), separator);
    }

    @Override
    public final String apply(final EObject source, final String serviceName, final Call actionCall, final String separator) {
        return applyImp(getListImp(source, new Call(serviceName)).iterator(), actionCall, separator);
    }

    @Override
    public final String apply(final EObject source, final Call serviceCall, final Call actionCall, final String separator) {
        return applyImp(getListImp(source, serviceCall).iterator(), actionCall, separator);
    }

    @Override
    public final <T> String apply(final Collection<T> objects, final String actionName) {
        return applyImp(objects.iterator(), new Call(actionName), DEFAULT_APPLY_SEPARATOR);
    }

    @Override
    public final <T> String apply(final Collection<T> objects, final Call actionCall) {
        return applyImp(objects.iterator(), actionCall, DEFAULT_APPLY_SEPARATOR);
    }

    @Override
    public final <T> String apply(final Collection<T> objects, final String actionName, final String separator) {
        return applyImp(objects.iterator(), new Call(actionName), separator);
    }

    @Override
    public final <T> String apply(final Collection<T> objects, final Call actionCall, final String separator) {
        return applyImp(objects.iterator(), actionCall, separator);
    }

    @Override
    public final <T> String apply(final Iterator<T> objects, final String actionName) {
        return applyImp(objects, new Call(actionName), DEFAULT_APPLY_SEPARATOR);
    }

    @Override
    public final <T> String apply(final Iterator<T> objects, final Call actionCall) {
        return applyImp(objects, actionCall, DEFAULT_APPLY_SEPARATOR);
    }

    @Override
    public final <T> String apply(final Iterator<T> objects, final String actionName, final String separator) {
        return applyImp(objects, new Call(actionName), separator);
    }

    @Override
    public final <T> String apply(final Iterator<T> objects, final Call actionCall, final String separator) {
        return applyImp(objects, actionCall, separator);
    }

    /*---------------------------------------------
     * collect
     ---------------------------------------------*/
    private final List<?> collectImp(final Iterator<?> objects, final Call actionCall, final boolean flatCollect) {
        // Null results are dropped in both modes. In flat mode each result goes through createList
        // and its elements are appended. Results [a, b], c and null give [a, b, c] when flat and
        // [[a, b], c] when nested. An empty list result adds nothing when flat. An Iterator result
        // is drained.
        List<Object> selection = null;
        while (objects.hasNext()) {
            final Object object = objects.next();
            if (object != null) {
                checkObject(object, "collect");
                final Object result = action((EObject) object, actionCall);
                if (result != null) {
                    if (flatCollect) {
                        if (selection != null) {
                            selection.addAll(createList(result));
                        } else {
                            // createList always returns a fresh list, so adopting it as the
                            // selection and appending to it later never changes the collection the
                            // action returned.
                            selection = createList(result);
                        }
                    } else {
                        if (selection == null) {
                            selection = new ArrayList<>();
                        }
                        selection.add(result);
                    }
                }
            }
        }
        // The caller always gets a new mutable list, even when nothing was collected.
        return selection != null ? selection : new ArrayList<>(0);
    }

    @Override
    public final List collect(final Object[] objects, final String actionName) {
        return collectImp(IteratorUtils.arrayIterator(objects), new Call(actionName), DEFAULT_COLLECT_FLAT);
    }

    @Override
    public final List collect(final Object[] objects, final Call actionCall) {
        return collectImp(IteratorUtils.arrayIterator(objects), actionCall, DEFAULT_COLLECT_FLAT);
    }

    @Override
    public final List collect(final Object[] objects, final String actionName, final boolean flatCollect) {
        return collectImp(IteratorUtils.arrayIterator(objects), new Call(actionName), flatCollect);
    }

    @Override
    public final List collect(final Object[] objects, final Call actionCall, final boolean flatCollect) {
        return collectImp(IteratorUtils.arrayIterator(objects), actionCall, flatCollect);
    }

    @Override
    public final List collect(final EObject source, final String serviceName, final String actionName) {
        return collectImp(getListImp(source, new Call(serviceName)).iterator(), new Call(actionName), DEFAULT_COLLECT_FLAT);
    }

    @Override
    public final List collect(final EObject source, final Call serviceCall, final String actionName) {
        return collectImp(getListImp(source, serviceCall).iterator(), new Call(actionName), DEFAULT_COLLECT_FLAT);
    }

    @Override
    public final List collect(final EObject source, final String serviceName, final Call actionCall) {
        return collectImp(getListImp(source, new Call(serviceName)).iterator(), actionCall, DEFAULT_COLLECT_FLAT);
    }

    @Override
    public final List collect(final EObject source, final Call serviceCall, final Call actionCall) {
        return collectImp(getListImp(source, serviceCall).iterator(), actionCall, DEFAULT_COLLECT_FLAT);
    }

    @Override
    public final List collect(final EObject source, final String serviceName, final String actionName, final boolean flatCollect) {
        return collectImp(getListImp(source, new Call(serviceName)).iterator(), new Call(actionName), flatCollect);
    }

    @Override
    public final List collect(final EObject source, final Call serviceCall, final String actionName, final boolean flatCollect) {
        return collectImp(getListImp(source, serviceCall).iterator(), new Call(actionName), flatCollect);
    }

    @Override
    public final List collect(final EObject source, final String serviceName, final Call actionCall, final boolean flatCollect) {
        return collectImp(getListImp(source, new Call(serviceName)).iterator(), actionCall, flatCollect);
    }

    @Override
    public final List collect(final EObject source, final Call serviceCall, final Call actionCall, final boolean flatCollect) {
        return collectImp(getListImp(source, serviceCall).iterator(), actionCall, flatCollect);
    }

    @Override
    public final <V> List collect(final Collection<V> objects, final String actionName) {
        return collectImp(objects.iterator(), new Call(actionName), DEFAULT_COLLECT_FLAT);
    }

    @Override
    public final <V> List collect(final Collection<V> objects, final Call actionCall) {
        return collectImp(objects.iterator(), actionCall, DEFAULT_COLLECT_FLAT);
    }

    @Override
    public final <V> List collect(final Collection<V> objects, final String actionName, final boolean flatCollect) {
        return collectImp(objects.iterator(), new Call(actionName), flatCollect);
    }

    @Override
    public final <V> List collect(final Collection<V> objects, final Call actionCall, final boolean flatCollect) {
        return collectImp(objects.iterator(), actionCall, flatCollect);
    }

    @Override
    public final <V> List collect(final Iterator<V> objects, final String actionName) {
        return collectImp(objects, new Call(actionName), DEFAULT_COLLECT_FLAT);
    }

    @Override
    public final <V> List collect(final Iterator<V> objects, final Call actionCall) {
        return collectImp(objects, actionCall, DEFAULT_COLLECT_FLAT);
    }

    @Override
    public final <V> List collect(final Iterator<V> objects, final String actionName, final boolean flatCollect) {
        return collectImp(objects, new Call(actionName), flatCollect);
    }

    @Override
    public final <V> List collect(final Iterator<V> objects, final Call actionCall, final boolean flatCollect) {
        return collectImp(objects, actionCall, flatCollect);
    }

    /*---------------------------------------------
     * detect
     ---------------------------------------------*/
    private final EObject detectImp(final Iterator<Object> objects, final Call actionCall, final Object value) {
        // The first element whose result matches value is returned, and later elements are never
        // evaluated, so their actions do not run. Equality uses equals(), and a String value also
        // matches an Enumerator whose getName() equals it. A null value matches elements whose
        // action returned null. Returns null when nothing matches.
        while (objects.hasNext()) {
            final Object object = objects.next();
            if (object != null) {
                checkObject(object, "detect");
                final Object result = action((EObject) object, actionCall);
                if (result != null && value != null) {
                    if (result.equals(value)) {
                        return (EObject) object;
                    }
                    // Manage Enum instances, because they can't be compared
                    // directly to their String representations
                    else if (result instanceof Enumerator && value instanceof String && ((Enumerator)result).getName().equals(value)) {
                        return  (EObject) object;
                    }
                } else if (result == value) {
                    // Reached when the result or the value is null; it matches only when both are.
                    return (EObject) object;
                }
            }
        }
        return null;
    }

    public final EObject detect(final Object[] objects, final String actionName, final Object value) {
        return detectImp(IteratorUtils.arrayIterator(objects), new Call(actionName), value);
    }

    public final EObject detect(final Object[] objects, final Call actionCall, final Object value) {
        return detectImp(IteratorUtils.arrayIterator(objects), actionCall, value);
    }

    public final EObject detect(final EObject source, final String serviceName, final String actionName, final Object value) {
        return detectImp(getListImp(source, new Call(serviceName)).iterator(), new Call(actionName), value);
    }

    public final EObject detect(final EObject source, final Call serviceCall, final String actionName, final Object value) {
        return detectImp(getListImp(source, serviceCall).iterator(), new Call(actionName), value);
    }

    public final EObject detect(final EObject source, final String serviceName, final Call actionCall, final Object value) {
        return detectImp(getListImp(source, new Call(serviceName)).iterator(), actionCall, value);
    }

    public final EObject detect(final EObject source, final Call serviceCall, final Call actionCall, final Object value) {
        return detectImp(getListImp(source, serviceCall).iterator(), actionCall, value);
    }

    @SuppressWarnings("unchecked")
    public final EObject detect(final Collection objects, final String actionName, final Object value) {
        return detectImp(objects.iterator(), new Call(actionName), value);
    }

    @SuppressWarnings("unchecked")
    public final EObject detect(final Collection objects, final Call actionCall, final Object value) {
        return detectImp(objects.iterator(), actionCall, value);
    }

    @SuppressWarnings("unchecked")
    public final EObject detect(final Iterator objects, final String actionName, final Object value) {
        return detectImp(objects, new Call(actionName), value);
    }

    @SuppressWarnings("unchecked")
    public final EObject detect(final Iterator objects, final Call actionCall, final Object value) {
        return detectImp(objects, actionCall, value);
    }

    /*---------------------------------------------
     * Getting values
     ---------------------------------------------*/
    private final boolean getBooleanImp(final EObject source, final Call actionCall) {
        final Object result = action(source, actionCall);
        if (result instanceof Boolean) {
            return ((Boolean) result).booleanValue();
        }
        // Anything other than a Boolean is judged by its string form: "true" in any letter case
        // gives true, while "yes", "1" and a null result (read as "null") give false.
        return Boolean.valueOf(String.valueOf(result)).booleanValue();
    }

    public boolean getBoolean(final EObject source, final Call scriptCall) {
        return getBooleanImp(source, scriptCall);
    }

    public boolean getBoolean(final EObject source, final String scriptName) {
        return getBooleanImp(source, new Call(scriptName));
    }

    private final byte getByteImp(final EObject source, final Call actionCall) {
        final Object result = action(source, actionCall);
        if (result instanceof Number) {
            // Numbers narrow as a Java cast does, so 300 gives 44 and 200 gives -56.
            return ((Number) result).byteValue();
        }
        // Anything else is parsed, so a null result ("null") and "12.0" both throw
        // NumberFormatException.
        return Byte.parseByte(String.valueOf(result));
    }

    public byte getByte(final EObject source, final Call scriptCall) throws NumberFormatException {
        return getByteImp(source, scriptCall);
    }

    public byte getByte(final EObject source, final String scriptName) throws NumberFormatException {
        return getByteImp(source, new Call(scriptName));
    }

    private final char getCharImp(final EObject source, final Call actionCall) {
        final Object result = action(source, actionCall);
        // Only a Character is accepted. A one-letter String such as "a" is not converted and falls
        // through to the exception.
        if (result instanceof Character) {
            return ((Character) result).charValue();
        }
        throw new IllegalArgumentException("getChar() method: " + result + " is not a Character instance");
    }

    public char getChar(final EObject source, final Call scriptCall) throws IllegalArgumentException {
        return getCharImp(source, scriptCall);
    }

    public char getChar(final EObject source, final String scriptName) throws IllegalArgumentException {
        return getCharImp(source, new Call(scriptName));
    }

    private final double getDoubleImp(final EObject source, final Call actionCall) {
        final Object result = action(source, actionCall);
        if (result instanceof Number) {
            return ((Number) result).doubleValue();
        }
        // Parsing accepts forms such as "1e3", which gives 1000.0, and surrounding spaces. A null
        // result reads as "null" and throws NumberFormatException.
        return Double.parseDouble(String.valueOf(result));
    }

    public double getDouble(final EObject source, final Call scriptCall) throws NumberFormatException {
        return getDoubleImp(source, scriptCall);
    }

    public double getDouble(final EObject source, final String scriptName) throws NumberFormatException {
        return getDoubleImp(source, new Call(scriptName));
    }

    private final float getFloatImp(final EObject source, final Call actionCall) {
        final Object result = action(source, actionCall);
        if (result instanceof Number) {
            // A Double result is rounded to the nearest float, so 0.1 loses precision.
            return ((Number) result).floatValue();
        }
        return Float.parseFloat(String.valueOf(result));
    }

    public float getFloat(final EObject source, final Call scriptCall) throws NumberFormatException {
        return getFloatImp(source, scriptCall);
    }

    public float getFloat(final EObject source, final String scriptName) throws NumberFormatException {
        return getFloatImp(source, new Call(scriptName));
    }

    private final int getIntImp(final EObject source, final Call actionCall) {
        final Object result = action(source, actionCall);
        if (result instanceof Number) {
            // Narrowing truncates: a Long 4294967297 gives 1 and a Double 12.9 gives 12, whereas
            // the string "12.9" throws NumberFormatException.
            return ((Number) result).intValue();
        }
        return Integer.parseInt(String.valueOf(result));
    }

    public int getInt(final EObject source, final Call scriptCall) throws NumberFormatException {
        return getIntImp(source, scriptCall);
    }

    public int getInt(final EObject source, final String scriptName) throws NumberFormatException {
        return getIntImp(source, new Call(scriptName));
    }

    @Override
    public List getList(final EObject source, final Call serviceCall) {
        return getListImp(source, serviceCall);
    }

    @Override
    public List getList(final EObject source, final String serviceName) {
        return getListImp(source, new Call(serviceName));
    }

    private final List<Object> getListImp(final EObject source, final Call serviceCall) {
        return createList(action(source, serviceCall));
    }

    private final long getLongImp(final EObject source, final Call actionCall) {
        final Object result = action(source, actionCall);
        if (result instanceof Number) {
            // A Double beyond the long range clamps, so 1e20 gives Long.MAX_VALUE.
            return ((Number) result).longValue();
        }
        return Long.parseLong(String.valueOf(result));
    }

    public long getLong(final EObject source, final Call scriptCall) throws NumberFormatException {
        return getLongImp(source, scriptCall);
    }

    public long getLong(final EObject source, final String scriptName) throws NumberFormatException {
        return getLongImp(source, new Call(scriptName));
    }

    private final short getShortImp(final EObject source, final Call actionCall) {
        final Object result = action(source, actionCall);
        if (result instanceof Number) {
            // 70000 narrows to 4464.
            return ((Number) result).shortValue();
        }
        return Short.parseShort(String.valueOf(result));
    }

    public short getShort(final EObject source, final Call scriptCall) throws NumberFormatException {
        return getShortImp(source, scriptCall);
    }

    public short getShort(final EObject source, final String scriptName) throws NumberFormatException {
        return getShortImp(source, new Call(scriptName));
    }

    private final String getStringImp(final EObject source, final Call actionCall) {
        // A null result becomes the four-letter string "null", never null.
        return String.valueOf(action(source, actionCall));
    }

    public String getString(final EObject source, final Call scriptCall) {
        return getStringImp(source, scriptCall);
    }

    public String getString(final EObject source, final String scriptName) {
        return getStringImp(source, new Call(scriptName));
    }

    /*---------------------------------------------
    * PostWriteActions
    ---------------------------------------------*/
    public String getGeneratedText() {
        // Only defined while a post action or post-write action owned by a Template is being
        // evaluated; anywhere else the result is null.
        MOFAction action = generationManager.getCurrentEvaluatedAction();
        if ((action instanceof MacroPostaction || action instanceof MacroPostWriteAction) && action.getOwner() instanceof Template) {
            final TemplateImpl script = (TemplateImpl) action.getOwner();
            return script.getEvaluatedTemplateBody();
        }
        return null;
    }

    public void setGeneratedText(String templateText) {
        MOFAction action = generationManager.getCurrentEvaluatedAction();
        // Only a MacroPostaction of a Template can replace the evaluated body. During a post-write
        // action, or anywhere else, the call does nothing.
        if  (action instanceof MacroPostaction && action.getOwner() instanceof Template) {
            final Template script = (Template) action.getOwner();
            script.setEvaluatedTemplateBody(templateText);
        }
    }
    
    public String getFilename()
    {
      // Only defined while a Macro other than a MacroCondition, owned by a FileTemplate, is being
      // evaluated; otherwise null.
      MOFAction action = generationManager.getCurrentEvaluatedAction();
      if ((action instanceof Macro) && !(action instanceof MacroCondition) && (action.getOwner() instanceof FileTemplate))
        return ((FileTemplate) action.getOwner()).getFilenameEvaluationResult();
      return null;
    }


    public File getGeneratedFile() {
        MOFAction action = generationManager.getCurrentEvaluatedAction();
        // Available during post-write actions only, and null during a plain post action.
        if (action instanceof MacroPostWriteAction) {
            final MacroPostWriteAction pwa = (MacroPostWriteAction) action;
            return pwa.getGeneratedFile();
        }
        return null;
    }

    public GenerationMetricsData getGeneratedFileMetricsData() {
        MOFAction action = generationManager.getCurrentEvaluatedAction();
        if (action instanceof MacroPostWriteAction) {
            final MacroPostWriteAction pwa = (MacroPostWriteAction) action;
            return pwa.getGeneratedFileMetricsData();
        }
        return null;
    }
    
    public GenerationFileStatus getGeneratedFileStatus() {
        MOFAction action = generationManager.getCurrentEvaluatedAction();
        // Null outside these two action kinds, and also while the action has no result yet.
        if (action instanceof MacroPostWriteAction || action instanceof MacroPostaction) {
            BuildFileScriptResult scriptResult = null;
            if (action instanceof MacroPostWriteAction) {
                scriptResult = ((MacroPostWriteAction) action).getResult();
            } else {
                scriptResult = ((MacroPostaction) action).getResult();
            }
            if (scriptResult != null) {
                return scriptResult.getFileStatus();
            }
        }
        return null;
    }
    
    public List<CodePortion> getGeneratedFileCodePortions() {
        MOFAction action = generationManager.getCurrentEvaluatedAction();
        if (action instanceof MacroPostWriteAction || action instanceof MacroPostaction) {
            BuildFileScriptResult scriptResult = null;
            if (action instanceof MacroPostWriteAction) {
                scriptResult = ((MacroPostWriteAction) action).getResult();
            } else {
                scriptResult = ((MacroPostaction) action).getResult();
            }
            // Inside these actions the caller gets a new mutable list, possibly empty, with
            // missing portions first and found portions after them. Outside them the empty list is
            // immutable.
            List<CodePortion> codePortions = new ArrayList<CodePortion>();
            if (scriptResult != null) {
                for (scriptor.generic.generation.CodePortion codePortion : scriptResult.getMissingCodePortions()) {
                    codePortions.add(codePortion);
                }
                for (scriptor.generic.generation.CodePortion codePortion : scriptResult.getCodePortions()) {
                    codePortions.add(codePortion);
                }
                
                return codePortions;
            }
            return codePortions;
        }
        return Collections.emptyList();
    }    

    /*---------------------------------------------
     * reject
     
     loops through the objects and applies the specified action to each one. 
     Objects whose result differs from the given value are returned as a List. 
     If the object elements included in the source collection are not EObject instances, 
     the method raises a ClassCastException.
     
     ---------------------------------------------*/
    private final List<Object> rejectImp(final Iterator<?> objects, final Call actionCall, final Object value) {
        // For non-null elements this keeps exactly those that select would drop. A null result
        // with a non-null value is therefore kept, and a null result with a null value is dropped.
        // Null elements appear in neither result.
        List<Object> selection = null;
        while (objects.hasNext()) {
            final Object object = objects.next();
            if (object != null) {
                checkObject(object, "reject");
                final Object result = action((EObject) object, actionCall);
                
                boolean isInstanceOf = false;
                if (result != null && value != null) {
                    // Manage Enum instances, because they can't be compared
                    // directly to their String representations
					if (result instanceof Enumerator && value instanceof String && ((Enumerator)result).getName().equals(value)
					        || result.equals(value)) {
						isInstanceOf = true;
					}
					if(!isInstanceOf) {
					    	if (selection == null) {
	                            selection = new ArrayList<>();
	                        }
	                        selection.add(object);
					}
                } else if (result != value) {
                        if (selection == null) {
                            selection = new ArrayList<>();
                        }
                        selection.add(object);
				}
			}
        }
        return selection != null ? selection : new ArrayList<>(0);
    }

    public final List reject(final Object[] objects, final String actionName, final Object value) {
        return rejectImp(IteratorUtils.arrayIterator(objects), new Call(actionName), value);
    }

    public final List reject(final Object[] objects, final Call actionCall, final Object value) {
        return rejectImp(IteratorUtils.arrayIterator(objects), actionCall, value);
    }

    public final List reject(final EObject source, final String serviceName, final String actionName, final Object value) {
        return rejectImp(getListImp(source, new Call(serviceName)).iterator(), new Call(actionName), value);
    }

    public final List reject(final EObject source, final Call serviceCall, final String actionName, final Object value) {
        return rejectImp(getListImp(source, serviceCall).iterator(), new Call(actionName), value);
    }

    public final List reject(final EObject source, final String serviceName, final Call actionCall, final Object value) {
        return rejectImp(getListImp(source, new Call(serviceName)).iterator(), actionCall, value);
    }

    public final List reject(final EObject source, final Call serviceCall, final Call actionCall, final Object value) {
        return rejectImp(getListImp(source, serviceCall).iterator(), actionCall, value);
    }

    @SuppressWarnings("unchecked")
    public final <T> List reject(final Collection<T> objects, final String actionName, final Object value) {
        return rejectImp(objects.iterator(), new Call(actionName), value);
    }

    @Override
    public final <T> List reject(final Collection<T> objects, final Call actionCall, final Object value) {
        return rejectImp(objects.iterator(), actionCall, value);
    }

    @Override
    public final <T> List reject(final Iterator<T> objects, final String actionName, final Object value) {
        return rejectImp(objects, new Call(actionName), value);
    }

    @Override
    public final <T> List reject(final Iterator<T> objects, final Call actionCall, final Object value) {
        return rejectImp(objects, actionCall, value);
    }

    /*---------------------------------------------
     * select
     
     loops through the objects and applies the specified action to each one. 
     Objects whose result equals the given value are returned as a List. 
     If the object elements included in the source collection are not EObject instances, 
     the method raises a ClassCastException.
     
     ---------------------------------------------*/
    @SuppressWarnings("unchecked")
    private List<Object> selectImp(final Iterator objects, final Call actionCall, final Object value) {
        // Input order is kept. Null elements are skipped without running the action, and matching
        // follows the same rules as detect.
        List<Object> selection = null;
        while (objects.hasNext()) {
            final Object object = objects.next();
            if (object != null) {
                checkObject(object, "select");
                final Object result = action((EObject) object, actionCall);

                if (result != null && value != null) {
                    if (result.equals(value)) {
                        if (selection == null) {
                            selection = new ArrayList<>();
                        }
                        selection.add(object);
                    }
                    // Manage Enum instances, because they can't be compared
                    // directly to their String representations
                    else if (result instanceof Enumerator && value instanceof String && ((Enumerator)result).getName().equals(value)) {
                        if (selection == null) {
                            selection = new ArrayList<>();
                        }
                        selection.add(object);
                    }
                } else if (result == value) {
                    if (selection == null) {
                        selection = new ArrayList<>();
                    }
                    selection.add(object);
                }
            }
        }
        return selection != null ? selection : new ArrayList<>(0);
    }

    public final List select(final Object[] objects, final String actionName, final Object value) {
        return selectImp(IteratorUtils.arrayIterator(objects), new Call(actionName), value);
    }

    public final List select(final Object[] objects, final Call actionCall, final Object value) {
        return selectImp(IteratorUtils.arrayIterator(objects), actionCall, value);
    }

    public final List select(final EObject source, final String serviceName, final String actionName, final Object value) {
        return selectImp(getListImp(source, new Call(serviceName)).iterator(), new Call(actionName), value);
    }

    public final List select(final EObject source, final Call serviceCall, final String actionName, final Object value) {
        return selectImp(getListImp(source, serviceCall).iterator(), new Call(actionName), value);
    }

    public final List select(final EObject source, final String serviceName, final Call actionCall, final Object value) {
        return selectImp(getListImp(source, new Call(serviceName)).iterator(), actionCall, value);
    }

    public final List select(final EObject source, final Call serviceCall, final Call actionCall, final Object value) {
        return selectImp(getListImp(source, serviceCall).iterator(), actionCall, value);
    }

    @SuppressWarnings("unchecked")
    public final <T> List select(final Collection<T> objects, final String actionName, final Object value) {
        return selectImp(objects.iterator(), new Call(actionName), value);
    }

    @Override
    public final <T> List select(final Collection<T> objects, final Call actionCall, final Object value) {
        return selectImp(objects.iterator(), actionCall, value);
    }

    @SuppressWarnings("unchecked")
    public final <T> List select(final Iterator<T> objects, final String actionName, final Object value) {
        return selectImp(objects, new Call(actionName), value);
    }

    public final <T> List select(final Iterator<T> objects, final Call actionCall, final Object value) {
        return selectImp(objects, actionCall, value);
    }

    /*---------------------------------------------
     * sort
     ---------------------------------------------*/
    private final List<Object> sortImp(final Collection<?> objects, final Call actionCall, final boolean asc) {

        // Sorting a copy never reorders the caller's collection, or the caller's array behind
        // Arrays.asList. The returned list is this new Vector.
        final List<Object> list = new Vector<>(objects);

        Collections.sort(list, new Comparator<Object>() {
			@Override
			public int compare(final Object o1, final Object o2) {
				// A null element sorts before any non-null one, and the action is never called on
				// it.
				if (o1 == null) return -1;
				if (o2 == null) return 1;

				checkObject(o1, "sort");
				checkObject(o2, "sort");

				// The action runs again on every comparison, so it runs several times per element
				// and must return the same answer each time. Its results must be non-null and
				// mutually Comparable, or compareTo throws.
				final Comparable o1ActionResult = (Comparable) action((EObject) o1, actionCall);
				final Comparable o2ActionResult = (Comparable) action((EObject) o2, actionCall);
				// Descending order swaps the operands instead of negating the result, which stays
				// correct even when compareTo returns Integer.MIN_VALUE. Collections.sort is
				// stable, so elements with equal keys keep their input order.
				return asc ? o1ActionResult.compareTo(o2ActionResult) : o2ActionResult.compareTo(o1ActionResult);
			}

            @Override
			public boolean equals(final Object o) {
				return super.equals(o);
			};
		});
        return list;

    }

    @Override
    public final List sort(final Object[] objects, final String actionName) {
        return sortImp(Arrays.asList(objects), new Call(actionName), DEFAULT_SORT_ASC);
    }

    @Override
    public final List sort(final Object[] objects, final Call actionCall) {
        return sortImp(Arrays.asList(objects), actionCall, DEFAULT_SORT_ASC);
    }

    @Override
    public final List sort(final Object[] objects, final String actionName, final boolean asc) {
        return sortImp(Arrays.asList(objects), new Call(actionName), asc);
    }

    @Override
    public final List sort(final Object[] objects, final Call actionCall, final boolean asc) {
        return sortImp(Arrays.asList(objects), actionCall, asc);
    }

    @Override
    public final List sort(final EObject source, final String serviceName, final String actionName) {
        return sortImp(getListImp(source, new Call(serviceName)), new Call(actionName), DEFAULT_SORT_ASC);
    }

    @Override
    public final List sort(final EObject source, final Call serviceCall, final String actionName) {
        return sortImp(getListImp(source, serviceCall), new Call(actionName), DEFAULT_SORT_ASC);
    }

    @Override
    public final List sort(final EObject source, final String serviceName, final Call actionCall) {
        return sortImp(getListImp(source, new Call(serviceName)), actionCall, DEFAULT_SORT_ASC);
    }

    @Override
    public final List sort(final EObject source, final Call serviceCall, final Call actionCall) {
        return sortImp(getListImp(source, serviceCall), actionCall, DEFAULT_SORT_ASC);
    }

    @Override
    public final List sort(final EObject source, final String serviceName, final String actionName, final boolean asc) {
        return sortImp(getListImp(source, new Call(serviceName)), new Call(actionName), asc);
    }

    @Override
    public final List sort(final EObject source, final Call serviceCall, final String actionName, final boolean asc) {
        return sortImp(getListImp(source, serviceCall), new Call(actionName), asc);
    }

    @Override
    public final List sort(final EObject source, final String serviceName, final Call actionCall, final boolean asc) {
        return sortImp(getListImp(source, new Call(serviceName)), actionCall, asc);
    }

    @Override
    public final List sort(final EObject source, final Call serviceCall, final Call actionCall, final boolean asc) {
        return sortImp(getListImp(source, serviceCall), actionCall, asc);
    }

    @Override
    public final <T> List sort(final Collection<T> objects, final String actionName) {
        return sortImp(objects, new Call(actionName), DEFAULT_SORT_ASC);
    }

    @Override
    public final <T> List sort(final Collection<T> objects, final Call actionCall) {
        return sortImp(objects, actionCall, DEFAULT_SORT_ASC);
    }

    @Override
    public final <T> List sort(final Collection<T> objects, final String actionName, final boolean asc) {
        return sortImp(objects, new Call(actionName), asc);
    }

    @Override
    public final <T> List sort(final Collection<T> objects, final Call actionCall, final boolean asc) {
        return sortImp(objects, actionCall, asc);
    }

    @Override
    public final <T> List sort(final Iterator<T> objects, final String actionName) {
        return sortImp(IteratorUtils.toList(objects), new Call(actionName), DEFAULT_SORT_ASC);
    }

    @Override
    public final <T> List sort(final Iterator<T> objects, final Call actionCall) {
        return sortImp(IteratorUtils.toList(objects), actionCall, DEFAULT_SORT_ASC);
    }

    @Override
    public final <T> List sort(final Iterator<T> objects, final String actionName, final boolean asc) {
        return sortImp(IteratorUtils.toList(objects), new Call(actionName), asc);
    }

    @Override
    public final <T> List sort(final Iterator<T> objects, final Call actionCall, final boolean asc) {
        return sortImp(IteratorUtils.toList(objects), actionCall, asc);
    }

    /**
     * Sorts the caller's list in place, unlike the action-based sort overloads, which copy. The
     * list must therefore be modifiable. No action is called.
     */
    public <T> void sort(final List<T> objects) {
        Collections.sort(objects, getElementsDefaultComparator());
    }

    /*---------------------------------------------
     * superAction
     ---------------------------------------------*/
    public Object superAction(final EObject source, final Call scriptCall) {
        // Goes straight to the call handler; unlike action(), the TagValue bridge is never tried.
        return getCallHandler().superAction(source, scriptCall);
    }

    public Object superAction(final EObject source, final String scriptName) {
        return superAction(source, new Call(scriptName));
    }

    /*---------------------------------------------
     * Scriptor static API
     ---------------------------------------------*/
    public boolean isOfClass(final EObject source, final String metaObjectName) {

        // A null source gives false without consulting the project.
        if (source != null && isInstanceOf(source, metaObjectName, false)) {
            return true;
        }
        return false;
    }

    public boolean isOfType(final EObject source, final String metaObjectName) {

        if (source != null && isInstanceOf(source, metaObjectName, true)) {
            return true;
        }
        return false;
    }

    /**
     * Returns true if the given EObject is instance of the specified metaObject
     * name. If considerSubTypes is true the EObject is an instance of typeName
     * if one of its meta types is a sub type of typeName.
     * 
     * @param object
     * @param typeName
     * @param considerSubTypes
     * @return true if the EObject is instance of MetaObject typeName
     */
    private boolean isInstanceOf(final EObject object, final String typeName, final boolean considerSubTypes) {
        boolean result = false;

        if (considerSubTypes) {
            try {
                final EClass meta = generationManager.getProject().getMetaObject(typeName);
                // isSuperTypeOf is also true for the class itself, so an exact match passes. A
                // typeName that resolves to Ecore's EObject matches every element, because EMF
                // does not record EObject among a model class's supertypes.
                result = meta.isSuperTypeOf(generationManager.getProject().getExtendedEClass(object)) || meta.equals(EcorePackage.eINSTANCE.getEObject());
            } catch (final NoSuchMetaObjectException e) {
                // An unknown type name yields false instead of propagating the lookup failure.
                result = false;
            }
        } else {
            final EClass objectMeta = generationManager.getProject().getExtendedEClass(object);
            // Exact class only: the simple name or the qualified name must match, and subclasses
            // never do. No meta-object lookup happens here, so an unknown name simply gives false.
            result = objectMeta.getName().equals(typeName) || MiaGenEcoreUtil.getQualifiedName(objectMeta, generationManager.getProject()).equals(typeName);
        }
        return result;
    }

    /*---------------------------------------------
     * Deprecated methods
     ---------------------------------------------*/
    /**
     * The source object argument is no more necessary, this method is
     * deprecated, please use <source>apply(Collection objects, Call call,
     * String separator)</source> instead.
     * 
     * @param source : source object
     * @param scriptCall : macro call (like "getRootPackage") to perform on every
     *        collection element
     * @param objects : on what object the call will be performed apply(
     *        eobject, objects, "getRootPackage", ": ") is equivalent to :
     *        apply(objects, "getRootPackage", ": ")
     * @param separator : the separator printed between each returned value
     * @return the string made of all values, separated by separator
     */
    @Deprecated
    public <T> String apply(final EObject source, final Collection<T> objects, final Call scriptCall, final String separator) {
        return apply(objects, scriptCall, separator);
    }

    /**
     * The source object argument is no more necessary, this method is
     * deprecated, please use <source>apply(Collection objects, Call call)</source>
     * instead.
     * 
     * @param source : source object
     * @param objects : on what object the call will be performed apply(
     *        eobject, objects, "getRootPackage", ": ") is equivalent to :
     *        apply(objects, "getRootPackage", ": ")
     * @param scriptCall : macro call (like "getRootPackage") to perform on every
     *        collection element
     * @return the string made of all values concatenated
     */
    @Deprecated
    public <T> String apply(final EObject source, final Collection<T> objects, final Call scriptCall) {
        return apply(objects, scriptCall);
    }

    /**
     * The source object argument is no more necessary, this method is
     * deprecated, please use <source>apply(Collection objects, String
     * macroName, String separator)</source> instead.
     * 
     * @param source : source object
     * @param macroName : macro name (like "getRootPackage") to call on every
     *        collection element
     * @param objects : on what object the call will be performed apply(
     *        eobject, objects, "getRootPackage", ": ") is equivalent to :
     *        apply(objects, "getRootPackage", ": ")
     * @param separator : the separator printed between each returned value
     * @return the string made of all values, separated by separator
     */
    @Deprecated
    public <T> String apply(final EObject source, final Collection<T> objects, final String macroName, final String separator) {
        return apply(objects, macroName, separator);
    }

    /**
     * The source object argument is no more necessary, this method is
     * deprecated, please use <source>apply(Collection objects, String
     * macroName)</source> instead.
     * 
     * @param source : source object
     * @param objects : source objects
     * @param macroName : macro name (like "getRootPackage") to call on every
     *        collection element
     * @return the source objects values, concatenated without any separator per
     *         objects contained in the collection
     */
    @Deprecated
    public <T> String apply(final EObject source, final Collection<T> objects, final String macroName) {
        return apply(objects, macroName);
    }

    /**
     * The source object argument is no more necessary, this method is
     * deprecated, please use <source>apply(Iterator iterator, Call call,
     * String separator)</source> instead.
     * 
     * @param source : source object
     * @param scriptCall : macro call (like "getRootPackage") to perform on every
     *        collection element
     * @param objects : on what object the call will be performed apply(
     *        eobject, objects, "getRootPackage", ": ") is equivalent to :
     *        apply(objects, "getRootPackage", ": ")
     * @param separator : the separator printed between each returned value
     * @return the string made of all values, separated by separator
     */
    @Deprecated
    public <T> String apply(final EObject source, final Iterator<T> objects, final Call scriptCall, final String separator) {
        return apply(objects, scriptCall, separator);
    }

    /**
     * This method is deprecated, please use <source>apply(Iterator iterator,
     * Call call)</source> instead.
     * 
     * @param scriptCall : macro call (like "getRootPackage") to perform on every
     *        collection element
     * @param objects : source object iterator
     * @return the source objects values, concatenated without any separator per
     *         objects contained in the iterator
     */
    @Deprecated
    public <T> String apply(final EObject source, final Iterator<T> objects, final Call scriptCall) {
        return apply(objects, scriptCall);
    }

    /**
     * The source object argument is no more necessary, this method is
     * deprecated, please use <source>apply(Iterator iterator, String
     * macroName, String separator)</source> instead.
     * 
     * @param source : source object
     * @param macroName : macro name (like "getRootPackage") to call on every
     *        collection element
     * @param objects : on what object the call will be performed apply(
     *        eobject, objects, "getRootPackage", ": ") is equivalent to :
     *        apply(objects, "getRootPackage", ": ")
     * @param separator : the separator printed between each returned value
     * @return the string made of all values, separated by separator
     */
    @Deprecated
    public <T> String apply(final EObject source, final Iterator<T> objects, final String macroName, final String separator) {
        return apply(objects, macroName, separator);
    }

    /**
     * The source object argument is no more necessary, this method is
     * deprecated, please use <source>apply(Iterator iterator, String
     * macroName)</source> instead.
     * 
     * @param source : source object
     * @param macroName : macro name (like "getRootPackage") to call on every
     *        collection element
     * @param objects : on what object the call will be performed apply(
     *        eobject, objects, "getRootPackage", ": ") is equivalent to :
     *        apply(objects, "getRootPackage", ": ")
     * @return the string made of all values concatenated
     */
    @Deprecated
    public <T> String apply(final EObject source, final Iterator<T> objects, final String macroName) {
        return apply(objects, macroName);
    }

    /**
     * The source object argument is no more necessary, this method is
     * deprecated, please use <source>apply(Object[] array, Call, call, String
     * separator)</source> instead.
     * 
     * @param source : source object
     * @param scriptCall : macro call (like "getRootPackage") to perform on every
     *        collection element
     * @param objects : on what object the call will be performed apply(
     *        eobject, objects, "getRootPackage", ": ") is equivalent to :
     *        apply(objects, "getRootPackage", ": ")
     * @param separator : the separator printed between each returned value
     * @return the string made of all values, separated by separator
     */
    @Deprecated
    public String apply(final EObject source, final Object[] objects, final Call scriptCall, final String separator) {
        return apply(objects, scriptCall, separator);
    }

    /**
     * The source object argument is no more necessary, this method is
     * deprecated, please use <source>apply(Object[] array, Call, call)</source>
     * instead.
     * 
     * @param source : source object
     * @param scriptCall : macro call (like "getRootPackage") to perform on every
     *        collection element
     * @param objects : on what object the call will be performed apply(
     *        eobject, objects, "getRootPackage", ": ") is equivalent to :
     *        apply(objects, "getRootPackage", ": ")
     * @return the string made of all values concatenated
     */
    @Deprecated
    public String apply(final EObject source, final Object[] objects, final Call scriptCall) {
        return apply(objects, scriptCall);
    }

    /**
     * The source object argument is no more necessary, this method is
     * deprecated, please use <source>apply(Object[] array, String macroName,
     * String separator)</source> instead.
     * 
     * @param source : source object
     * @param objects : source objects
     * @param macroName : macro name (like "getRootPackage") to call on every
     *        collection element
     * @param separator : string inserted between each object values
     * @return the source objects values concatenated, with the separator
     *         inserted between values
     */
    @Deprecated
    public String apply(final EObject source, final Object[] objects, final String macroName, final String separator) {
        return apply(objects, macroName, separator);
    }

    /**
     * The source object argument is no more necessary, this method is
     * deprecated, please use <source>apply(Object[] array, String macroName)</source>
     * instead.
     * 
     * @param source : source object
     * @param macroName : macro name (like "getRootPackage") to call on every
     *        collection element
     * @param objects : source objects
     * @return the source objects values, concatenated without any separator per
     *         objects contained in the array
     */
    @Deprecated
    public String apply(final EObject source, final Object[] objects, final String macroName) {
        return apply(objects, macroName);
    }

    /**
     * The source object argument is no more necessary, this method is
     * deprecated, please use <source>collect(Collection, Call, boolean)</source>
     * instead.
     * 
     * @param source : source object
     * @param objects
     * @param scriptCall
     * @param flatCollect
     * @return the result of call to objects in a collection
     */
    @Deprecated
    public <V> List collect(final EObject source, final Collection<V> objects, final Call scriptCall, final boolean flatCollect) {
        return collect(objects, scriptCall, flatCollect);
    }

    /**
     * The source object argument is no more necessary, this method is
     * deprecated, please use <source>collect(Collection, Call)</source>
     * instead.
     * 
     * @param source : source object
     * @param objects : source objects
     * @param scriptCall
     * @return the result of call to objects in a collection
     */
    @Deprecated
    public <V> List collect(final EObject source, final Collection<V> objects, final Call scriptCall) {
        return collect(objects, scriptCall);
    }

    /**
     * The source object argument is no more necessary, this method is
     * deprecated, please use <source>collect(Collection, String, boolean)</source>
     * instead.
     * 
     * @param source : source object
     * @param objects
     * @param macroName
     * @param flatCollect
     * @return the result of call to objects in a collection
     */
    @Deprecated
    public <V> List collect(final EObject source, final Collection<V> objects, final String macroName, final boolean flatCollect) {
        return collect(objects, macroName, flatCollect);
    }

    /**
     * The source object argument is no more necessary, this method is
     * deprecated, please use <source>collect(Collection, String)</source>
     * instead.
     * 
     * @param source : source object
     * @param objects
     * @param macroName
     * @return the result of call to objects in a collection
     */
    @Deprecated
    public final <V> List collect(final EObject source, final Collection<V> objects, final String macroName) {
        return collect(objects, macroName);
    }

    /**
     * The source object argument is no more necessary, this method is
     * deprecated, please use <source>collect(Iterator, Call,
     * boolean)</source> instead.
     * 
     * @param source : source object
     * @param objects
     * @param scriptCall
     * @param flatCollect
     * @return the result of call to objects in an iterator
     */
    @Deprecated
    public <V> List collect(final EObject source, final Iterator<V> objects, final Call scriptCall, final boolean flatCollect) {
        return collect(objects, scriptCall, flatCollect);
    }

    /**
     * The source object argument is no more necessary, this method is
     * deprecated, please use <source>collect(Iterator, Call)</source>
     * instead.
     * 
     * @param objects
     * @param scriptCall
     * @return the result of call to objects in an iterator
     */
    @Deprecated
    public <V> List collect(final EObject source, final Iterator<V> objects, final Call scriptCall) {
        return collect(objects, scriptCall);
    }

    /**
     * The source object argument is no more necessary, this method is
     * deprecated, please use <source>collect(Iterator, String name,
     * boolean)</source> instead.
     * 
     * @param source : source object
     * @param objects
     * @param macroName
     * @param flatCollect
     * @return the result of call to objects in an iterator
     */
    @Deprecated
    public <V> List collect(final EObject source, final Iterator<V> objects, final String macroName, final boolean flatCollect) {
        return collect(objects, macroName, flatCollect);
    }

    /**
     * The source object argument is no more necessary, this method is
     * deprecated, please use <source>collect(Iterator, String)</source>
     * instead.
     * 
     * @param objects
     * @param macroName
     * @return the result of call to objects in an iterator
     */
    @Deprecated
    public <V> List collect(final EObject source, final Iterator<V> objects, final String macroName) {
        return collect(objects, macroName);
    }

    /**
     * The source object argument is no more necessary, this method is
     * deprecated, please use <source>collect(Object[], Call, boolean)</source>
     * instead.
     * 
     * @param source : source object
     * @param objects
     * @param scriptCall
     * @param flatCollect
     * @return the result of call to objects in an array
     */
    @Deprecated
    public List collect(final EObject source, final Object[] objects, final Call scriptCall, final boolean flatCollect) {
        return collect(objects, scriptCall, flatCollect);
    }

    /**
     * The source object argument is no more necessary, this method is
     * deprecated, please use <source>collect(Object[], Call)</source>
     * instead.
     * 
     * @param source : source object
     * @param objects
     * @param scriptCall
     * @return the result of call to objects in an array
     */
    @Deprecated
    public List collect(final EObject source, final Object[] objects, final Call scriptCall) {
        return collect(objects, scriptCall);
    }

    /**
     * The source object argument is no more necessary, this method is
     * deprecated, please use <source>collect(Object[], String, boolean)</source>
     * instead.
     * 
     * @param source : source object
     * @param objects
     * @param macroName
     * @param flatCollect
     * @return the result of call to objects in an array
     */
    @Deprecated
    public List collect(final EObject source, final Object[] objects, final String macroName, final boolean flatCollect) {
        return collect(objects, macroName, flatCollect);
    }

    /**
     * The source object argument is no more necessary, this method is
     * deprecated, please use <source>collect(Object[], String)</source>
     * instead.
     * 
     * @param source : source object
     * @param objects
     * @param macroName
     * @return the result of call to objects in an array
     */
    @Deprecated
    public List collect(final EObject source, final Object[] objects, final String macroName) {
        return collect(objects, macroName);
    }

    /**
     * The source object argument is no more necessary, this method is
     * deprecated, please use <source>detect(Collection, Call, Object)</source>
     * instead.
     * 
     * @param source : source object
     * @param objects : source objects
     * @param scriptCall
     * @param value
     * @return the first source cllection object where call has returned value
     */
    @Deprecated
    public <T> EObject detect(final EObject source, final Collection<T> objects, final Call scriptCall, final Object value) {
        return detect(objects, scriptCall, value);
    }

    /**
     * The source object argument is no more necessary, this method is
     * deprecated, please use <source>detect(Collection, String, Object)</source>
     * instead.
     * 
     * @param source : source object
     * @param objects : source objects
     * @param macroName
     * @param value
     * @return the first source cllection object where call has returned value
     */
    @Deprecated
    public <T> EObject detect(final EObject source, final Collection<T> objects, final String macroName, final Object value) {
        return detect(objects, macroName, value);
    }

    /**
     * The source object argument is no more necessary, this method is
     * deprecated, please use <source>detect(Iterator, Call, Object)</source>
     * instead.
     * 
     * @param source : source object
     * @param objects : source objects
     * @param scriptCall
     * @param value
     * @return the first source iterator object where call has returned value
     */
    @Deprecated
    public <T> EObject detect(final EObject source, final Iterator<T> objects, final Call scriptCall, final Object value) {
        return detect(objects, scriptCall, value);
    }

    /**
     * The source object argument is no more necessary, this method is
     * deprecated, please use <source>detect(Iterator, String, Object)</source>
     * instead.
     * 
     * @param source : source object
     * @param objects : source objects
     * @param macroName
     * @param value
     * @return the first source iterator object where call has returned value
     */
    @Deprecated
    public <T> EObject detect(final EObject source, final Iterator<T> objects, final String macroName, final Object value) {
        return detect(objects, macroName, value);
    }

    /**
     * The source object argument is no more necessary, this method is
     * deprecated, please use <source>detect(Object[], Call, Object)</source>
     * instead.
     * 
     * @param source : source object
     * @param objects : source objects
     * @param scriptCall
     * @param value
     * @return the first source array object where call has returned value
     */
    @Deprecated
    public EObject detect(final EObject source, final Object[] objects, final Call scriptCall, final Object value) {
        return detect(objects, scriptCall, value);
    }

    /**
     * The source object argument is no more necessary, this method is
     * deprecated, please use <source>detect(Object[], String, Object)</source>
     * instead.
     * 
     * @param source : source object
     * @param objects : source objects
     * @param macroName
     * @param value
     * @return the first source array object where call has returned value
     */
    @Deprecated
    public EObject detect(final EObject source, final Object[] objects, final String macroName, final Object value) {
        return detect(objects, macroName, value);
    }
    
    /**
     * The source object argument is no more necessary, this method is
     * deprecated, please use <source>reject(Collection<T>, Call, Object)</source>
     * instead.
     * 
     * @param source : source object
     * @param objects
     * @param scriptCall
     * @param value
     */
    @Deprecated
    public <T> List reject(final EObject source, final Collection<T> objects, final Call scriptCall, final Object value) {
        return reject(objects, scriptCall, value);
    }

    /**
     * The source object argument is no more necessary, this method is
     * deprecated, please use <source>reject(Collection<T>, String,
     * Object)</source> instead.
     * 
     * @param source : source object
     * @param objects
     * @param macroName
     * @param value
     */
    @Deprecated
    public <T> List reject(final EObject source, final Collection<T> objects, final String macroName, final Object value) {
        return reject(objects, macroName, value);
    }

    /**
     * The source object argument is no more necessary, this method is
     * deprecated, please use <source>reject(Iterator<T>, Call, Object)</source>
     * instead.
     * 
     * @param source : source object
     * @param objects
     * @param scriptCall
     * @param value
     */
    @Deprecated
    public <T> List reject(final EObject source, final Iterator<T> objects, final Call scriptCall, final Object value) {
        return reject(objects, scriptCall, value);
    }

    /**
     * The source object argument is no more necessary, this method is
     * deprecated, please use <source>reject(Iterator<T>, String, Object)</source>
     * instead.
     * 
     * @param source : source object
     * @param objects
     * @param macroName
     * @param value
     */
    @Deprecated
    public <T> List reject(final EObject source, final Iterator<T> objects, final String macroName, final Object value) {
        return reject(objects, macroName, value);
    }

    /**
     * The source object argument is no more necessary, this method is
     * deprecated, please use <source>reject(Object[], Call, Object)</source>
     * instead.
     * 
     * @param source : source object
     * @param objects
     * @param scriptCall
     * @param value
     */
    @Deprecated
    public List reject(final EObject source, final Object[] objects, final Call scriptCall, final Object value) {
        return reject(objects, scriptCall, value);
    }

    /**
     * The source object argument is no more necessary, this method is
     * deprecated, please use <source>reject(Object[], String, Object)</source>
     * instead.
     * 
     * @param source : source object
     * @param objects
     * @param macroName
     * @param value
     */
    @Deprecated
    public List reject(final EObject source, final Object[] objects, final String macroName, final Object value) {
        return reject(objects, macroName, value);
    }

    /**
     * The source object argument is no more necessary, this method is
     * deprecated, please use <source>select(Collection, Call, Object)</source>
     * instead.
     * 
     * @param source : source object
     * @param objects
     * @param scriptCall
     * @param value
     */
    @Deprecated
    public <T> List select(final EObject source, final Collection<T> objects, final Call scriptCall, final Object value) {
        return select(objects, scriptCall, value);
    }

    /**
     * The source object argument is no more necessary, this method is
     * deprecated, please use <source>select(Collection, String, Object)</source>
     * instead.
     * 
     * @param source : source object
     * @param objects
     * @param macroName
     * @param value
     */
    @Deprecated
    public <T> List select(final EObject source, final Collection<T> objects, final String macroName, final Object value) {
        return select(objects, macroName, value);
    }

    /**
     * The source object argument is no more necessary, this method is
     * deprecated, please use <source>select(Iterator, Call, Object)</source>
     * instead.
     * 
     * @param source : source object
     * @param objects
     * @param scriptCall
     * @param value
     */
    @Deprecated
    public <T> List select(final EObject source, final Iterator<T> objects, final Call scriptCall, final Object value) {
        return select(objects, scriptCall, value);
    }

    /**
     * The source object argument is no more necessary, this method is
     * deprecated, please use <source>select(Iterator, String, Object)</source>
     * instead.
     * 
     * @param source : source object
     * @param objects
     * @param macroName
     * @param value
     */
    @Deprecated
    public <T> List select(final EObject source, final Iterator<T> objects, final String macroName, final Object value) {
        return select(objects, macroName, value);
    }

    /**
     * The source object argument is no more necessary, this method is
     * deprecated, please use <source>select(Object[], Call, Object)</source>
     * instead.
     * 
     * @param source : source object
     * @param objects
     * @param scriptCall
     * @param value
     */
    @Deprecated
    public List select(final EObject source, final Object[] objects, final Call scriptCall, final Object value) {
        return select(objects, scriptCall, value);
    }

    /**
     * The source object argument is no more necessary, this method is
     * deprecated, please use <source>select(Object[], String, Object)</source>
     * instead.
     * 
     * @param source : source object
     * @param objects
     * @param macroName
     * @param value
     */
    @Deprecated
    public List select(final EObject source, final Object[] objects, final String macroName, final Object value) {
        return select(objects, macroName, value);
    }

    /**
     * The source object argument is no more necessary, this method is
     * deprecated, please use <source>sort(Collection<T>, Call, boolean)</source>
     * instead.
     * 
     * @param source : source object
     * @param objects
     * @param scriptCall
     * @param asc
     */
    @Deprecated
    public <T> List sort(final EObject source, final Collection<T> objects, final Call scriptCall, final boolean asc) {
        return sort(objects, scriptCall, asc);
    }

    /**
     * The source object argument is no more necessary, this method is
     * deprecated, please use <source>sort(Collection<T>, Call)</source>
     * instead.
     * 
     * @param source : source object
     * @param objects
     * @param scriptCall
     */
    @Deprecated
    public <T> List sort(final EObject source, final Collection<T> objects, final Call scriptCall) {
        return sort(objects, scriptCall);
    }

    /**
     * The source object argument is no more necessary, this method is
     * deprecated, please use <source>sort(Collection<T>, String,
     * boolean)</source> instead.
     * 
     * @param source : source object
     * @param objects
     * @param macroName
     * @param asc
     */
    @Deprecated
    public <T> List sort(final EObject source, final Collection<T> objects, final String macroName, final boolean asc) {
        return sort(objects, macroName, asc);
    }

    /**
     * The source object argument is no more necessary, this method is
     * deprecated, please use <source>sort(Collection<T>, String)</source>
     * instead.
     * 
     * @param source : source object
     * @param objects
     * @param macroName
     */
    @Deprecated
    public <T> List sort(final EObject source, final Collection<T> objects, final String macroName) {
        return sort(objects, macroName);
    }

    /**
     * The source object argument is no more necessary, this method is
     * deprecated, please use <source>sort(Iterator<T>, Call, boolean)</source>
     * instead.
     * 
     * @param source : source object
     * @param objects
     * @param scriptCall
     * @param asc
     */
    @Deprecated
    public <T> List sort(final EObject source, final Iterator<T> objects, final Call scriptCall, final boolean asc) {
        return sort(objects, scriptCall, asc);
    }

    /**
     * The source object argument is no more necessary, this method is
     * deprecated, please use <source>sort(Iterator<T>, Call)</source>
     * instead.
     * 
     * @param source : source object
     * @param objects
     * @param scriptCall
     */
    @Deprecated
    public <T> List sort(final EObject source, final Iterator<T> objects, final Call scriptCall) {
        return sort(objects, scriptCall);
    }

    /**
     * The source object argument is no more necessary, this method is
     * deprecated, please use <source>sort(Iterator<T>, String, boolean)</source>
     * instead.
     * 
     * @param source : source object
     * @param objects
     * @param macroName
     * @param asc
     */
    @Deprecated
    public <T> List<T> sort(final EObject source, final Iterator<T> objects, final String macroName, final boolean asc) {
        return sort(objects, macroName, asc);
    }

    /**
     * The source object argument is no more necessary, this method is
     * deprecated, please use <source>sort(Iterator<T>, String)</source>
     * instead.
     * 
     * @param source : source object
     * @param objects
     * @param macroName
     */
    @Deprecated
    public <T> List<T> sort(final EObject source, final Iterator<T> objects, final String macroName) {
        return sort(objects, macroName);
    }

    /**
     * The source object argument is no more necessary, this method is
     * deprecated, please use <source>sort(Object[], Call, boolean)</source>
     * instead.
     * 
     * @param source : source object
     * @param objects
     * @param scriptCall
     * @param asc
     */
    @Deprecated
    public List sort(final EObject source, final Object[] objects, final Call scriptCall, final boolean asc) {
        return sort(objects, scriptCall, asc);
    }

    /**
     * The source object argument is no more necessary, this method is
     * deprecated, please use <source>sort(Object[], Call)</source>
     * instead.
     * 
     * @param source : source object
     * @param objects
     * @param scriptCall
     */
    @Deprecated
    public List sort(final EObject source, final Object[] objects, final Call scriptCall) {
        return sort(objects, scriptCall);
    }

    /**
     * The source object argument is no more necessary, this method is
     * deprecated, please use <source>sort(Object[], String, boolean)</source>
     * instead.
     * 
     * @param source : source object
     * @param objects
     * @param macroName
     * @param asc
     */
    @Deprecated
    public List sort(final EObject source, final Object[] objects, final String macroName, final boolean asc) {
        return sort(objects, macroName, asc);
    }

    /**
     * The source object argument is no more necessary, this method is
     * deprecated, please use <source>sort(Object[], String)</source>
     * instead.
     * 
     * @param source : source object
     * @param objects
     * @param macroName
     */
    @Deprecated
    public List sort(final EObject source, final Object[] objects, final String macroName) {
        return sort(objects, macroName);
    }

    /**
     * Gets the value of the named structural feature of the source element.
     * For a many-valued feature the first value is returned, or null if there
     * is none. An unknown feature is reported on System.err and yields null.
     * 
     * @param source : source object
     * @param featureName : name of the feature to read from the source element
     * @return the feature value
     */
    public Object getLinkedObject(final EObject source, final String featureName) {
        Object result = null;

        final EStructuralFeature feature = source.eClass().getEStructuralFeature(featureName);
        if (feature != null) {
            final Object values = source.eGet(feature);
            if (feature.isMany()) {
                // EMF returns an EList for many-valued features; only its first element is used.
                if (((EList) values).isEmpty()) {
                    result = null;
                } else {
                    result = ((EList) values).get(0);
                }
            } else {
                if (values == null) {
                    result = null;
                } else {
                    result = values;
                }
            }
        } else {
            // Printed to System.err rather than through getErr(), so it bypasses the log manager's
            // consoles. The call still returns null instead of throwing.
            System.err.println("Unknown feature : \"" + featureName + "\" for meta " + source.eClass().getName());
        }

        return result;
    }

    /**
     * Get all <code>featureName</code> values from the source element.
     * 
     * @param source : source element
     * @param featureName : name of the feature to follow (ie: "ownedElement")
     * @return the feature values; an empty list if the feature is unknown or
     *         has no value
     */
    public List getLinkedObjects(final EObject source, final String featureName) {
        // Always a new list, so changing it never touches the model. An unknown feature silently
        // gives an empty list, whereas getLinkedObject prints a message.
        final List result = new ArrayList();

        final EStructuralFeature feature = source.eClass().getEStructuralFeature(featureName);
        if (feature != null) {
            final Object values = source.eGet(feature);
            if (feature.isMany()) {
                result.addAll((EList) values);
            } else {
                if (values != null) {
                    result.add(values);
                }
            }
        }

        return result;
    }

    public Comparator<Object> getElementsDefaultComparator() {
        // This ordering is shared by sort(List) and getTreeSet(). Two EObjects are ordered by the
        // toString() of their "name" feature values. If either lacks that feature or has a null
        // name, both fall back to their String.valueOf() forms. Non-EObjects use natural order
        // only when both are Comparable, and otherwise their string forms. An EObject paired with
        // a non-EObject always goes by strings.
        return new Comparator<Object>() {
            @Override
            public int compare(final Object o1, final Object o2) {
                if (o1 instanceof EObject && o2 instanceof EObject) {
                    final EStructuralFeature nameFeature1 = ((EObject) o1).eClass().getEStructuralFeature("name");
                    final EStructuralFeature nameFeature2 = ((EObject) o2).eClass().getEStructuralFeature("name");
                    if (nameFeature1 != null && nameFeature2 != null) {
                        final Object featureNameValue1 = ((EObject) o1).eGet(nameFeature1);
                        final Object featureNameValue2 = ((EObject) o2).eGet(nameFeature2);
                        if (featureNameValue1 != null && featureNameValue2 != null) {
                            return featureNameValue1.toString().compareTo(featureNameValue2.toString());
                        }
                    }
                    return String.valueOf(o1).compareTo(String.valueOf(o2));
                } else if (o1 instanceof Comparable && o2 instanceof Comparable) {
                    return ((Comparable) o1).compareTo((Comparable) o2);
                } else {
                    return String.valueOf(o1).compareTo(String.valueOf(o2));
                }
            }
        };
    }

    /**
     * Elements with equal names are merged, as the comparator's note explains. The set is sorted
     * and holds no duplicates by that ordering.
     */
    public TreeSet<Object> getTreeSet(final Collection<? extends EObject> objects) {
        // TreeSet treats a comparator result of 0 as the same element, so objects whose names
        // compare equal collapse into one. Two elements both named "Foo" give a set of size one,
        // and the one added first is kept.
        final TreeSet<Object> result = new TreeSet<>(getElementsDefaultComparator());
        result.addAll(objects);
        return result;
    }

    /**
     * Backward compatibility bridge for metamodel.UML21 TagValue instances:
     * their own action(Call, EvaluationManager) method is invoked reflectively.
     * For any other source, null is returned.
     * 
     * @param source
     * @param scriptCall
     */
    @SuppressWarnings("rawtypes")
    private Object backwardCompatibility(final EObject source, final Call scriptCall) {
        Object result = null;
        String sourceClassName = null;

        if (source != null) {
            sourceClassName = source.getClass().getName();
        }

        // The class is matched by its name string, so this class needs no compile-time link to
        // that metamodel. Any other source, including null, gets null here and action() moves on
        // to the call handler.
        if ("metamodel.UML21.model.TagValue".equals(sourceClassName)) {
            try {
                final Class[] args = { Call.class, EvaluationManager.class };
                final Method specificActionMethod = source.getClass().getMethod("action", args);
                result = specificActionMethod.invoke(source, scriptCall, getCallHandler());
            } catch (final SecurityException e) {
                throw new EvaluationRuntimeException(e.toString());
            } catch (final NoSuchMethodException e) {
                throw new EvaluationRuntimeException(e.toString());
            } catch (final InvocationTargetException e) {
                // Only text survives: the target's message, or its toString() when it has no
                // message. Neither the stack trace nor the cause reaches the
                // EvaluationRuntimeException.
                if (e.getTargetException() != null) {
                    throw new EvaluationRuntimeException(e.getTargetException().getMessage() != null ? e.getTargetException().getMessage() : e.getTargetException().toString());
                } else {
                    throw new EvaluationRuntimeException(e.getMessage() != null ? e.getMessage() : e.toString());
                }
            } catch (final IllegalAccessException e) {
                throw new EvaluationRuntimeException(e.toString());
            }
        }
        return result;
    }

    @Override
    public String getName(final EObject source) {
        String result = "";
        // An ENamedElement's getName() is returned as is and may be null. Other objects fall back
        // to their "name" feature and give "" when the feature is absent or its value is null.
        if (source instanceof ENamedElement) {
            result = ((ENamedElement) source).getName();
        } else {
            final EStructuralFeature nameFeature = source.eClass().getEStructuralFeature("name");
            // may be null (unknwon structural feature)
            if (nameFeature != null) {
                final Object featureNameValue = source.eGet(nameFeature);
                // may be null for empty value
                if (featureNameValue != null) {
                    result = featureNameValue.toString();
                }
            }
        }
        return result;
    }

    /**
     * A String is returned as itself. Other non-EObjects use a public no-arg getName() found by
     * reflection, converted with String.valueOf. A missing method gives null silently. Any other
     * failure prints the exception and its top two stack frames to System.err and also gives null.
     */
    @Override
    public String getName(final Object source) {
        String result = null;

        if (source instanceof EObject) {
            result = getName((EObject) source);
        } else if (source instanceof String) {
            result = (String) source;
        } else {
            try {
                final Method getNameMethod = source.getClass().getMethod("getName");
                final Object getNameValue = getNameMethod.invoke(source);
                if (getNameValue == null) {
                    result = null;
                } else {
                    result = String.valueOf(getNameValue);
                }
            } catch (final NoSuchMethodException e) {
                // automatic result initialization to null
            } catch (final Exception e) {
                System.err.println(e.toString());
                System.err.println(e.getStackTrace()[0]);
                System.err.println(e.getStackTrace()[1]);
            }
        }

        return result;

    }

    public String getMetaObjectName(final EObject source) {
        // same as getRefMetaObjectName
        return getRefMetaObjectName(source);
    }

    @Override
    public String getRefMetaObjectName(final EObject source) {
        // A null source gives "" rather than null. The name comes from the project's extended
        // EClass, not from eClass().
        return source != null ? generationManager.getProject().getExtendedEClass(source).getName() : "";
    }

    @Override
    public String getRefMetaObjectQName(final EObject source) {
        // A null source gives "". Otherwise the name is qualified through the project, as in
        // isOfClass.
        return source != null ? MiaGenEcoreUtil.getQualifiedName(generationManager.getProject().getExtendedEClass(source), generationManager.getProject()) : "";
    }

    /**
     * This method retrieves the ID of the specified element.
     * 
     * The UML model element id is tried first, then the MagicDraw proxy id,
     * then the XML resource id, and finally the URI fragment.
     * 
     * @param element the element from which to find the ID
     * @return the ID
     */
    @Override
    public String getID(final EObject element) {

        // Four ways are tried in order: a UML model element id, a MagicDraw proxy id, an XML
        // resource ID, and then the URI fragment. In the first two, every reflective failure is
        // swallowed, including the class being absent from the classpath, so the next way is
        // tried. Both classes are looked up again on every call.
        try {
            final Class<?> c = Class.forName("com.mia.umlmia.foundation.core.UMLModelElement");
            if (c.isInstance(element)) {
                final Method getObjectIdMethod = element.getClass().getMethod("getObjectId");
                final String id = (String) getObjectIdMethod.invoke(element);
                return id;
            }
        } catch (final SecurityException e) {
            // do nothing
        } catch (final NoSuchMethodException e) {
            // do nothing
        } catch (final IllegalArgumentException e) {
            // do nothing
        } catch (final IllegalAccessException e) {
            // do nothing
        } catch (final InvocationTargetException e) {
            // do nothing
        } catch (final ClassNotFoundException e) {
            // do nothing
        }

        try {
            final Class<?> c = element.getClass();
            final Class<?> itf = Class.forName("com.mia.umlmd.internal.proxies.management.MagicDrawElementProxy");
            if (itf.isInstance(element)) {
                // The proxy's getMagicDrawElement() is looked up on the element's class, and
                // getID() on the class of the returned object.
                final Method method = c.getMethod("getMagicDrawElement");
                final Object umlmdElement = method.invoke(element);
                final Class<?> cUmlmdElement = umlmdElement.getClass();
                final Method getIdMethod = cUmlmdElement.getMethod("getID");
                final String id = (String) getIdMethod.invoke(umlmdElement);
                return id;
            }
        } catch (final SecurityException e) {
            // do nothing
        } catch (final NoSuchMethodException e) {
            // do nothing
        } catch (final IllegalArgumentException e) {
            // do nothing
        } catch (final IllegalAccessException e) {
            // do nothing
        } catch (final InvocationTargetException e) {
            // do nothing
        } catch (final ClassNotFoundException e) {
            // do nothing
        }

        // A resource-assigned XML ID is preferred over the fragment whenever one exists.
        if (element.eResource() instanceof XMLResource) {
            final String ID = ((XMLResource) element.eResource()).getID(element);
            if (ID != null) {
                return ID;
            }
        }

        // Reaching this step requires the element to be inside a resource; if eResource() is null
        // a NullPointerException results.
        return element.eResource().getURIFragment(element);

    }

    @Override
    public MiaResource getMainModel() {
        return generationManager.getMainModel();
    }

    @Override
    public List<MiaResource> getModels() {
        return getScriptor().getMiaResourceSet().getModels();
    }

    @Override
    public PrintStream getOut() {
        // Built once from the console of the log manager current at first use, then reused until
        // setLogManager clears it.
        if (out == null) {
            out = new PrintStream(new StreamAdapter(getLogManager().getOutConsole()));
        }
        return out;
    }

    @Override
    public PrintStream getErr() {
        if (err == null) {
            err = new PrintStream(new StreamAdapter(getLogManager().getErrConsole()));
        }
        return err;
    }

    /**
     * private method hierarchically appends to string buffer the concatenation
     * of result(current, path[startIndex .. path.length])
     * 
     * @param current
     * @param path
     * @param separator
     * @param accumulator
     * @param startIndex
     */
    private void pathApply(final EObject current, final Call[] path, final String separator, final StringBuffer accumulator, final int startIndex) {
        ((BasicEvaluationManager) getCallHandler()).notifyPathCalled(current, path, startIndex, separator);
        // Buffer length on entry, so the BuildPathResult handed to listeners spans only the text
        // appended by this level and the levels below it. The evaluation manager must be a
        // BasicEvaluationManager, or the casts here throw ClassCastException. startIndex must stay
        // below path.length. An empty path makes path[startIndex] throw, and that is reported and
        // rethrown as an EvaluationRuntimeException.
        final int resultStart = accumulator.length();
        final int pathLength = path.length - startIndex;
        try {
            List<Object> targets = new ArrayList<Object>();
            // With one call left, that call runs on current itself. With more calls left, the
            // first call's result, turned into a list, gives the sources for the next level.
            // Example: for a model with the path getPackages, getClasses, getName, each package is
            // visited, then each of its classes, and getName's text for every class is appended in
            // order to the one accumulator.
            if (pathLength == 1) {
                // optimize unary call case
                targets = Collections.<Object> singletonList(current);
            } else {
                // normal case (pathLength > 1)
                targets = getListImp(current, path[startIndex]);
            }

            if (pathLength == 1) {
                // optimize unary call case
                applyImp(targets.iterator(), path[startIndex], separator, accumulator);
            } else if (pathLength > 1) {
                // normal case (pathLength > 1)
                for (final Object object : targets) {
                    if (object == null) continue;
                    // The message names the next call, because that is the call that would run on
                    // the non-EObject target.
                    checkObject(object, path[startIndex + 1].getName());
                    pathApply((EObject) object, path, separator, accumulator, startIndex + 1);
                }
            }
            ((BasicEvaluationManager) getCallHandler()).notifyPathApplied(current, path, startIndex, separator, new BuildPathResult(accumulator, resultStart));
        } catch (final AbortedException e) {
            ((BasicEvaluationManager) getCallHandler()).notifyPathApplied(current, path, startIndex, separator, new BuildPathResult(accumulator, resultStart));
            // An abort is reported with the partial text as a normal result, then passed up
            // unchanged. Its handler sits before the broader ones so that it is never wrapped.
            throw e;
        } catch (final EvaluationRuntimeException e) {
            ((BasicEvaluationManager) getCallHandler()).notifyPathApplied(current, path, startIndex, separator, e);
            throw e;
        } catch (final Exception e) {
            // Catch potential NullPointerException error
            ((BasicEvaluationManager) getCallHandler()).notifyPathApplied(current, path, startIndex, separator, e);
            // Any other exception is reported as is, then rethrown as an
            // EvaluationRuntimeException that carries only its toString(); the cause and stack
            // trace are not kept.
            throw new EvaluationRuntimeException(e.toString());
        } catch (final Error e) {
            ((BasicEvaluationManager) getCallHandler()).notifyPathApplied(current, path, startIndex, separator, e);
            // Errors are reported too, so every notifyPathCalled is matched by exactly one
            // notifyPathApplied on every exit path; the Error is then rethrown untouched.
            throw e;
        }
    }

    /**
     * hierarchically build the string obtained by applying path expression on
     * source object
     * 
     * @param current EObject the path is applied to. Ignored if initialValue != null
     * @param path calls to be hierarchically applied, aggregating with
     *        separator.
     * @param initialValue Object being the source of the path, that is an
     *        EObject or a collection, array or iterator of them
     * @param separator separator used when aggregating
     * @return the hierarchically built string. Trim to size of the string
     *         buffer is called at the end.
     */
    public String pathApply(final EObject current, final Call[] path, final Object initialValue, final String separator) {
        final StringBuffer buffer = new StringBuffer(0);
        // A non-null initialValue takes over completely and current is ignored; its elements are
        // walked in flatten order into a single buffer.
        if (initialValue != null) {
            final List<EObject> modelElements = new LinkedList<EObject>();
            // Everything is flattened before any path runs, so a non-model value throws
            // IllegalArgumentException before any call is made or any text is appended.
            flatten(modelElements, initialValue);
            for (final EObject element : modelElements) {
                pathApply(element, path, separator, buffer, 0);
            }
        } else {
            pathApply(current, path, separator, buffer, 0);
        }
        buffer.trimToSize();
        return buffer.toString();
    }

    /**
     * fills target collection with model objects extracted from object.
     * 
     * @param target : the collection receiving the model objects
     * @param object : the object to be scanned recursively.
     * 
     *        if object is a model object, it is added to target. if object is
     *        an iterator, an array or a collection, we iterate on its elements
     *        and apply again. Any other object raises an
     *        IllegalArgumentException.
     */
    private static void flatten(final Collection<EObject> target, final Object object) {
        // Nulls are skipped at any depth, so [[a, null], b] gives [a, b].
        if (object == null) {
            return;
        }
        // Collections are tested before arrays and iterators. Any nesting of the three is walked
        // recursively.
        if (object instanceof Collection) {
            for (final Object obj : (Collection) object) {
                flatten(target, obj);
            }
            return;
        }
        // Array.get boxes primitives, so an int[] reaches the final check and throws.
        if (object.getClass().isArray()) {
            final int length = Array.getLength(object);
            for (int i = 0; i < length; i++) {
                flatten(target, Array.get(object, i));
            }
            return;
        }
        // The iterator is drained and cannot be reused by the caller.
        if (object instanceof Iterator) {
            final Iterator<?> it = (Iterator) object;
            while (it.hasNext()) {
                flatten(target, it.next());
            }
            return;
        }
        if (!(object instanceof EObject)) {
            throw new IllegalArgumentException("Not a model object");
        }
        target.add((EObject) object);
    }
}
