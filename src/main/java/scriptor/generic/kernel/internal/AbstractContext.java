/*
 * Holds generation context values in a lazily created local map layered over an optional parent
 * Context, and answers model queries against a weakly held main model. Lookups fall back to the
 * parent when the local value is null, while writes and removals touch only the local map.
 * Instance queries need setModel to have been called with a model that is still reachable;
 * otherwise they return an empty list. The remaining getters read directories, release and edition
 * data from the Scriptor, and isSilentMode checks whether the Eclipse UI bundle is active.
 */
package scriptor.generic.kernel.internal;

import com.mia.core.util.CanceledException;
import com.mia.gen.util.MiaGenEcoreUtil;
import com.mia.openapi.gen.Context;
import com.mia.resource.MiaResource;
import com.mia.resource.NoSuchMetaObjectException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.ecore.EObject;
import org.osgi.framework.Bundle;

import scriptor.generic.Scriptor;
import scriptor.generic.kernel.Project;

public abstract class AbstractContext implements Context
{
	public static final String KEY_MIA_GENERATION_DIRECTORY = "mia.generation.directory";

	private Scriptor scriptor;

	private Context parent;
	private Map<String, Object> values;

	/**
	 * Weak reference, so the context does not keep the model alive; once the model is collected,
	 * allInstances and allSubInstances return empty lists.
	 */
	@Deprecated
	private WeakReference<MiaResource> mainModelRef;

	protected AbstractContext(Scriptor scriptor, Context parent)
	{
		this.scriptor = scriptor;
		this.parent = parent;
	}

	protected Scriptor getScriptor()
	{
		return (scriptor);
	}

	protected Context getParent()
	{
		return (parent);
	}

	protected boolean hasParent()
	{
		return parent != null;
	}

	public void setModel(MiaResource model)
	{
		this.mainModelRef = new WeakReference<MiaResource>(model);
	}

	/**
	 * Returns an empty list instead of null when no model is set, the model was collected, or the
	 * type name is unknown, since NoSuchMetaObjectException is swallowed.
	 */
	public List<EObject> allInstances(String typeName)
	{
		List<EObject> result = null;
		Project currentProject;
		try
		{
			currentProject = getCurrentProjectInUse();
			if (mainModelRef != null && mainModelRef.get() != null)
			{
				result = MiaGenEcoreUtil.getAllInstancesOfClass(typeName, mainModelRef.get(), currentProject);
			}
		}
		catch (NoSuchMetaObjectException e)
		{
		}
		return (result != null ? result : Collections.<EObject> emptyList());

	}

	/**
	 * A child context resolves the project through its parent's project name, and a root context
	 * through its own.
	 */
	private Project getCurrentProjectInUse()
	{
		Project currentProject = null;
		if (parent != null)
			currentProject = getScriptor().getProjectManager().getProject(parent.getProjectName());
		else
			currentProject = getScriptor().getProjectManager().getProject(getProjectName());
		return currentProject;
	}

	public List<EObject> allSubInstances(String typeName)
	{
		List<EObject> result = null;
		Project currentProject;
		try
		{
			currentProject = getCurrentProjectInUse();
			if (mainModelRef != null && mainModelRef.get() != null)
			{
				result = MiaGenEcoreUtil.getAllInstancesOfType(typeName, mainModelRef.get(), currentProject);
			}
		}
		catch (NoSuchMetaObjectException e)
		{

		}
		return (result != null ? result : Collections.<EObject> emptyList());
	}

	public void cancelGeneration()
	{
		throw new CanceledException();
	}

	private Map<String, Object> getValues()
	{
		if (values == null)
			this.values = new HashMap<String, Object>();
		return (values);
	}

	public void clear()
	{
		getValues().clear();
	}

	public Object getValue(String key)
	{
		Object value = getValues().get(key);
		// A key stored locally with a null value does not hide the parent's value, because null
		// triggers the fallback.
		if (value == null && hasParent())
			value = getParent().getValue(key);
		return (value);
	}

	public boolean hasLocalValue(String key)
	{
		if (getValues().get(key) != null)
			return true;
		else
			return false;
	}

	public String getString(String key)
	{
		Object value = getValue(key);
		// Missing keys give an empty string rather than null, so getGenerationDirectory returns ""
		// when the generation directory key is unset.
		return (value != null ? value.toString() : "");
	}

	public String get(String key)
	{
		return (getString(key));
	}

	public void setValue(String key, Object value)
	{
		getValues().put(key, value);
	}

	public void setString(String key, String value)
	{
		getValues().put(key, value);
	}

	public void set(String key, String value)
	{
		setString(key, value);
	}

	public void remove(String key)
	{
		getValues().remove(key);
	}

	public Set<String> keySet()
	{
		Set<String> keys = new HashSet<String>();
		if (hasParent())
			keys.addAll(getParent().keySet());
		keys.addAll(getValues().keySet());
		return (keys);
	}

	/**
	 * Concatenates parent values and then local ones without removing shadowed keys, so a key set
	 * in both contributes two entries and the count can exceed size().
	 */
	public Collection<Object> values()
	{
		Collection<Object> resultValues = new ArrayList<Object>();
		if (hasParent())
			resultValues.addAll(getParent().values());
		resultValues.addAll(getValues().values());
		return resultValues;
	}

	public int size()
	{
		return (keySet().size());
	}

	public String getMIAGenerationUserDirectory()
	{
		return (scriptor.getDirectories().getMiaGenerationUserData().getPath());
	}

	public String getMIADirectory()
	{
		return (getScriptor().getDirectories().getScriptorDirectory().getPath());
	}

	public String getMIAVersion()
	{
		return (getScriptor().getProperties().getScriptorRelease());
	}

	public boolean isArchitectEdition()
	{
		return (getScriptor().getEdition().canUseGenerationTraces());
	}

	public String getGenerationDirectory()
	{
		return (get(KEY_MIA_GENERATION_DIRECTORY));
	}

	/**
	 * True when the org.eclipse.ui bundle is not installed or not in the ACTIVE state, as in a
	 * headless run.
	 */
	public boolean isSilentMode()
	{
		final Bundle uiBundle = Platform.getBundle("org.eclipse.ui");

		if (uiBundle != null && uiBundle.getState() == Bundle.ACTIVE)
		{
			return false;
		}
		else
		{
			return true;
		}
	}
}
