/*
 * Runs an agent that takes method-call request messages and dispatches them by reflection onto its
 * own public methods, replying with a result message unless the request carries a NoReply symbol.
 * It keeps a list of observers for one PhysicalState update type and pushes login action
 * descriptions to them. When started from main it registers its domains and itself in the
 * directory, then runs a console login loop where the guard's policy decision is asked before each
 * password check. A wrong password makes generateVals build a failed login description in _aid,
 * which main then hands to the guard's logActionStatus, so generateVals must run first.
 * _invocationTable is shared by message threads so that at most one call per method name runs at a
 * time.
 */
package kaos.policy.history;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.agent.TransportMessage;
import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.transport.MessageTransportService;

import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.csi.CSIFactory;
import kaos.core.csi.KAoSActorImpl;
import kaos.core.csi.OntPropertyDescriptionImpl;
import kaos.core.csi.Transport;
import kaos.core.csi.TransportImpl;
import kaos.core.csi.observe.KAoSObservable;
import kaos.core.csi.observe.KAoSObserver;
import kaos.core.csi.observe.RemoteKAoSObserver;
import kaos.core.csi.policy.KAoSSecurityException;
import kaos.core.csi.query.NoSuchActorException;
import kaos.core.csi.query.QueryRegistration;
import kaos.core.service.KAoSServiceRoot;
import kaos.core.service.directory.DefaultDomainDescription;
import kaos.core.service.directory.DomainDescription;
import kaos.core.util.KAoSConstants;
import kaos.core.util.Logger;
import kaos.core.util.MethodCallRequestMsg;
import kaos.core.util.MethodCallResultMsg;
import kaos.core.util.Msg;
import kaos.core.util.MsgUtils;
import kaos.core.util.SymbolNotFoundException;
import kaos.ontology.util.QueryFailure;
import kaos.ontology.vocabulary.ActionStatusConcepts;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.ontology.vocabulary.computing.ComputingActionConcepts;
import kaos.policy.guard.ActionPermission;
import kaos.policy.guard.GuardRetriever;
import kaos.policy.guard.KAoSGuard;

