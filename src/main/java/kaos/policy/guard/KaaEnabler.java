/*
 * Asks remote agents, found by nickname through the directory service, whether a failed action may
 * be enabled, trying a first contact and then a second. enableAction sends the request over the
 * transport and blocks on this object's monitor, while receiveMessage, called by the transport,
 * queues replies and wakes it. The queue, the reply flag and the indefinite-wait flag are shared
 * by those two paths and touched only under the monitor in both. A reply of "FailedActionEnabled"
 * from the first contact that answers gives true; any other answer, or silence from both, gives
 * false.
 */
package kaos.policy.guard;

import java.util.Vector;

import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.directory.AgentDescription;
import javax.agent.service.transport.MessageListener;

import kaos.core.csi.CSIFactory;
import kaos.core.csi.transport.TransportSupport;
import kaos.core.service.directory.DefaultKAoSAgentDescription;
import kaos.core.service.directory.KAoSAgentDirectoryServiceProxy;
import kaos.core.util.KAoSConstants;
import kaos.core.util.Logger;
import kaos.core.util.MethodCallRequestMsg;
import kaos.core.util.MsgUtils;

public class KaaEnabler implements MessageListener 
{

  protected String _nickName = "KaaEnabler";
  protected String _transportType;
  private Logger _logger;

  protected KAoSAgentDirectoryServiceProxy _kaosDirectoryService;
  protected TransportSupport _transport;

  protected Locator _myLocator;
  protected Vector _msgQueue;
  protected Vector _actionsForAppeal;

  protected Locator _slikLocator;
  protected Locator _kaaLocator;

  protected String _firstContact;
  protected String _secondContact;
  /**
   * Length of one wait step in milliseconds; enableAction waits up to 20 such steps per contact,
   * so the default 1000 gives about 20 seconds unless the contact asks for an indefinite wait.
   */
  protected int _timeoutUnit;

  private boolean _msgAvailable = false;
  /**
   * Set by a WAIT_INDEFINITE message from a contact; while true, enableAction keeps waiting past
   * the 20-step limit until a real reply arrives, and it is reset after each wait.
   */
  private boolean _waitIndefinite = false;

  public static final String SLIK = "slik";
  public static final String KAA = "Kaa";

  public KaaEnabler(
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
    _timeoutUnit = 1000;

    try {
        _transport = CSIFactory.getTransportSupport();
        _myLocator = _transport.createLocator(_nickName, null, _transportType);
        System.out.println("\n Kaa Enabler locator " + _myLocator);
        _transport.bindMsgListenerToTransport(this, _nickName, _myLocator,
                                            _transportType);
        System.out.println("Kaa Enabler: got transport");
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

  public void setTimeoutUnitValue(int timeout_unit) {
	 _timeoutUnit = timeout_unit;

   }

  /**
   * Looks the nickname up in the directory and returns the first locator of the first matching
   * agent; a failed search is printed and, like no match, gives null.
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
	  } else {
      return null;
    }

  }//end getLocatorForAgentNickname


  /**
   * Locators are resolved on each call, so a contact that joins the directory later is found; a
   * contact whose nickname is null or not found is skipped.
   */
  public boolean enableAction(MethodCallRequestMsg request) {
	  Locator firstLoc = null;
    Locator secondLoc = null;
	  int count;
    TransportMessage reply = null;
    String answer = null;

    if (_firstContact !=null) {
      firstLoc = getLocatorForAgentNickname(_firstContact);
     }
     if (_secondContact !=null) {
       secondLoc = getLocatorForAgentNickname(_secondContact);
     }

	   if (firstLoc != null) {
       //send message to first contact point and wait for the reply for up to 20 timeout units
       try {

         // Stale replies are discarded before sending rather than after, so a fast reply that
         // arrives while the send is in progress is not wiped out.
         synchronized (this) {
           _msgQueue.removeAllElements();
           _msgAvailable = false;
         }
         System.out.println("sending message to " + _firstContact);
	     _transport.sendMessageTo(_myLocator, firstLoc, _nickName, _firstContact, "request", request, _transportType);
         System.out.println("waiting for reply...");
       }
       catch (Exception e) {
         e.printStackTrace();
       }

       synchronized (this) {
       count = 0;
         // Each pass waits one time unit or until receiveMessage notifies; every wake-up,
         // including one caused by a WAIT_INDEFINITE message, counts toward the limit of 20.
         while((_waitIndefinite||( count <  20)) && !_msgAvailable)    // change to max value instead of 20
           {   
           try{wait(_timeoutUnit);}
           catch (InterruptedException e){}
           count++;
	     } //end while
         _waitIndefinite = false;
	 // Only the first queued reply is read; with no reply in time, control falls through to the
	 // second contact.
	 if (_msgAvailable) {
	   _msgAvailable = false;
           reply = (TransportMessage) _msgQueue.remove(0);
           answer = MsgUtils.unwrapStringContent(reply);
           if (answer.equals("FailedActionEnabled")) {
	     System.out.println("\n action enabled");
             return true;
           } else {
             System.out.println("\n action not enabled");
             return false;
	   }
         } //end if (msgAvailable)
       }//end synchronized

     }//end if firstLoc

	   // Reached when the first contact is absent or stayed silent; the same clear, send and wait
	   // steps run against the second contact.
	   if (secondLoc != null) {
       try {

         synchronized (this) {
           _msgQueue.removeAllElements();
           _msgAvailable = false;
         }
         System.out.println("sending message to " + _secondContact);
	     _transport.sendMessageTo(_myLocator, secondLoc, _nickName, _secondContact, "request", request, _transportType);
         System.out.println("waiting for reply...");
       }
       catch (Exception e) {
         e.printStackTrace();
       }

       synchronized (this) {
         count = 0;
         while((_waitIndefinite||( count <  20)) && !_msgAvailable)    // change to max value instead of 20
           {   
           try{wait(_timeoutUnit);}
           catch (InterruptedException e){}
           count++;
	     } //end while
         _waitIndefinite = false;
	 if (_msgAvailable) {
	   _msgAvailable = false;
           reply = (TransportMessage) _msgQueue.remove(0);
           answer = MsgUtils.unwrapStringContent(reply);
           if (answer.equals("FailedActionEnabled")) {
	     System.out.println("\n action enabled");
             return true;
           } else {
             System.out.println("\n action not enabled");
             return false;
	   }
         } //end if (msgAvailable)
       }//end synchronized
     }//end if second Loc
     System.out.println("\n action not enabled");
     return false;
  }// end enableAction


  /**
   * Called by the transport; a WAIT_INDEFINITE message only extends the current wait and is not
   * queued, any other message becomes the reply, and notifyAll wakes the waiting enableAction
   * either way.
   */
  public void receiveMessage(TransportMessage tm) {
    synchronized(this) {
	  String msg = MsgUtils.unwrapStringContent(tm);
	  if (msg.equals(KAoSConstants.WAIT_INDEFINITE)) {
	    _waitIndefinite = true;
	  } else {
     _msgQueue.addElement(tm);
     _msgAvailable = true;
	  }
      notifyAll();
    }

  }//end receiveMessage

  protected void printDebugString(String msg, int loggerDisplayLevel) {
	_logger.logMessage(msg, loggerDisplayLevel);
  }

}//end class
