package kaos.core.csi.usecase;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import kaos.core.csi.CSIFactory;
import kaos.core.csi.query.QueryRegistration;
import kaos.core.csi.request.FeedbackReceiver;
import kaos.core.csi.request.RequestManager;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.ActorConcepts;

/**
 * Sends test requests to every found Robot-typed agent and prints the asynchronous feedback it
 * receives as their FeedbackReceiver.
 */
public class RequestSenderUsecase implements FeedbackReceiver
{

    /** A key method implementation of FeedbackReceiver interface.
        Triggered by any requestor on every RequestManager.onAccepted(..)
        Here, you use what is convenient - e.g the actionID, to decide
        what to do for this particular feedback.
        */
    public void onAccepted(Calendar time, Object acceptInfo, String actionID, String entityID)
    {
         // note: reply can carry other info for future improvement... here -just string
         // note: a second option is to store actionIDs in a hash-map below, with callbacks, and then corresp. data
         // i.e.(CallBackOfThisType)  _actionRequests.get(actionID)).doStuff(some data);
         String actionName = "Did not find the action for this acceptInfo!!!";
         // onAccepted and onStarted keep the entry because completed, refused or aborted feedback
         // is still expected; only those three remove it.
         if (_actionRequests.containsKey(actionID))
         {
            actionName = (String)_actionRequests.get(actionID);
         }
         System.out.println("\n\n ****   RequestSenderUsecase." + _nickname + ".onAccepted:\n\n"
            + "    acceptInfo: " + acceptInfo  + "\n"
            + "    actionID: "  + actionID + "\n"
            + "    actionName: "  + actionName + "\n"
            + "    from entity: " + entityID + "\n\n");
    }


    /** A KEY implemented  method- triggered by any requestor on every RequestManager.onRefused(..)
        Here, you use what is convenient by examining the actionID
        */
     public void onRefused(Calendar time, Object reason, String actionID, String entityID)
    {
        String actionName = "Did not find the action for this result!!!";
        // Removing on a terminal event keeps the map to requests still pending, so a later event
        // for the same id reports the not-found text.
        if (_actionRequests.containsKey(actionID))
        {
             actionName = (String)_actionRequests.get(actionID);
             _actionRequests.remove(actionID);  //clear up the requests pending completion mapping
        }
        System.out.println("\n\n ****   RequestSenderUsecase." + _nickname + ".onRefused:\n\n"
            + "    reason: " + reason  + "\n"
            + "    actionID: "  + actionID + "\n"
            + "    actionName: "  + actionName + "\n"
            + "    from entity: " + entityID + "\n\n");
    }

    /** triggered by any requestor on every RequestManager.onCompleted(..) */
    public void onCompleted(Calendar time, Object result, String actionID, String entityID)
    {
        String actionName = "Did not find the action for this result!!!";
        if (_actionRequests.containsKey(actionID))
        {
             actionName = (String)_actionRequests.get(actionID);
             _actionRequests.remove(actionID);  //clear up the requests pending completion mapping
        }
        System.out.println("\n\n ****   RequestSenderUsecase." + _nickname + ".onCompleted:\n\n"
            + "    result: " + result  + "\n"
            + "    actionID: "  + actionID + "\n"
            + "    actionName: "  + actionName + "\n"
            + "    from entity: " + entityID + "\n\n");

    }

    /** triggered by any requestor on every RequestManager.onStarted(..) */
    public void onStarted(Calendar time, Object startedInfo, String actionID, String entityID)
    {
        String actionName = "Did not find the action for this result!!!";
        if (_actionRequests.containsKey(actionID))
        {
            actionName = (String)_actionRequests.get(actionID);
        }
        System.out.println("\n\n ****   RequestSenderUsecase." + _nickname + ".onStarted:\n\n"
            + "    startedInfo: " + startedInfo  + "\n"
            + "    actionID: "  + actionID + "\n"
            + "    actionName: "  + actionName + "\n"
            + "    from entity: " + entityID + "\n\n");
    }