public class HistoryAgent
  extends KAoSActorImpl
  implements KAoSObservable {

  /**
   * Directory query handle used by getHumanActors; when it is null that method returns null
   * instead of searching.
   */
  private QueryRegistration _query;
  /**
   * Keys are the names of methods currently executing (each value equals its key); the table is
   * also the monitor that waiting invocations block on.
   */
  private Hashtable _invocationTable = new Hashtable();

  /**
   * Observers registered for the PhysicalState type; a Vector, so the same observer added twice
   * receives each update twice.
   */
  protected Vector _observers = new Vector();

  protected KAoSServiceRoot _ksr;
  protected MessageTransportService _mts;

  protected String _name;
  protected Random _random = new Random();

  /**
   * Always empty here; generateVals passes it as the update condition to notify.
   */
  protected HashMap _updateCond = new HashMap();

  public HistoryAgent(String guid, String name, Vector domainNames,
    Transport transport) throws Exception {
    super(guid, name, domainNames, transport);
    // The service root is looked up by the transport's name, and its preferred message transport
    // service is kept for remote observers.
    _ksr = _transportSupport.getServiceRoot(transport.getName());
    _mts = _ksr.getPreferredMessageTransportService();
    _name = name;

    String tname = null;
    // The directory transport comes from the system property, defaulting to "tcp" when it is
    // unset.
    tname = System.getProperty("directory.transport");
    if (tname == null) {
      tname = "tcp";
    }
    CSIFactory.setCurrentTransport(tname);

    _query = CSIFactory.getQueryRegistration();

  }

  /**
   * Result messages are dropped; only requests are executed, serialized per method name, and
   * answered.
   */
  public void receiveMessage(TransportMessage tmsg) {
    Msg msgContent = MsgUtils.unwrapMsgContent(tmsg);

    if (msgContent instanceof MethodCallResultMsg) {
      return; // Only process method requests
    }

    if (msgContent instanceof MethodCallRequestMsg) {
      MethodCallRequestMsg content = (MethodCallRequestMsg) msgContent;
      String methodName = content.getMethodName();

      // only one invocation of the same method at a time
      synchronized (_invocationTable) {
        // A loop rather than a single wait, because notifyAll wakes waiters for every method name
        // and each must recheck whether its own name is still busy; an interrupt is only logged
        // and waiting continues.
        while (_invocationTable.containsKey(methodName)) {
          try {
            _invocationTable.wait();
          }
          catch (InterruptedException xcp) {
            _logger
                .logMessage("receiveMessage thread inturrupted", xcp, 2);
          }
        }
        _invocationTable.put(methodName, methodName);
      } // synchronized

      // Runs outside the lock so that calls with different method names can proceed concurrently.
      MethodCallResultMsg reply = processMessage(content);

      synchronized (_invocationTable) {
        _invocationTable.remove(methodName);
        // Wakes every waiter; only those whose name was just removed can proceed.
        _invocationTable.notifyAll();
      }

      try {
        // A present NoReply symbol suppresses the reply; the SymbolNotFoundException thrown when
        // it is absent is what triggers sending one.
        content.getSymbol("NoReply");
      }
      catch (SymbolNotFoundException noSymbol) {
        try {
          _transportSupport.sendMessageTo(_actorDesc, tmsg, reply);
        }
        catch (Exception xcp) {
          _logger.logMessage("receiveMessage: unable to send the reply to "
              + tmsg.getSender(), xcp, 2);
        }
      }
    }
  } // receiveMessage

  /**
   * Never throws: any failure, including a missing method, is wrapped into the returned result
   * message with the request's sequence id.
   */
  private MethodCallResultMsg processMessage(MethodCallRequestMsg requestMsg) {
    MethodCallResultMsg resultMsg = null;
    try {
      String methodName = requestMsg.getMethodName();
      Vector args = requestMsg.getArgs();

      if (args != null) {
        // Method takes arguments
        Class[] argClasses = new Class[args.size()];
        Object[] argObjects = new Object[args.size()];
        for (int i = 0; i < args.size(); i++) {
          argObjects[i] = args.elementAt(i);
          // A null argument element throws NullPointerException here, which the catch below turns
          // into an error result.
          argClasses[i] = args.elementAt(i).getClass();
        }

        // getMethods yields only public methods, inherited ones included, so private members such
        // as processMessage cannot be called remotely.
        Method[] methods = this.getClass().getMethods();
        boolean foundMethod = false;
        for (int i = 0; i < methods.length; i++) {
          if (methods[i].getName().equals(methodName)) {
            // Check if arg classes are assignable
            Class[] parameters = methods[i].getParameterTypes();
            boolean classesMatch = false;
            if (parameters.length == argClasses.length) {
              classesMatch = true;
              for (int j = 0; j < parameters.length; j++) {
                // A method matches when the counts agree and each argument's runtime class is
                // assignable to the parameter type, e.g. a String argument fits a String or Object
                // parameter; the first match in getMethods order is invoked.
                if (!parameters[j].isAssignableFrom(argClasses[j])) {
                  classesMatch = false;
                  break;
                }
              }
            }

            if (classesMatch) {
              foundMethod = true;
              Object result = methods[i].invoke(this, argObjects);
              resultMsg =
                new MethodCallResultMsg(requestMsg.getSequenceId(), result);
              break;
            }

          } // end is method we are looking for
        } // end for all methods

        if (!foundMethod) {
          // Thrown into the catch below, so the caller receives a NoSuchMethodException naming the
          // method.
          throw new NoSuchMethodException(methodName);
        }

      }
      else {
        // Method takes no args
        Object result =
          this.getClass().getMethod(methodName, null).invoke(this, null);
        resultMsg = new MethodCallResultMsg(requestMsg.getSequenceId(), result);
      }
    }
    catch (Exception xcp) {
      // The invoked method's own exception is unwrapped so the caller sees it directly; other
      // reflection failures are returned as they are and also logged.
      if (xcp instanceof InvocationTargetException) {
        InvocationTargetException inex = (InvocationTargetException) xcp;
        resultMsg =
          new MethodCallResultMsg(requestMsg.getSequenceId(), inex
              .getTargetException());
      }
      else {
        resultMsg = new MethodCallResultMsg(requestMsg.getSequenceId(), xcp);
        _logger.logMessage("Error processing MethodCallRequestMsg", xcp,
            2);
      }
    }
    return resultMsg;
  } // processMessage

  /**
   * Searches the directory for actors whose ontological type names are Agent and Human; both query
   * and directory failures surface as NoSuchActorException.
   */
  public List getHumanActors() throws NoSuchActorException {
    if (_query == null) {
      return null;
    }
    Hashtable params = new Hashtable(1);
    Vector ontNames = new Vector();
    ontNames.add(ActorConcepts.Agent());
    ontNames.add(ActorConcepts.Human());
    params.put("kaos.core.service.directory.entity-ontological-type.names", ontNames);
    System.out.println("\n  Sending search request with params: \n" + params);
    List foundActors = null;
    try {
      foundActors = _query.getActorsWithAttributes(params);
    }
    catch (QueryFailure qf) {
      throw new NoSuchActorException();
    }
    catch (DirectoryFailure df) {
      throw new NoSuchActorException();
    }

    return foundActors;
  } // getHumanActors

  public synchronized void registerObserver(String updateType,
    Object updateCondition, KAoSObserver observer) {
    // Only the PhysicalState type URI, compared case-insensitively, is accepted; any other type is
    // silently ignored.
    if (!(updateType
        .equalsIgnoreCase("http://ontology.ihmc.us/State/PhysicalState.owl#PhysicalState"))) {
      return;
    }
    if (observer instanceof RemoteKAoSObserver) {
      RemoteKAoSObserver rObserver = (RemoteKAoSObserver) observer;
      // Remote observers get the transport service, locator and agent name so their update calls
      // can be delivered as messages.
      rObserver.setTransportInfo(_mts, _lctr, _name);
    }
    System.out
        .println("\n PhysicalState agent registerObserver: registering observer for type "
            + updateType
            + " update condition "
            + updateCondition
            + "\n the observer is " + observer);
    _observers.add(observer);
  } // registerObserver

  public synchronized void deregisterObserver(String updateType,
    Object updateCondition, KAoSObserver observer) {
    if (!(updateType
        .equalsIgnoreCase("http://ontology.ihmc.us/State/PhysicalState.owl#PhysicalState"))) {
      return;
    }
    // Removes the first matching occurrence only.
    _observers.remove(observer);
  } // deregisterObserver

  /**
   * Synchronized like registration, so the observer list cannot change while it is being
   * enumerated.
   */
  public synchronized void notify(String updateType, Object updateCondition,
    Object update) {

    if (!(updateType
        .equalsIgnoreCase("http://ontology.ihmc.us/State/PhysicalState.owl#PhysicalState"))) {
      return;
    }

    // else send the update to all registered observers
    Enumeration observersEnum = _observers.elements();
    while (observersEnum.hasMoreElements()) {
      KAoSObserver observer = (KAoSObserver) observersEnum.nextElement();
      System.out.println(" PhysicalState agent .notify: sending update to : "
          + observer);
      try {
        System.out.println("PhysicalState agent: update params " + _name + " "
            + updateType + " " + updateCondition);
        observer
            .update(_name, updateType, "updateCondition", update);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  } // notify

  /**
   * Latest login description built by generateVals, read by main after a failed password to log
   * its status with the guard.
   */
  ActionInstanceDescriptionImpl _aid;

  /**
   * Builds a login action by this agent carrying hasStatus set to the default failure status,
   * stores it in _aid and notifies observers; on URISyntaxException it returns early, leaving _aid
   * unchanged and notifying no one.
   */
  public void generateVals() {
    ActionInstanceDescriptionImpl aid;
    OntPropertyDescriptionImpl tid;
    try {
      aid =
        new ActionInstanceDescriptionImpl("myId",
            ComputingActionConcepts.LoginAction(), "urn:KAoS#" + _name);

      tid = new OntPropertyDescriptionImpl(ActionStatusConcepts.hasStatus());
    }
    catch (URISyntaxException e) {
      e.printStackTrace();
      return;
    }
    tid.addValue(ActionStatusConcepts.DefaultFailureActionStatus);
    aid.addProperty(tid);
    _aid = aid;

    notify("http://ontology.ihmc.us/State/PhysicalState.owl#PhysicalState", _updateCond, aid);
  }

  private void printDebugString(String msg, int loggerDisplayLevel) {
    _logger.logMessage(("**** " + this.getClass().getName() + "\n                " + msg),
        loggerDisplayLevel);
    return;
  }



  /**
   * Initialized after the superclass constructor, before this class's constructor body runs.
   */
  private Logger _logger = Logger.getLogger(this);

  /**
   * Arguments are read in pairs; a -name or -transport flag with no value after it exits, and
   * unrecognized arguments are skipped.
   */
  public static void main(String[] args) throws Exception {
    String name = null;
    String transport = null;

    if (args.length > 0) {
      for (int i = 0; i < args.length; i++) {
        if (args[i].equalsIgnoreCase("-name")) {
          if (i + 1 < args.length) {
            name = args[i + 1];
            i++;
          }
          else {
            System.out.println("Must specify Agent Name with -name");
            System.exit(0);
          }
        }
        else if (args[i].equalsIgnoreCase("-transport")) {
          if (i + 1 < args.length) {
            transport = args[i + 1];
            i++;
          }
          else {
            System.out.println("Must specify Agent transport with -transport");
            System.exit(0);
          }
        }
      }
    }

    Vector names = new Vector();

    // Comma-separated domain names, e.g. "A,B" gives [A, B]; an unset property or one with only
    // commas yields none and falls back to TestDomain.
    String domainNamesStr = System.getProperty(KAoSConstants.DOMAIN_NAMES);

    java.util.StringTokenizer st =
      new java.util.StringTokenizer(domainNamesStr == null ? "" : domainNamesStr, ",");
    String str;
    while (st.hasMoreTokens()) {
      str = st.nextToken();
      names.addElement(str);
    }

    if (names.isEmpty()) {
      names.add("TestDomain");
      System.out
          .println(" <>    Warning: No Domain Names specified, using default: "
              + names);
    }
    System.out.println("\n     <>  Agent name:                 " + name);
    System.out.println("\n     <>  Requested transport:        " + transport);
    System.out.println("\n     <>  Requested domains:          " + names);

    // ------ create a transport instance ---------

    Transport trans = new TransportImpl();
    trans.setName(transport);

    // The -name value serves as both the guid and the name.
    HistoryAgent agentA = new HistoryAgent(name, name, names, trans);

    try {
      for (int k = 0; k < names.size(); k++) {
        DomainDescription domainDesc = new DefaultDomainDescription();
        domainDesc.setDomainName((String) names.elementAt(k));
        // Each domain is registered before the agent itself; a directory failure ends startup
        // while an already-registered domain is ignored.
        agentA._registration.registerEntity(domainDesc, false, false);
      }
    }
    catch (DirectoryFailure df) {
      throw df;
    }
    catch (AlreadyRegisteredException are) {
      // ignore
    }

    agentA._registration.registerEntity(agentA.getAgentDescription(), true,
        false);

    int i = 1;
    KAoSGuard guard = (KAoSGuard) GuardRetriever.getGuard();
    if (guard == null) {
      System.out.println("\n unable to get guard. quitting!");
      System.exit(0);
    }
    Set humans = guard.getInstancesOf(ActorConcepts.Human());
    Hashtable logins = new Hashtable();
    Hashtable nameTable = new Hashtable();
    if (humans != null) {

      Iterator it = humans.iterator();
      System.out.println("\n available logins: [name, password]\n");
      while (it.hasNext()) {
        String h = (String) it.next();
        // The login name is the part after '#', e.g. the third human "urn:x#bob" gets login "bob"
        // with password "pwd3"; without '#' indexOf gives -1, so the whole string is used.
        String temp = h.substring(h.indexOf("#") + 1);
        System.out.println("\n " + temp + " pwd" + i);
        logins.put(temp, "pwd" + i);

        // Maps the short login name back to the full actor URI used as the username in the login
        // action.
        nameTable.put(temp, h);
        i++;
      }
    }
    else {
      System.out
          .println("\n no humans found in the DS! run agent after loading notification ontology");
      System.exit(0);
    }
    // The counter still at 1 means the set was empty, so no login can succeed and the program
    // exits.
    if (i <= 1) {
      System.out
          .println("\n no humans found in the DS! run agent after loading notification ontology");
      System.exit(0);
    }

    // Reused from here on to count login attempts.
    i = 1;
    boolean loggedIn = false;
    InputStreamReader console = new InputStreamReader(System.in);
    LineNumberReader lnr = new LineNumberReader(console);
    while (true) {
      // While logged in, every line other than "logout" is ignored and prompted for again.
      if (loggedIn) {
        System.out.println("\n please enter 'logout' to log out!");
        String lname = lnr.readLine();
        if (!lname.equals("logout")) {
          continue;
        }
        loggedIn = false;
      }
      System.out.print("\n enter login name: ");
      String lname = lnr.readLine();
      lname = lname.trim();
      String tname = (String) nameTable.get(lname);
      if (tname == null) {
        System.out.println("\n given name not available!");
        continue;
      }
      System.out.print("\n enter password: ");
      String pwd = lnr.readLine();
      pwd = pwd.trim();

      ActionInstanceDescriptionImpl aid =
        new ActionInstanceDescriptionImpl("myId",
            ComputingActionConcepts.LoginAction(), "urn:KAoS#" + agentA._name);
      OntPropertyDescriptionImpl tid;
      tid = new OntPropertyDescriptionImpl(ComputingActionConcepts.hasUsername());
      tid.addValue(tname);
      aid.addProperty(tid);

      tid = new OntPropertyDescriptionImpl(ComputingActionConcepts.hasPassword());
      tid.addValue(pwd);
      aid.addProperty(tid);

      // then create a permission and ask the guard if this login is permitted!
      ActionPermission ap = new ActionPermission("noName", aid);
      try {
        // The policy check comes before the password comparison; a denial restarts the loop
        // without counting an attempt.
        guard.findPolicyDecision(ap, "whatever");
      }
      catch (KAoSSecurityException ksse) {
        System.out.println("\n policy forbids this login action!");
        continue;
      }

      String pwd2 = (String) logins.get(lname);
      if (pwd.equals(pwd2)) {
        System.out.println("\n logged in to the system");
        loggedIn = true;
      }else {
        System.out.println("\n incorrect password! login failed!");
        agentA.generateVals();
        // generateVals must run first because logActionStatus reads the _aid it sets.
        guard.logActionStatus(agentA._aid);
      }
      System.out.println("\n # attempts so far " + i);
      // Counts both successful and failed password attempts that the policy allowed.
      i++;
    }

  }

}
