/*
 * Base for launchable resolvable roots that contain no elements, report themselves as not
 * lightweight-resolvable and ignore remove requests, leaving subclasses to supply the Scriptor.
 */
package scriptor.generic.kernel.internal;

import java.util.Collection;
import java.util.Collections;

import scriptor.generic.Scriptor;
import scriptor.generic.common.ILaunchable;

public abstract class AbstractLaunchable extends ResolvableRootContainer implements ILaunchable
{
	@Override
	protected Collection basicGetContainedElements()
	{
		return (Collections.emptyList());
	}

	protected abstract Scriptor getScriptor();

	@Override
	public boolean isLightweightResolvable()
	{
		return (false);
	}

	@Override
	protected void basicRemove()
	{
	}

	@Override
	public void remove()
	{
	}
}