    /** triggered by any requestor on every RequestManager.onAborted(..) */
    public void onAborted(Calendar time, Object reason, String actionID, String entityID)
    {
        String	actionName = "Did not find the action for this reason!!!";
        if (_actionRequests.containsKey(actionID))
        {
            actionName = (String)_actionRequests.get(actionID);
            _actionRequests.remove(actionID);  //clear up the requests pending completion mapping
        }
        System.out.println("\n\n ****   RequestSenderUsecase." + _nickname + ".onAborted:\n\n"
            + "    reason: " + reason  + "\n"
            + "    actionID: "  + actionID + "\n"
            + "    actionName: "  + actionName + "\n"
            + "    from entity: " + entityID + "\n\n");
    }

    /** Receives KAoS status messages about a request.
        Here, you use what is convenient by examining the actionID
        */
    public void receiveKAoSStatus(String statusMsg, String actionID, String entityID)
    {
         System.out.println("\n\n ****   RequestSenderUsecase.receiveKAoSStatus: received statusMsg: " + statusMsg
            + " actionID: " + actionID + " from entity: " + entityID + "\n\n");

    }



    /**
     * _requestMgr, _query and _actionRequests stay null until initialize runs; calling test or any
     * feedback method before it throws NullPointerException.
     */
    private RequestManager _requestMgr;
    /** Maps between actionIDs (string) and action names */
    private Hashtable _actionRequests;
    protected String  _nickname;
    protected QueryRegistration _query;


    /** This is our FeedbackReceiver - which must implement onAccepted,
    onCompleted, etc - relevant for async calls.  This is given when we send an
    async request */
	public RequestSenderUsecase()
    {

    }

   /**
    * The transport must be set in CSIFactory before the query and request services are fetched,
    * because they are obtained for the current transport.
    */
   public void initialize(String name, String transportName)
         throws Exception
   {
      _nickname = name;

      // Set the transport to be used
      CSIFactory.setCurrentTransport(transportName);
      // Get the Query service
      _query = CSIFactory.getQueryRegistration();
      // Get the RequestManager
      _requestMgr = CSIFactory.getRequestManager();
      // Initialize hashtable to track action names with their corresp. requests info
      _actionRequests = new Hashtable();
      System.out.println("\n   RequestSenderUsecase: initialized!!");
   }




    public void test()
    {

      Hashtable params = new Hashtable(1);
      Vector ontNames = new Vector();
      ontNames.add(ActorConcepts.Agent());
      ontNames.add(ActorConcepts.Robot());
      // The search asks for entities carrying the Agent and Robot ontological types, which matches
      // a receiver registered as Robot.
      params.put("kaos.core.service.directory.entity-ontological-type.names", ontNames);

      System.out.println("\n  Sending search request with params: \n" + params);

      List results = null;
      try {
         results = _query.getActorsWithAttributes(params);
         System.out.println("\n  Results for entity search: \n");

         for(Iterator foundRobots = results.iterator(); foundRobots.hasNext(); ) {
               KAoSAgentDescription entity = (KAoSAgentDescription) foundRobots.next();
               System.out.println("\n      " + entity.getEntityNameAsString()
                  +" nickname: " + entity.getAgentNickname());
         }
         System.out.println("\n");
      } catch (Exception e) {
         e.printStackTrace();
         System.out.println("\n  Robot search failed, unable to send commands!");
         return;
      }

		// Requests are sent only after the complete result list has been printed, and a failed
		// search sends nothing.
		for (Iterator foundRobots = results.iterator(); foundRobots.hasNext(); ) {
			KAoSAgentDescription entity = (KAoSAgentDescription) foundRobots.next();
			testRequestsTo(entity);
		}
	}



