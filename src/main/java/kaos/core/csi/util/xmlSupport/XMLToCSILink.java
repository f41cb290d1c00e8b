/*
 * Turns translated XML requests into CSI calls. requestAction hands the text to
 * XMLToCSITranslator, then checks the resulting Hashtable for Commands, then Registrations, then
 * Authorizations, so only the first key found is handled. A single instance binds once to a
 * transport and keeps the Registration and RequestManager services from CSIFactory; policy
 * checking and the TCP domain registration are fetched on first need. MoveTo is sent
 * asynchronously with this object as feedback receiver, and its action ID maps to the caller's
 * ResponseSender so the progress callbacks can answer in S-FEEDBACK/E-FEEDBACK frames. GetPose is
 * sent synchronously and answered at once.
 */
package kaos.core.csi.util.xmlSupport;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.agent.service.ServiceFailure;
import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.csi.CSIFactory;
import kaos.core.csi.OntPropertyDescriptionImpl;
import kaos.core.csi.policy.KAoSSecurityException;
import kaos.core.csi.policy.PolicyChecking;
import kaos.core.csi.registration.Registration;
import kaos.core.csi.request.ActionFailureException;
import kaos.core.csi.request.FeedbackReceiver;
import kaos.core.csi.request.RequestManager;
import kaos.core.csi.util.tcpSupport.ResponseSender;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.util.Logger;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.policy.guard.GuardInstantiationException;
import kaos.robots.ontology.RobotActionConcepts;
import kaos.robots.util.Coordinate;
import kaos.robots.util.Pose;
import kaos.spatial.Location3D;
import kaos.spatial.Orientation3D;

/**
 * Link between XML requests and CSI.
 */
