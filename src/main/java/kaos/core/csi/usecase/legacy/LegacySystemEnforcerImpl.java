/*
 * Guards a controlled legacy system with KAoS policy checks. Each operation first builds an action
 * instance for the requestor and asks the inherited policy checker for permission. Only when that
 * passes does it forward the call to the system given through setControlledLegacySystem. A
 * refusal, a failed check, or no controlled system yet each give false, so
 * setControlledLegacySystem must be called before any request can succeed.
 */
package kaos.core.csi.usecase.legacy;

import java.net.URISyntaxException;
import java.util.Vector;

import javax.agent.service.ServiceFailure;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.csi.policy.KAoSSecurityException;
import kaos.core.csi.policy.enforcement.EnforcerImpl;
import kaos.core.csi.usecase.legacy.vocabulary.LegacySystemActionConcepts;

public class LegacySystemEnforcerImpl extends EnforcerImpl implements LegacySystem
{

	/**
	 * Null until setControlledLegacySystem is called; while null, even permitted requests return
	 * false.
	 */
	LegacySystem _legacySystem;

    public LegacySystemEnforcerImpl(String name, Vector ontTypes)
    {
          super(name, ontTypes);
    }

	public LegacySystemEnforcerImpl(String name, String ontType)
    {
		super(name, ontType);
	}

	public boolean anotherLegacyAction(String actionRequestorID)
	{
		// Permission is checked before the null test, so a refused requestor is reported even when
		// no system is set.
		if(!permitted(actionRequestorID))return false;
		if(_legacySystem != null)return _legacySystem.anotherLegacyAction(actionRequestorID);
		else return false;
	}

	public boolean legacyAction(String actionRequestorID)
	{
		if(!permitted(actionRequestorID))return false;
		if(_legacySystem != null)return _legacySystem.legacyAction(actionRequestorID);

		return false;
	}

	/**
	 * Checks the requestor's legacy system action with the policies; a refusal or a failed check
	 * is printed and gives false.
	 */
	private boolean permitted(String actionRequestorID)
	{
		ActionInstanceDescription subscriptionAction = null;
        try
                {
                        // Both operations describe themselves with the same LegacySystemAction
                        // concept, so policies see no difference between legacyAction and
                        // anotherLegacyAction. A URISyntaxException here denies the request
                        // instead of propagating.
                        subscriptionAction = new ActionInstanceDescriptionImpl(null,LegacySystemActionConcepts.LegacySystemAction(), actionRequestorID);
                }catch(URISyntaxException e){e.printStackTrace();return false;}
                try
                {
                        this._policyChecking.checkPermission(subscriptionAction, null);
				}catch(KAoSSecurityException e){e.printStackTrace();System.out.println("\n\n\t***  Policy forbids user identified by:\n\n\t " + actionRequestorID + "\n\n\t***  to request an action from the system!!!"); return false;}
					catch(ServiceFailure sf){sf.printStackTrace();return false;}
		return true;
	}


	public void setControlledLegacySystem(LegacySystem legacySystem)
	{
		_legacySystem = legacySystem;
	}

	public static void main(String[] args){}
}
