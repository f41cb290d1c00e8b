package kaos.policy.guard;

import java.util.List;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.policy.KAoSSecurityException;

public class KAoSActionFailureException extends Exception
{
  // the original KAoSSecurityException
  public KAoSSecurityException myKAoSSecurityException;
  
  // a nested KAoSActionFailureException, consulted when no security
  // exception is held directly
  public KAoSActionFailureException nestedKAoSActionFailureException;
  
  // the ActionInstanceDescription which identifies the action that violates the
  // current policy
  public ActionInstanceDescription failedAction;

  // a List of ActionInstanceDescription(s) which succeeded prior to the failure of the current action
  public List succeededAction;

  public KAoSActionFailureException()
  {
    super();
  }
  
  public KAoSActionFailureException(String msg)
  {
    super(msg);
  }
  
  public KAoSActionFailureException(KAoSSecurityException currentKAoSSecurityException,
                                    ActionInstanceDescription currentfailedAction)
  {
    myKAoSSecurityException = currentKAoSSecurityException;
    failedAction = currentfailedAction;
  }
  
  /**
   * Prefers the security exception held directly, then searches down the nested chain; returns
   * null when neither holds one.
   */
  public String getForbiddingPolicy()
  {
    if(myKAoSSecurityException != null)
      return myKAoSSecurityException.forbiddingPolicyId;
    if(nestedKAoSActionFailureException == null)
      return null;
    else
      return nestedKAoSActionFailureException.getForbiddingPolicy();
  }
  
  /**
   * Returns the innermost exception's failed action; this level's own failedAction is ignored
   * whenever a nested exception exists.
   */
  public ActionInstanceDescription getFirstFailedAction()
  {
    if(nestedKAoSActionFailureException == null)
      return failedAction;
    else
      return nestedKAoSActionFailureException.getFirstFailedAction();
  }
}