public class XMLToCSILink implements
                          FeedbackReceiver
{
  /**
   * This domain is for all XML requests based on TCP protocol
   */
  public static final String DOMAIN_FOR_ALL_TCP_BASED_PROTOCOL =
    "TCP-TO-KAoS-Protocol";

  /**
   * Built eagerly at class load with no transport; getInstance runs initialize on it later.
   */
  private static final XMLToCSILink __INSTANCE = new XMLToCSILink();
  /**
   * Set only after initialize returns normally, so a failed first call leaves it false and the
   * next getInstance call tries again, with whatever transport that call passes.
   */
  private static boolean __INITIALIZED = false;

  /**
   * Stays false until CSIFactory hands back a PolicyChecking, and authorizeActions retries the
   * lookup while it is false.
   */
  private boolean _policyCheckingInitialized = false;

  private PolicyChecking _policyChecking;

  /**
   * Numeric levels as used here: 3 marks skipped work or failures, 4 detailed traces.
   */
  private Logger _logger = Logger.getLogger(this);

  private Registration _registration;
  private RequestManager _requestMgr;

  private String _transportName;

  /**
   * Set only when registerDomain succeeds; on AlreadyRegisteredException it stays false, so each
   * register call tries the domain again and just logs at level 4.
   */
  private boolean _tcpDomainRegistered = false;

  /**
   * One-element list holding DOMAIN_FOR_ALL_TCP_BASED_PROTOCOL, passed unchanged into every agent
   * description built by register.
   */
  private Vector _domains;

  /**
   * This hash table stores the relationship between ActionID's received from
   * the request manager with the appropriate ResponseSender which handles
   * carrying back results.
   */
  private Hashtable _responseSenders;

  /**
   * The transport argument matters only until one initialization succeeds; later calls return the
   * same instance and ignore it. Throws if the Registration or RequestManager cannot be obtained.
   */
  public static XMLToCSILink getInstance(String transportName)
    throws Exception
  {
    // Avoid redundant initialization
    if (__INITIALIZED)
    {
      return __INSTANCE;
    }

    __INSTANCE.initialize(transportName);
    __INITIALIZED = true;

    return __INSTANCE;
  }

  /**
   * Does nothing so the eager instance can exist before a transport is known; every service and
   * collection field is filled by initialize.
   */
  private XMLToCSILink()
  { }

  public void requestAction(ResponseSender responseSender, 
                            String xmlString,
                            String xmlTransmissionType)
  {
    // May return null, which is tested below; the trace is logged first, so a null result still
    // shows up as the text "null".
    Hashtable actions =
      XMLToCSITranslator.translateActions(xmlString, xmlTransmissionType);

    if (_logger.isEnabledFor(4))
    {
      _logger.logMessage("requestAction: actions hashtable:\n" + actions,
                         4);
    }

    if (actions == null)
    {
      return;
    }

    // The whole translated table goes to requestCommand and register, which skip the marker key
    // itself; anything thrown here, such as a DirectoryFailure from domain registration, is only
    // printed and sends nothing back to the requester.
    try
    {
      // Robot command actions
      if (actions.containsKey(XMLToCSIConstants.COMMANDS))
      {
        // we have a command to process
        requestCommand(responseSender, actions);
      }

      // Registrations
      else if (actions.containsKey(XMLToCSIConstants.REGISTRATIONS))
      {
        // we have registrations to do
        register(actions);
      }

      // Authorizations 
      else if (actions.containsKey(XMLToCSIConstants.AUTHORIZATIONS))
      {
        // we have authorizations to do
        Hashtable authorizations = 
          (Hashtable)actions.get(XMLToCSIConstants.AUTHORIZATIONS);

        System.out.println("\n\n\t*** XMLToCSILink:  will process AUTHORIZATIONS!");
        authorizeActions(authorizations);
      }

    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Each key is an action type name mapped to a table with an actor and optional properties. Each
   * action is built as an ActionInstanceDescription with no instance ID and checked against
   * policy. Outcomes are printed or logged only and never reported to a ResponseSender.
   */
  public void authorizeActions(Hashtable authorizations)
  {
    String name;
    for( Enumeration names = authorizations.keys(); names.hasMoreElements(); )
    {
      name = (String)names.nextElement();

      Hashtable actionHash = (Hashtable)authorizations.get(name);
      String actorName =
        (String)actionHash.get(XMLToCSIConstants.ACTOR);

      // An action without an actor cannot be described, so it is skipped and the loop moves to the
      // next one.
      if( actorName == null )
      {
        if (_logger.isEnabledFor(3))
        {
          _logger.logMessage("authorizeActions: action: "+name+" has no actor.  Authorization will not be performed!",
                             3);
        }
        continue;
      }

      Hashtable properties = (Hashtable)actionHash.get(XMLToCSIConstants.PROPERTIES);

      // translate the action description
      ActionInstanceDescription actionAID = null;
      try
      {
        actionAID = 
          new ActionInstanceDescriptionImpl( null, // instance ID
                                             name, // type
                                             actorName); // actor 
      }
      catch(Exception e)
      {
        e.printStackTrace();
        if (_logger.isEnabledFor(3))
        {
          _logger.logMessage("authorizeActions: action: "+name+" could not be translated into the required ActionInstanceDescription.  Authorization will not be performed!",
                             3);
        }
        continue;
      }

      // translate any properties 
      if( properties != null && properties.size() > 0 )
      {
        // Each property becomes a description holding one value; one that fails to build is
        // dropped, but the action is still checked without it.
        for( Enumeration propertyNames = properties.keys(); propertyNames.hasMoreElements(); )
        {
          String propertyName = (String)propertyNames.nextElement();
          String propertyValue = (String)properties.get(propertyName);
          try
          {
            OntPropertyDescriptionImpl desc = 
              new OntPropertyDescriptionImpl(propertyName);
            desc.addValue(propertyValue);
            actionAID.addProperty( desc );
          }
          catch(Exception e)
          {
            e.printStackTrace();
            // TODO report this to the ResponseSender?
            if (_logger.isEnabledFor(3))
            {
              _logger.logMessage("authorizeActions: property: "+propertyName+" could not be translated into the OntPropertyDescription and will not be included in the authorized action!",
                                 3);
            }
          }
        }
      }

      if (_logger.isEnabledFor(4))
      {
        _logger.logMessage("authorizeActions: the following AID will be checked for authorization:\n\n"+actionAID,
                           4);
      }

      // The lookup is retried for each action until it succeeds once.
      if( !_policyCheckingInitialized )
      {
        initializePolicyChecking();
      }

      if( !_policyCheckingInitialized )
      {
        if (_logger.isEnabledFor(3))
        {
          _logger.logMessage("authorizeActions: unable to access policy service. Permission for the following AID will NOT be checked:\n\n"+actionAID,
                             3);
        }
        // Returns from the method rather than continuing, so none of the remaining actions in this
        // request are checked either.
        return;
      }

      // try to authorize
      try
      {
        // Passes null as the second argument. Permission is only observable through a
        // KAoSSecurityException, which means denial; a normal return means allowed and is silent.
        _policyChecking.checkPermission( actionAID, null );
      }
      catch(KAoSSecurityException e)
      {
        System.out.println("\n\n\t*** AUTHORIZATION FAILED!! FOLLOWING ACTION IS NOT AUTHORIZED!\n "+actionAID);
      }
      catch(ServiceFailure sf)
      {
        sf.printStackTrace();
      }
    }
  }


  /**
   * Each key except the Registrations marker is an entity name, used as both name and type of its
   * agent description. A String value means plain registration. A Hashtable value may carry
   * Location and Orientation sub-tables for spatial registration. A value of any other type builds
   * a description but registers nothing. Per-entity failures are logged and the loop goes on.
   */
  public void register(Hashtable registrations) throws DirectoryFailure,
    AlreadyRegisteredException, GuardInstantiationException
  {
    // register TCP domain if we haven't already
    if (!_tcpDomainRegistered)
    {
      // Runs before any entity, and a DirectoryFailure here leaves the method before anything is
      // registered.
      registerTCPDomain();
    }

    String name;
    for( Enumeration names = registrations.keys(); names.hasMoreElements(); )
    {
      name = (String)names.nextElement();

      // The marker key sits beside the entity entries in the same table, so it must be skipped
      // here.
      if( name.equals(XMLToCSIConstants.REGISTRATIONS) )
        continue;

      // TODO: how do we want to set up domains? 
      KAoSAgentDescription agentDescription =
        _registration.createKAoSAgentDescription(name,
                                                 name, // TODO: deal with types!
                                                 _domains, 
                                                 _transportName, 
                                                 null); // entityOwners 

      Object value = registrations.get(name);

      // right now we have one-to-one registrations
      if( value instanceof String )
      {
        // register without spatial properties
        try
        {
          _registration.registerEntity(agentDescription, true, false);
          System.out.println("\n"+"  **** Registered Entity with desc:\n   "+agentDescription);
        }
        catch(Exception e)
        {
          e.printStackTrace();
          if (_logger.isEnabledFor(3))
          {
            _logger.logMessage(" Registration of the following description failed:\n  "+agentDescription,
                               3);
          }
        }
      }
      // otherwise we have spatial properties to deal with 
      else if( value instanceof Hashtable )
      {
        Hashtable registrationInfo = (Hashtable)value;

        // construct location
        Hashtable locationHash =
          (Hashtable)registrationInfo.get(XMLToCSIConstants.LOCATION);

        Location3D location = null;
        // All three coordinates must be present and parse; if any is missing or malformed,
        // location stays null and the entity drops to the plain registration branch below.
        // Example: x "1", y "2", z "abc" gives a printed NumberFormatException and no location.
        if( locationHash != null )
        {
          String x = (String)locationHash.get(XMLToCSIConstants.XCOORDINATE);
          String y = (String)locationHash.get(XMLToCSIConstants.YCOORDINATE);
          String z = (String)locationHash.get(XMLToCSIConstants.ZCOORDINATE);

          if( x != null && y != null && z != null )
          {
            try
            {
              double dx = Double.parseDouble(x);
              double dy = Double.parseDouble(y);
              double dz = Double.parseDouble(z);
              location = new kaos.spatial.Location3D(name, dx, dy, dz);
            }
            catch(NumberFormatException e)
            {
              e.printStackTrace();
            }
          }
        }

        // construct orientation
        Orientation3D orientation = null;
        // Orientation is read only once a location exists; if its angles are missing or malformed
        // it stays null and is passed as null.
        if( location != null )
        {
          Hashtable orientationHash =
            (Hashtable)registrationInfo.get(XMLToCSIConstants.ORIENTATION);

          if( orientationHash != null )
          {
            String roll = (String)orientationHash.get(XMLToCSIConstants.ROLL);
            String pitch = (String)orientationHash.get(XMLToCSIConstants.PITCH);
            String yaw = (String)orientationHash.get(XMLToCSIConstants.YAW);

            if( roll != null && pitch != null && yaw != null )
            {
              try
              {
                // Roll, pitch and yaw go into Orientation3D in that order; the dx/dy/dz names are
                // reused from the location code.
                double dx = Double.parseDouble(roll);
                double dy = Double.parseDouble(pitch);
                double dz = Double.parseDouble(yaw);
                orientation = new kaos.spatial.Orientation3D(name, dx, dy, dz);
              }
              catch(NumberFormatException e)
              {
                e.printStackTrace();
              }
            }
          }

          // register with spatial properties
          try
          {
            _registration.registerEntityWithSpatialProperties( agentDescription,
                                                               location,
                                                               orientation,
                                                               null, // entityIDs
                                                               true, // overwrite
                                                               false); // move
            System.out.println("  **** Registered EntityWithSpatialProperties with desc:\n   "+
                               agentDescription+"\n   location: "+location+"\n    orientation: "+
                               orientation);
          }
          catch(Exception e)
          {
            e.printStackTrace();
            if (_logger.isEnabledFor(3))
            {
              _logger.logMessage(" Registration of the following description failed:\n  "+agentDescription,
                                 3);
            }
          }
        }
        // location was null so just register without spatial properties. 
        else
        {
          // register without spatial properties
          try
          {
            _registration.registerEntity(agentDescription, true, false);
            System.out.println("\n"+"  **** Registered Entity with desc:\n   "+agentDescription);
          }
          catch(Exception e)
          {
            e.printStackTrace();
            if (_logger.isEnabledFor(3))
            {
              _logger.logMessage(" Registration of the following description failed:\n  "+agentDescription,
                                 3);
            }
          }
        }

      }
    }
  }

  /**
   * Keys are command names; only MoveTo and GetPose are acted on, and any other name, besides the
   * skipped marker, is ignored. Each MoveTo that fails to send gets an immediate failure frame. A
   * MoveTo that is skipped for missing or bad fields gets no reply.
   */
  public void requestCommand(ResponseSender responseSender, Hashtable commands)
  {
    String name;

    for( Enumeration names = commands.keys(); names.hasMoreElements(); )
    {
      name = (String)names.nextElement();
     
      if( name.equals(XMLToCSIConstants.COMMANDS) )
        continue;

      Hashtable commandHash = (Hashtable)commands.get(name);
      
      if( name.equals(XMLToCSIConstants.MOVE_TO) )
      {
        // Process a MOVE_TO command
        // TODO: account for only coordinate
        Hashtable movingTo =
          (Hashtable)commandHash.get(XMLToCSIConstants.MOVING_TO);

        String receiver = (String)commandHash.get(XMLToCSIConstants.RECEIVER);

        // Without a destination table or a receiver, the MoveTo is skipped with no response to the
        // requester.
        if( (movingTo != null) && (receiver != null) )
        {
          // get destination coordinates
          String x = (String)movingTo.get(XMLToCSIConstants.XCOORDINATE);
          String y = (String)movingTo.get(XMLToCSIConstants.YCOORDINATE);
          // z is never set from the input, so a 0 z goes into the Coordinate below; a missing x or
          // y also skips the command silently.
          double dx = 0.0;
          double dy = 0.0;
          double dz = 0.0;

          if( x != null && y != null )
          {
            try
            {
              dx = Double.parseDouble(x);
              dy = Double.parseDouble(y);
              // TODO: compute z!
            }
            catch(NumberFormatException e)
            {
              e.printStackTrace();
              // Skips only this command; other entries in the same request are still processed.
              continue;
            }

            // fill property hash
            HashMap properties = new HashMap();

            // Example: x "2.5" and y "-1" give Coordinate(2.5, -1.0, 0), stored under the movingTo
            // concept key.
            Coordinate coord = new Coordinate(dx, dy, 0);
            properties.put(ActionConcepts.movingTo(), coord);

            try
            {
              // The returned action ID is the key the progress callbacks later receive, which is
              // why the ResponseSender is stored under it.
              String actionID =
                _requestMgr.sendHashMapRequest(this,              // feedback receiver
                receiver,        // receiver ID
                RobotActionConcepts.MoveTo(),   // action type
                properties);

              // put the response sender with the ActionID
              _responseSenders.put( actionID, responseSender );
            }
            catch(ActionFailureException ae)
            {
              ae.printStackTrace();
              responseSender.sendResponse( "S-FEEDBACK\n"+
                                           "Action status: MoveTo ACTION FAILED!!\n"+
                                           "From: "+receiver+"\n"+
                                           "E-FEEDBACK");
            }
            catch(NotLocatableException nle)
            {
              nle.printStackTrace();
              responseSender.sendResponse( "S-FEEDBACK\n"+
                                           "Action status: MoveTo ACTION FAILED!!\n"+
                                           "Reason:   Unable to locate and communicate with the request receiver: "+receiver+"\n"+
                                           "E-FEEDBACK");
            }
            catch(TransportFailure tf)
            {
              tf.printStackTrace();
              responseSender.sendResponse( "S-FEEDBACK\n"+
                                           "Action status: MoveTo ACTION FAILED!!\n"+
                                           "   Unable to communicate with the request receiver: "+receiver+"\n"+
                                           "   Transport to Directory Service failed!\n"+
                                           "E-FEEDBACK");
            }
          }
        }
      }
      // A plain if, not else-if, but each key is a single name, so at most one of the two branches
      // matches.
      if( name.equals(XMLToCSIConstants.GET_POSE) )
      {
        String receiver = (String)commandHash.get(XMLToCSIConstants.RECEIVER);

        if( receiver != null )
        {

          try
          {
            // This overload takes no feedback receiver and returns the result directly. A failed
            // request, or a result that is not a Pose, ends in the catch below and sends no
            // response.
            Object result =
              _requestMgr.sendHashMapRequest( receiver,          // receiver
                                              RobotActionConcepts.GetPose(), // type
                                              null); // properties

            String resultStr = getPoseAsString( (Pose)result, receiver );
            System.out.println(" XMLToCSILink: returning pose: \n"+
                               "Result \n"+resultStr);

            responseSender.sendResponse( "S-FEEDBACK\n"+
                                         "Result \n"+resultStr+"\n"+
                                         "E-FEEDBACK");
          }
          catch(Exception e)
          {
            e.printStackTrace();
          }

        }
      }

    }
  }

  /*************************** ACTION PROGRESS CALLBACKS ********************/

  public void onAccepted(Calendar time, Object acceptInfo, String actionID,
                         String robotID)
  {
    // Accepted and started are progress steps, so the sender is only read and stays mapped for
    // later callbacks.
    if( _responseSenders.containsKey(actionID) )
    {
      ResponseSender sender = (ResponseSender)_responseSenders.get(actionID);

      sender.sendResponse( "S-FEEDBACK\n"+
                           "Action status: onAccepted\n"+
                           "From: "+robotID+"\n"+
                           "E-FEEDBACK");
    }
    else
    {
      System.out.println("XMLToCSILink.onAccepted: Did not find response sender to send an onAccepted from: "+robotID);
    }
  }
  public void onRefused(Calendar time, Object reason, String actionID,
                        String robotID)
  {
    if( _responseSenders.containsKey(actionID) )
    {
      // Refused, like completed and aborted, is final, so the mapping is removed and later
      // callbacks for this ID fall to the not-found message.
      ResponseSender sender = (ResponseSender)_responseSenders.remove(actionID);
      sender.sendResponse( "S-FEEDBACK\n"+
                           "Action status: onRefused\n"+
                           "From: "+robotID+"\n"+
                           "E-FEEDBACK");
    }
    else
    {
      System.out.println("XMLToCSILink.onRefused: Did not find response sender to send an onRefused from: "+robotID);
    }
  }
  public void onCompleted(Calendar time, Object result, String actionID,
                          String robotID)
  {
    if( _responseSenders.containsKey(actionID) )
    {
      ResponseSender sender = (ResponseSender)_responseSenders.remove(actionID);
      sender.sendResponse( "S-FEEDBACK\n"+
                           "Action status: onCompleted\n"+
                           "From: "+robotID+"\n"+
                           "E-FEEDBACK");
    }
    else
    {
      System.out.println("XMLToCSILink.onCompleted: Did not find response sender to send an onCompleted from: "+robotID);
    }
  }
  public void onStarted(Calendar time, Object startedInfo, String actionID,
                        String robotID)
  {
    if( _responseSenders.containsKey(actionID) )
    {
      ResponseSender sender = (ResponseSender)_responseSenders.get(actionID);

      sender.sendResponse( "S-FEEDBACK\n"+
                           "Action status: onStarted\n"+
                           "From: "+robotID+"\n"+
                           "E-FEEDBACK");
    }
    else
    {
      System.out.println("XMLToCSILink.onStarted: Did not find response sender to send a onStarted from: "+robotID);
    }
  }
  public void onAborted(Calendar time, Object reason, String actionID,
                        String robotID)
  {
    if( _responseSenders.containsKey(actionID) )
    {
      ResponseSender sender = (ResponseSender)_responseSenders.remove(actionID);
      sender.sendResponse( "S-FEEDBACK\n"+
                           "Action status: onAborted\n"+
                           "From: "+robotID+"\n"+
                           "E-FEEDBACK");
    }
    else
    {
      System.out.println("XMLToCSILink.onAborted: Did not find response sender to send an onAborted from: "+robotID);
    }
  }

  /**
   * Only prints the status; no ResponseSender is consulted, so status messages never reach the
   * requester.
   */
  public void receiveKAoSStatus(String statusMsg, String actionID,
                                String robotID)
  {
    System.out.println("XMLToCSILink.receiveKAoSStatus: "+statusMsg+" from: "+robotID);
  }

  /**
   * If either service lookup fails, the rethrown Exception leaves _transportName, _domains and
   * _responseSenders unset and getInstance keeps its flag false. The transport must be set before
   * the lookups so that both services come from it.
   */
  private void initialize(String dsTransport) throws Exception
  {
    try
    {
      // Place ourselves in the requested transport
      CSIFactory.setCurrentTransport(dsTransport);

      // Now attempt to get Registration and RequestManager services in that transport
      _registration = CSIFactory.getRegistration();
      _requestMgr = CSIFactory.getRequestManager();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new Exception(
        "  **** Unable to obtain CSI services: Registration for transport: " +
        dsTransport + ". Exiting...");
    }

    _transportName = dsTransport;
    // domains used for every registration
    _domains = new Vector();

    _domains.add(DOMAIN_FOR_ALL_TCP_BASED_PROTOCOL);

    _responseSenders = new Hashtable();
  }

  /**
   * Leaves the flag false on any failure, so authorizeActions treats policy checking as
   * unavailable and retries on its next call.
   */
  private void initializePolicyChecking()
  {
    try
    {
      _policyChecking = CSIFactory.getPolicyChecking();
      _policyCheckingInitialized = true;
    }
    catch(Exception e)
    {
      e.printStackTrace();
      System.out.println("\n\n  **** XMLToCSILink: Unable to obtain CSI PolicyChecking! ");
      _policyCheckingInitialized = false;
    }
  }

  /**
   * A DirectoryFailure is passed on to register; an AlreadyRegisteredException is absorbed with a
   * level-4 log entry.
   */
  public void registerTCPDomain() throws DirectoryFailure
  {
    try
    {
      _registration.registerDomain( DOMAIN_FOR_ALL_TCP_BASED_PROTOCOL );
      _tcpDomainRegistered = true;
    }
    catch(DirectoryFailure de)
    {
      throw de;
    }
    catch(AlreadyRegisteredException ae)
    {
      if (_logger.isEnabledFor(4))
      {
        _logger.logMessage(" The following domain has already been registered: "+
                           DOMAIN_FOR_ALL_TCP_BASED_PROTOCOL,
                           4);
      }
    }
  }

  /**
   * Builds one line per field with no trailing newline, and the caller adds one before E-FEEDBACK.
   * Example: receiver "r1" at x 1.0 gives "GetPose\nFrom: r1\nx: 1.0\n..." ending with "yaw: " and
   * the yaw value. A null pose throws NullPointerException, which the GetPose branch catches.
   */
  public String getPoseAsString( Pose pose, String receiver )
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append(XMLToCSIConstants.GET_POSE);
    buffer.append("\n");
    buffer.append("From: "+receiver);
    buffer.append("\n");
    buffer.append("x: ");
    buffer.append(pose.getX());
    buffer.append("\n");
    buffer.append("y: ");
    buffer.append(pose.getY());
    buffer.append("\n");
    buffer.append("z: ");
    buffer.append(pose.getZ());
    buffer.append("\n");
    buffer.append("roll: ");
    buffer.append(pose.getRoll());
    buffer.append("\n");
    buffer.append("pitch: ");
    buffer.append(pose.getPitch());
    buffer.append("\n");
    buffer.append("yaw: ");
    buffer.append(pose.getYaw());

    return buffer.toString();
  }

  //TEST
  public static void main(String[] argv) throws Exception
  {
    // Needs a file name and a transport and exits with status 1 otherwise; the file name is only
    // printed.
    if( argv.length < 2 )
    {
      System.exit(1);
    }

    String fileName = argv[0];
    String transport = argv[1];

    System.out.println("\n  <> File to process: "+fileName+"\n  <> Transport:       "+transport);

    // Binds the link to the transport, then the main thread waits on its own monitor, which
    // nothing in this class notifies, to keep the process alive.
    XMLToCSILink.getInstance(transport);

    // wait forever
    synchronized(Thread.currentThread())
    {
      Thread.currentThread().wait();
    }
  }

}
