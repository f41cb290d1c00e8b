/*
 * Returns the unguarded implementation when system property use.old.legacy.system exists,
 * otherwise the shared policy-enforcing singleton.
 */
package kaos.core.csi.usecase.legacy;

public class LegacySystemFactory
{
	public LegacySystemFactory(){}


	public static LegacySystem getLegacySystem (String[] args) throws Exception
	{
		if (System.getProperty("use.old.legacy.system") != null)
		{
			return new LegacySystemImpl();
		}
		else
		{

		  return KAoSWrappedLegacySystem.getInstance(args);
		}
	}
}
