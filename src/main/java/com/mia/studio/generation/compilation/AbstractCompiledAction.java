/*
 * Gives compiled actions static helpers that hand a generation call to GenerationServicesManager.
 * The overload used is chosen from the runtime type of the service value, and path calls are
 * delegated as they are.
 */
package com.mia.studio.generation.compilation;

import com.mia.openapi.Call;
import com.mia.openapi.gen.GenerationServicesManager;
import com.mia.studio.kernel.compiler.CompiledAction;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.emf.ecore.EObject;

public abstract class AbstractCompiledAction
    implements CompiledAction
{
    /**
     * A null service yields "". A String is applied on current, while collections, arrays and
     * iterators go to their own apply overloads. A single EObject goes to getString, which ignores
     * the separator, and any other type throws UnsupportedOperationException. Collection is tested
     * before EObject, so a value that is both takes the collection branch.
     */
    protected static String __apply__ (EObject current, GenerationServicesManager manager, Object service, String action, String separator)
    {
        String result;
        if ( service == null )
        {
            result = "";
        }
        else if ( service instanceof String )
        {
            result = manager.apply ( current, (String) service, action, separator );
        }
        else if ( service instanceof Collection<?> )
        {
            result = manager.apply ( ( Collection<?>) service, action, separator );
        }
        else if ( service instanceof Object[] )
        {
            result = manager.apply ( ( Object[]) service, action, separator );
        }
        else if ( service instanceof EObject )
        {
            result = manager.getString ( (EObject) service, action );
        }
        else if ( service instanceof Iterator<?> )
        {
            result = manager.apply ( ( Iterator <?>) service, action, separator );
        }
        else
        {
            throw new UnsupportedOperationException();
        }

        return result;
    }

    /**
     * Passes the path, initial value and separator to pathApply without changes.
     */
    protected static String __path_apply__ (EObject current, GenerationServicesManager manager, Call[] path, Object initialValue, String separator)
    {
        return manager.pathApply( current, path, initialValue, separator );
    }
}
