/*
 * Accepts every request: each operation prints the requestor identifier and returns true. The
 * wrapped legacy system extends it as the system an enforcer forwards to.
 */
package kaos.core.csi.usecase.legacy;

public class LegacySystemImpl implements LegacySystem
{
		public LegacySystemImpl(){}

        public boolean legacyAction(String actionRequestorID)
        {
				System.out.println("\n\n\t****\tReceived request for legacy action from from:\n\t "+ actionRequestorID + "\n");
				return true;
        }

		public boolean anotherLegacyAction(String actionRequestorID)
        {
				System.out.println("\n\n\t****\tReceived request for another legacy action from from:\n\t "+ actionRequestorID + "\n");
				return true;
        }

  	public static void main(String[] args){}
}
