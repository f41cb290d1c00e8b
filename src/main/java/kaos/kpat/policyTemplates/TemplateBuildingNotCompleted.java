package kaos.kpat.policyTemplates;

import java.util.ArrayList;
import java.util.List;

public class TemplateBuildingNotCompleted extends Exception
{
	private List _reasons = new ArrayList();

	public TemplateBuildingNotCompleted()
	{
	}

	public TemplateBuildingNotCompleted(String s)
	{
		super(s);
	}

	/**
	 * Null reasons are ignored, so they never cause throwIfNotCompleted to throw.
	 */
	public void addReason(Object reason)
	{
		if (reason == null) return;
		_reasons.add(reason);
	}

	/**
	 * Returns a list of objects which this exception stores
	 * containing information on the cause of this exception.
	 */
	public List getReasons()
	{
		return _reasons;
	}


	/**
	 * Throws this same instance once at least one reason is recorded. With no reasons it simply
	 * returns.
	 */
	public void throwIfNotCompleted() throws TemplateBuildingNotCompleted
	{
		if (_reasons.size() > 0)
		{
			throw this;
		}
	}

}
