/*
 * Decides whether an action forbidden by a policy may still go ahead, by appealing to remote
 * agents found by nickname in the directory. Both checkPermission and alternateCheckPermission
 * first require the action's class name to be in the appeal list, then send a FailureMessage
 * naming the negative authorization policy, the action and the forbidding policy id, and block on
 * this object's monitor until receiveMessage queues a reply and wakes them. A
 * GrantAuthorizationAction answer returns true; every other outcome rethrows the given
 * KAoSSecurityException, so neither method returns false.
 */
package kaos.policy.guard;

import java.util.Vector;

import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.directory.AgentDescription;
import javax.agent.service.transport.MessageListener;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.CSIFactory;
import kaos.core.csi.policy.KAoSSecurityException;
import kaos.core.csi.transport.TransportSupport;
import kaos.core.message.FailureMessage;
import kaos.core.service.directory.DefaultKAoSAgentDescription;
import kaos.core.service.directory.KAoSAgentDirectoryServiceProxy;
import kaos.core.util.Logger;
import kaos.core.util.MsgUtils;
import kaos.ontology.vocabulary.PolicyActionConcepts;
import kaos.ontology.vocabulary.PolicyConcepts;

public class PermissionClassifier implements MessageListener 
{

  protected String _nickName = "PermissionClassifier";
  protected String _transportType;
  private Logger _logger;

  protected KAoSAgentDirectoryServiceProxy _kaosDirectoryService;
  protected TransportSupport _transport;

  protected Locator _myLocator;
  protected Vector _msgQueue;
  protected Vector _actionsForAppeal;

  /**
   * Cached by checkPermission on first use; a lookup that found nothing leaves the field null, so
   * it is retried on the next call.
   */
  protected Locator _slikLocator;
  protected Locator _kaaLocator;

  protected String _firstContact;
  protected String _secondContact;
  /**
   * Milliseconds for a single wait per contact; the default 15000 allows up to 15 seconds for each
   * contact.
   */
  protected int _timeout;

  private boolean _msgAvailable = false;

  public static final String SLIK = "slik";
  public static final String KAA = "Kaa";

