/*
 * Records one service call in a trace and keeps its returned value for display. Collections are
 * copied on storage, and getReturnedObjects presents any kind of result as a collection. Service
 * steps add no text of their own to the parent output, so offset propagation passes over them.
 */
package scriptor.generic.trace;

import com.mia.common.util.IteratorUtils;
import com.mia.gen.util.MiaGenEcoreUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.MetamodelScriptsManager;

public class ServiceStep extends TraceActionStep
{
	private Object result;

	private Class<?> returnType;

	ServiceStep(EObject object, MOFAction action, Collection parameters)
	{
		super(object, action, parameters);
	}

	public Collection getReturnedObjects()
	{
		// Normalises the result: null gives an empty list, arrays and iterators become lists, and
		// a single value becomes a one-element set.
		Collection resultSet = Collections.EMPTY_LIST;
		if(result == null)
		{
			resultSet = Collections.EMPTY_LIST;
		}
		else if(result instanceof Collection)
		{
			resultSet = (Collection) result;
		}
		else if(result instanceof Object[])
		{
			resultSet = Arrays.asList((Object[]) result);
		}
		else if(result instanceof Iterator)
		{
			resultSet = IteratorUtils.toList((Iterator) result);
		}
		else
		{
			resultSet = Collections.singleton(result);
		}
		return resultSet;
	}

	public Class<?> getReturnType()
	{
		return returnType;
	}

	public String getReturnTypeName()
	{
		String name = "";
		Class<?> returnType = getReturnType();
		if(returnType == null)
		{
			name = "";
		}
		else
		{
			// EObject results are named by their extended EClass's qualified name; arrays are
			// shown as "Object[]"; any other class gets its simple name, so java.util.ArrayList
			// gives "ArrayList".
			if(result instanceof EObject)
			{
				MetamodelScriptsManager mmScriptManager = getAction().getMMScriptsManager();
				EClass extendedEclass = mmScriptManager.getProject().getExtendedEClass((EObject)result);
				name = MiaGenEcoreUtil.getQualifiedName(extendedEclass, getAction().getMMScriptsManager().getProject());
			}
			else if(returnType.isArray())
			{
				name = "Object[]";
			}
			else
			{
				name = returnType.getName().substring(returnType.getName().lastIndexOf('.') + 1);
			}
		}
		return name;
	}

	public Object getResult()
	{
		return result;
	}

	protected void setResult(Object result)
	{
		// A null result leaves both the stored result and the return type unchanged.
		if(result != null)
		{
			returnType = result.getClass();
			if(result instanceof Collection)
			{
				// The collection is copied, so later changes to the caller's collection don't
				// alter the trace.
				this.result = new ArrayList<>((Collection) result);
			}
			else
			{
				this.result = result;
			}
		}
	}

	@Override
	protected void fireTopLevelAction()
	{
	}

	@Override
	protected int fireParentResult(String result, int offset)
	{
		// The offset is returned unchanged, so the parent's search continues as if this step
		// produced no text.
		return offset;
	}

	@Override
	public String getResultAsString()
	{
		return String.valueOf(getResult());
	}

	public TraceActionStep getStepContainingSelectedText(int start, int end, String selectedText)
	{
		return null;
	}
}