   /** Specify several types of test messages to robot entity present */
   private void testRequestsTo(KAoSAgentDescription robot)
   {
      HashMap properties = new HashMap();
      properties.put(ActionConcepts.hasDestination(), "urn#KAoS:usecase");
      // Each request has its own try block so one failure does not stop the remaining requests to
      // the same robot.
      try {
         // note: below, "this" is the callback to use for onCompleted, etc in FeedbackReceiver

         // async request with action properties
         String requestID1 = _requestMgr.sendHashMapRequest(this, robot,
                                                         ActionConcepts.CommunicationAction(),
                                                         properties);
         // memorize this requestID mapping to "CommunicationAction" to remember we did send this
         // request in case we want to refine the onCompletd(..) or amybe another similar requests pendent... etc...
         _actionRequests.put(requestID1, ActionConcepts.CommunicationAction());
      }
      catch (Exception e)
      {
         System.out.println("\n  **** Request 1 for CommunicationAction with destination urn#KAoS:usecase failed with the following exception: \n");
         e.printStackTrace();
      }

      try {
         // same as above WITHOUT properties but with "this" as the callback to use for onCompleted, etc in FeedbackReceiver
         String requestID2 = _requestMgr.sendHashMapRequest(this, robot,
                                                            ActionConcepts.CommunicationAction());
         _actionRequests.put(requestID2, ActionConcepts.CommunicationAction());
      }
      catch (Exception e)
      {
         e.printStackTrace();
         System.out.println("\n  **** Request 2 for CommunicationAction with no properties failed with the following exception: \n");
      }

      // The destination is changed on the same map after the first asynchronous request was sent,
      // so the blocking requests carry the "-BLOCKING" destination.
      properties.put(ActionConcepts.hasDestination(), "urn#KAoS:usecase-BLOCKING");
      try {
         // note, this is the synch, blocking method.
         Object result1 = _requestMgr.sendHashMapRequest(robot,
                                                         ActionConcepts.CommunicationAction(),
                                                         properties);
         System.out.println("\n  Sync Request 1 (with properties) for CommunicationAction returned: " + result1);
      }
      catch (Exception e)
      {
         System.out.println("\n     **** Request for sync CommunicationAction with destination urn#KAoS:usecase-BLOCKING failed with the following exception: \n");
         e.printStackTrace();
      }

      try {
         // same as above, w/o properties
         Object result2 = _requestMgr.sendHashMapRequest(robot,ActionConcepts.CommunicationAction());
         System.out.println("\n  Sync Request 2 (without properties) for CommunicationAction returned: " + result2);
      }
      catch (Exception e)
      {
         System.out.println("\n     **** Request  for sync CommunicationAction without properties failed with the following exception: \n");
         e.printStackTrace();
      }

      try {
         // same as above -but w/o supplying "this" for RequestManager.onAbort(..), .onCompleted(..), etc methods..
         _requestMgr.sendHashMapRequest(robot, ActionConcepts.MonitorAction());
         System.out.println("\n  Request 3 for MonitorAction(without properties).");
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      System.out.println("\n  No more requests...");
   }


    public static void main(String [] args)  throws Exception  {

      // Both -name and -transport are required; either missing ends main before any service is
      // contacted.
      String name = null;
      String transport = null;

      if (args.length > 0)
      {
         for (int i = 0; i < args.length; i++)
         {
            if (args[i].equalsIgnoreCase("-name"))
            {
               if (i+1 < args.length)
               {
                  name = args[i+1];
                  i++;
               }
               else
               {
                  System.out.println("Must specify sender name with -name");
                  System.exit(0);
               }
            }
            else if (args[i].equalsIgnoreCase("-transport"))
            {
               if (i+1 < args.length)
               {
                  transport = args[i+1];
                  i++;
               }
               else
               {
                  System.out.println("Must specify  transport with -transport.  Valid transports: corba, grid, tcp.");
                  System.exit(0);
               }
            }
         }
      }


      if (name == null) {
         System.out.println("\n     *** Must specify sender name with -name\n");
         return;
      }

      if (transport == null) {
         System.out.println("\n     *** Must specify  transport with -transport.  Valid transports: corba, grid, tcp.");
         return;
      }

      System.out.println("\n     <>  Name of sender:             " + name);
      System.out.println("\n     <>  Requested transport:        " + transport);


      RequestSenderUsecase usecase = new RequestSenderUsecase();

      try {
         usecase.initialize(name, transport);
         usecase.test();
      } catch(Exception e)
      {
         e.printStackTrace();
         return;
      }
      // Wait for invocations (i.e. allow dormancy of the thread in which the main method is
      // running so as to not prematurely exist...)
      synchronized (Thread.currentThread())
      {
         Thread.currentThread().wait();
      }
    }

} // class RequestSenderUsecase