  public PermissionClassifier(
                             KAoSAgentDirectoryServiceProxy dirProxy,
			     String transportType,
                             Vector actions
                             ) {
    super();
    _logger=Logger.getLogger(this);
    _kaosDirectoryService = dirProxy;
    _transportType=transportType;
    _actionsForAppeal = actions;
    _msgQueue = new Vector();
    _firstContact = SLIK;
    _secondContact = KAA;
    _timeout = 15000;

    try {
        _transport = CSIFactory.getTransportSupport();
        _myLocator = _transport.createLocator(_nickName, null, _transportType);
        _transport.bindMsgListenerToTransport(this, _nickName, _myLocator,
                                            _transportType);
        printDebugString(
            "initialize: got transport from factory",
            4);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }//end constructor

  public void setFirstContact(String contact) {
	 _firstContact = contact;
   }

  public void setSecondContact(String contact) {
	 _secondContact = contact;
   }

  public void setTimeoutValue(int timeout) {
	 _timeout = timeout;
   }

  /**
   * Looks up the nickname in the directory and returns the first locator of the first match; a
   * search that throws is printed and, like an empty result, gives null.
   */
  public Locator getLocatorForAgentNickname(String nickName) {
    System.out.println("permissin classifier: getting locator for: " + nickName);
    AgentDescription adesc =
      _kaosDirectoryService.createAgentDescription();
    DefaultKAoSAgentDescription desc =
      (DefaultKAoSAgentDescription) adesc;
      desc.setAgentNickname(nickName);
    AgentDescription[] searchList = null;
    try {
      searchList = _kaosDirectoryService.search(desc);
    }
    catch (Exception err) {
      err.printStackTrace();
    }
    if (searchList != null && searchList.length > 0) {
      AgentDescription agt = searchList[0];
      Locator[] agtLocs = agt.getLocators(); //TODO remove the assume that the first locator in the array is the transport type specified in _transportType
      System.out.println("permissin classifier: locator for: "+nickName+" is: "+agtLocs[0]);
      return agtLocs[0];
    }
    else {
      return null;
    }

  }//end getLocatorForAgentNickname


  /**
   * Appeals to the fixed "slik" contact and then to "Kaa", not to the configurable contact fields.
   */
  public boolean checkPermission(
    ActionInstanceDescription actionInstDesc,
    KAoSSecurityException exp)
    throws KAoSSecurityException {

	   System.out.println("permission classifier");
     if (_slikLocator == null) {
       _slikLocator = getLocatorForAgentNickname(SLIK);
     }
     if (_kaaLocator == null) {
       _kaaLocator = getLocatorForAgentNickname(KAA);
     }

     String policyID = exp.forbiddingPolicyId;
     System.out.println("permission classifier checkPermission called for policy " + policyID);
     String action = actionInstDesc.getActionClassName();
    // Actions not listed for appeal are refused at once by rethrowing the original exception,
    // before any message is sent.
    if (!_actionsForAppeal.contains(action)) {
       System.out.println("\n "+ action + " not found in the action list"+"of permission classifier");
       throw exp;
     }

     TransportMessage reply = null;
     String answer = null;
     FailureMessage failureMsg = new FailureMessage(PolicyConcepts.NegAuthorizationPolicy,
					actionInstDesc, policyID);
     try {
       // The queue is emptied before sending so a stale reply from an earlier appeal is not read
       // as the answer to this one.
       synchronized(this) {
         _msgQueue.clear();
         _msgAvailable = false;
       }
       System.out.println("sending message to slik...");
       _transport.sendMessageTo(_myLocator, _slikLocator, _nickName, SLIK, "request", failureMsg, _transportType);
       System.out.println("sent message to slik.waiting for reply...");
       synchronized(this)
         {try{wait(_timeout); }catch(InterruptedException e){}
	 if (_msgQueue.size() == 0) {
	   // Kaa is asked only when slik's queue stays empty, reusing the same failure message and
	   // timeout, so the worst case waits about twice the timeout.
	   System.out.println("slik timeout. sending message to kaa...");
 	   _transport.sendMessageTo(_myLocator, _kaaLocator, _nickName, KAA, "request", failureMsg, _transportType);
	   System.out.println("sent message to kaa...");
           try{wait(_timeout);}catch(InterruptedException e){}
           if (_msgQueue.size() == 0) {
             System.out.println("kaa timeout. rethrowing exception...");
             // This throw is caught by the catch below, which leaves answer null, so the exception
             // still reaches the caller through the null check that follows.
             throw exp;
	   } else {
	   reply = (TransportMessage) _msgQueue.remove(0);
           answer = MsgUtils.unwrapStringContent(reply);
           }
         } else {
           reply = (TransportMessage) _msgQueue.remove(0);
           answer = MsgUtils.unwrapStringContent(reply);
         }
       }//end synchronized
     }
     catch (Exception e) {
            e.printStackTrace();
          }
     // A null answer means no reply came or sending failed, and it is treated the same as a
     // refusal.
     if (answer == null)
	    throw exp;
     if (answer.equals(PolicyActionConcepts.GrantAuthorizationAction())) {
            System.out.println("\n action allowed");
            return true;
     } else {
            System.out.println("\n action not allowed");
            throw exp;
     }
  } //end checkPermission


  /**
   * Same appeal as checkPermission, but the contacts come from setFirstContact and
   * setSecondContact and their locators are looked up on every call rather than cached.
   */
  public boolean alternateCheckPermission(
    ActionInstanceDescription actionInstDesc,
    KAoSSecurityException exp)
    throws KAoSSecurityException {

	 Locator firstLoc = null;
     Locator secondLoc = null;

     String policyID = exp.forbiddingPolicyId;
     System.out.println("permission classifier checkPermission called for policy " + policyID);
     String action = actionInstDesc.getActionClassName();
    if (!_actionsForAppeal.contains(action)) {
       System.out.println("\n "+ action + " not found in the action list"+"of permission classifier");
       throw exp;
     }

     TransportMessage reply = null;
     String answer = null;
     FailureMessage failureMsg = new FailureMessage(PolicyConcepts.NegAuthorizationPolicy,
					actionInstDesc, policyID);
     if (_firstContact !=null) {
       firstLoc = getLocatorForAgentNickname(_firstContact);
     }
     if (_secondContact !=null) {
       secondLoc = getLocatorForAgentNickname(_secondContact);
     }

     // The queue is cleared once here, before either contact is asked.
     synchronized (this) {
       _msgQueue.clear();
       _msgAvailable = false;
     }
     if (firstLoc != null) {
       //send message to first contact point and wait for the reply
       try {

         System.out.println("sending message to " + _firstContact);
	 _transport.sendMessageTo(_myLocator, firstLoc, _nickName, _firstContact, "request", failureMsg, _transportType);
         System.out.println("waiting for reply...");
       }
       catch (Exception e) {
         e.printStackTrace();
       }

       synchronized (this) {
         try{wait(_timeout);}
         catch (InterruptedException e){}
	 // Any reply from the first contact decides the outcome; with none within the timeout, control
	 // falls through to the second contact.
	 if (_msgAvailable) {
	   _msgAvailable = false;
           reply = (TransportMessage) _msgQueue.remove(0);
           answer = MsgUtils.unwrapStringContent(reply);
           if (!answer.equals(PolicyActionConcepts.GrantAuthorizationAction())) {

	     System.out.println("\n action not allowed");
             throw exp;
           } else {
	   System.out.println("\n action allowed");
           return true;
	   }
         } //end if (msgAvailable)
       }//end synchronized
     }//end if firstLoc

     // Reached when the first contact had no locator or did not reply in time; a missing second
     // locator as well leads straight to the final rethrow.
     if (secondLoc != null) {
       try {

         System.out.println("sending message to " + _secondContact);
	 _transport.sendMessageTo(_myLocator, secondLoc, _nickName, _secondContact, "request", failureMsg, _transportType);
         System.out.println("waiting for reply...");
       }
       catch (Exception e) {
         e.printStackTrace();
       }

       synchronized (this) {
         try{wait(_timeout);}
         catch (InterruptedException e){}
	 if (_msgAvailable) {
	   _msgAvailable = false;
           reply = (TransportMessage) _msgQueue.remove(0);
           answer = MsgUtils.unwrapStringContent(reply);
           if (!answer.equals(PolicyActionConcepts.GrantAuthorizationAction())) {
             throw exp;
           } else {
	   System.out.println("\n action allowed");
           return true;
	   }
         } //end if (msgAvailable)
       }//end synchronized
     }//end if second Loc
     System.out.println("\n action not allowed");
     throw exp;
  }// end alternateCheckPermission


  /**
   * Called by the transport for each incoming message; every message is queued as a reply, and
   * notifyAll wakes whichever appeal is waiting.
   */
  public void receiveMessage(TransportMessage tm) {
    synchronized(this) {
      _msgQueue.addElement(tm);
      _msgAvailable = true;
      notifyAll();
    }
  }//end receiveMessage

  protected void printDebugString(String msg, int loggerDisplayLevel) {
	_logger.logMessage(msg, loggerDisplayLevel);
  }

}//end class
