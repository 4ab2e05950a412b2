/*
 * Builds a read-only lookup from script method names to the handlers that decide which argument
 * positions of those calls can be handled or resolved. It also offers string helpers for property
 * names joined with a "$" marker. The static block fills the map from the handler table once at
 * class load, and the private constructor blocks instantiation.
 */
package scriptor.generic.kernel;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MOFActionUtils
{
    /**
     * Keyed by each handler's getName(); it is wrapped as unmodifiable, so put or remove on it
     * throws UnsupportedOperationException.
     */
    public static final Map<String, ParametersHandler> NAME_TO_HANDLER_MAP;
    /**
     * Twenty handlers: fourteen base ones and six extended ones for the collection-style calls.
     */
    private static final ParametersHandler[] HANDLER_TABLE = new ParametersHandler[] {
            new BaseParametersHandler(("action")),
            new BaseParametersHandler(("superAction")),
            new BaseParametersHandler(("getString")),
            new BaseParametersHandler(("getBoolean")),
            new BaseParametersHandler(("getChar")),
            new BaseParametersHandler(("getByte")),
            new BaseParametersHandler(("getDouble")),
            new BaseParametersHandler(("getFloat")),
            new BaseParametersHandler(("getInt")),
            new BaseParametersHandler(("getLong")),
            new BaseParametersHandler(("getShort")),
            new BaseParametersHandler(("getList")),
            new BaseParametersHandler(("Call")),
            new BaseParametersHandler(("CallN")),
            new ExtendedParametersHandler(("apply")),
            new ExtendedParametersHandler(("sort")),
            new ExtendedParametersHandler(("collect")),
            new ExtendedParametersHandler(("select")),
            new ExtendedParametersHandler(("detect")),
            new ExtendedParametersHandler(("reject")) };

    static
    {
        Map<String, ParametersHandler> map = new HashMap<String, ParametersHandler>();
        for (int i = 0; i < HANDLER_TABLE.length; i++)
        {
            ParametersHandler handler = HANDLER_TABLE[i];
            // A later entry with the same name would replace an earlier one; the twenty names in
            // the table are distinct.
            map.put(handler.getName(), handler);
        }
        NAME_TO_HANDLER_MAP = Collections.unmodifiableMap(map);
    }

    private static final String INTERNAL_MARKER = "$";

    public static String getPropertyName(String s)
    {
        // Takes everything after the last "$": "gen$doc" gives "doc", and "a$b$c" gives "c". With
        // no "$", lastIndexOf returns -1, so the start index is 0 and the whole string is
        // returned.
        return s.substring(s.lastIndexOf("$") + 1);
    }

    public static String getPropertyQualifiedName(String aName, String aPropertyName)
    {
        // Inverse of getPropertyName when the property name holds no "$": "gen" and "doc" give
        // "gen$doc".
        return aName + "$" + aPropertyName;
    }

    public static String getInternalMarker()
    {
        return "$";
    }

    private MOFActionUtils()
    {
    }

    /**
     * Handler for "apply", "sort", "collect", "select", "detect" and "reject" methods.
     */
    static class ExtendedParametersHandler extends BaseParametersHandler
    {
        public ExtendedParametersHandler(String name)
        {
            super(name);
        }

        @Override
        public boolean canHandleCallAt(int indice)
        {
            // Accepts argument positions 0, 1 and 2, and any negative index as well, since only
            // the upper bound is checked.
            if (indice <= 2)
            {
                return true;
            }
            else
            {
                return false;
            }
        }

        @Override
        public boolean canResolveCallAt(int indice, boolean filterIsCollection)
        {
            // Position 0 always resolves; position 1 resolves only when the filter is a
            // collection. Both (1, false) and (2, true) give false.
            if (indice == 0 || (indice == 1 && filterIsCollection))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
    }
}
