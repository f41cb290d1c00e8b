package kaos.policy.guard;

import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.ServiceFailure;
import javax.agent.service.directory.AgentDescription;
import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.NotRegisteredException;
import javax.agent.service.transport.MessageListener;
import javax.agent.service.transport.MessageReceiver;
import javax.agent.service.transport.MessageTransportService;

import kaos.core.KAoSLocator;
import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.csi.CSIFactory;
import kaos.core.csi.OntInstanceDescription;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.OntPropertyDescriptionImpl;
import kaos.core.csi.extension.KAoSExtensionComponent;
import kaos.core.csi.extension.KAoSExtensionComponentManager;
import kaos.core.csi.extension.KAoSExtensionsTypes;
import kaos.core.csi.extension.classification.InstanceClassifier;
import kaos.core.csi.extension.classification.InstanceClassifierManager;
import kaos.core.csi.extension.classification.InstanceClassifierManagerImpl;
import kaos.core.csi.extension.history.logging.HistoryMonitor;
import kaos.core.csi.policy.KAoSSecurityException;
import kaos.core.csi.policy.ObligationViolationException;
import kaos.core.csi.policy.ViolatedObligationDescription;
import kaos.core.csi.policy.enforcement.EnforcerInstantiationException;
import kaos.core.csi.policy.enforcement.EnforcerManager;
import kaos.core.csi.policy.enforcement.EnforcerManagerImpl;
import kaos.core.service.KAoSServiceRoot;
import kaos.core.service.boot.KAoSBootstrapper;
import kaos.core.service.directory.DefaultKAoSGuardDescription;
import kaos.core.service.directory.DomainDescription;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.service.directory.KAoSAgentDirectoryServiceProxy;
import kaos.core.service.directory.KAoSEntityDescription;
import kaos.core.util.AttributeMsg;
import kaos.core.util.ExecEnvUtility;
import kaos.core.util.KAoSConstants;
import kaos.core.util.Logger;
import kaos.core.util.MethodCallRequestHandler;
import kaos.core.util.MethodCallRequestMsg;
import kaos.core.util.MethodCallResultMsg;
import kaos.core.util.Msg;
import kaos.core.util.MsgUtils;
import kaos.core.util.NamespaceValidator;
import kaos.core.util.PolicyMsg;
import kaos.ontology.management.UnknownConceptException;
import kaos.ontology.roleValueMap.KAoSRoleValueMap;
import kaos.ontology.roleValueMap.KAoSRoleValueMapContainer;
import kaos.ontology.util.ConceptTranslator;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.ontology.vocabulary.PolicyActionConcepts;
import kaos.ontology.vocabulary.PolicyConcepts;
import kaos.policy.enforcement.obligation.ControlActionInstantiator;
import kaos.policy.enforcement.obligation.ControlActionInstantiatorImpl;
import kaos.policy.history.ActionHistoryDescription;
import kaos.policy.history.EventsHistoryManager;
import kaos.policy.information.BasicActionDescription;
import kaos.policy.information.KAoSConditionDescription;
import kaos.policy.information.KAoSProperty;
import kaos.policy.information.PolicyDBManagerImpl;
import kaos.policy.information.PolicyInformation;
import kaos.policy.information.PolicyInformationManager;
import kaos.policy.util.KAoSPolicyBuilderImpl;

import ri.JasBeanImpl;
import ri.util.MessageQueue;

/**
 * <p>The guard of one process. It registers itself and the process's guarded actors with the
 * directory service, which then sends it the policies that concern them ("setPolicies" and
 * "updatePolicies" requests on its locator). The policies are kept in a PolicyDBManagerImpl,
 * sorted by priority.</p>
 * <p>An action instance is decided by the authorization policies of the highest priority that
 * apply to it: a policy applies when the action's class is one of the classes it controls, the
 * actor and every property value lie in the policy's ranges, its role-value maps hold and its
 * condition (a count of past actions in the history monitor) is met. Among applicable policies of
 * equal priority a negative one wins. With no applicable policy the action is allowed.</p>
 * <p>Obligation policies whose trigger matches an action give the obligated actions, filled in
 * by the ControlActionInstantiatorImpl; findPolicyDecision sends them to the obligated actors.</p>
 * <p>The guard also answers the calls the directory service forwards to it on behalf of the
 * administration tool (policies, logs, guard state, extension components).</p>
 */
public class KAoSGuard implements Guard, MessageListener
{
  /**
   * System property: file the guard state is saved to after each policy update.
   */
  public static final String STATE_FILE = "kaos.guard.state.file";

  /**
   * System property: comma list of action classes whose denials are appealed to the agents
   * "slik" and "Kaa".
   */
  public static final String APPEAL_ACTIONS = "kaos.guard.appeal.actions";

  /**
   * The calls other processes may make on the guard.
   */
  private static final List _REMOTE_METHODS = Arrays.asList(new String[] {
    "setPolicies", "updatePolicies", "updateInstanceOfClass",
    "getPolicy", "removePolicy", "setPolicy", "addPolicy", "getAllPolicies", "removeAllPolicies",
    "refreshPolicyComplete", "refreshPolicyPartial", "refreshAllPoliciesComplete",
    "refreshAllPoliciesPartial", "refreshSpecifiedPoliciesComplete",
    "refreshSpecifiedPoliciesPartial",
    "getGuardStateFor", "setGuardLoggingState", "isGuardLoggingActive",
    "getAllLogs", "deleteAllLogs", "getLogsforActionType", "deleteLogsforActionType",
    "getLogsforActor", "deleteLogsforActor", "getSpecifiedLogs", "deleteSpecifiedLogs",
    "getKAoSExtensionComponents", "removeKAoSExtensionComponent", "setKAoSExtensionComponent",
    "changeComponentEnabledStatus", "getComponentEnabledStatus",
    "getAllKAoSExtensionComponents", "removeAllKAoSExtensionComponents",
    "getRepositoryTableInformation"});

  private String _id;
  private Vector _domainNames = new Vector();
  private Hashtable _agents = new Hashtable();
  /**
   * Filled by addPolicies. An entry is taken out when updatePolicies removes its message.
   */
  private Hashtable _policyIDsByMsgID = new Hashtable();
  /**
   * This counts calls that change policies, not individual policies. GuardState carries it.
   */
  private int _policyUpdateCount = 0;
  private boolean _loggingActive = false;

  private KAoSAgentDirectoryServiceProxy _dirProxy;
  private MessageTransportService _mts;
  private Locator _locator;
  private MessageReceiver _receiver;
  private RequestQueue _requestQueue;

  private PolicyDBManagerImpl _policyDB;
  private ControlActionInstantiator _instantiator;
  private HistoryMonitor _historyMonitor;
  private EventsHistoryManager _historyManager;
  private EnforcerManager _enforcerManager;
  private Hashtable _repositories = new Hashtable();
  private KAoSGuardPersistenceManager _persistenceManager;
  private PermissionClassifier _permissionClassifier;
  private KaaEnabler _kaaEnabler;

  /**
   * Creates the guard, binds it to the service root's transport and registers it with the
   * directory service.
   * @param guardName the guard's name; null or empty gives "Guard-" and the VM id
   * @param domains names of the domains whose policies the guard enforces
   * @param sr service root giving the directory service and the transport
   * @param factory enforcer manager to use, or null for the process's own
   * @param controlledActionClasses action classes the guard declares it controls, or null
   */
  public KAoSGuard(String guardName, Vector domains, KAoSServiceRoot sr,
                   EnforcerManager factory, Vector controlledActionClasses)
    throws GuardInstantiationException
  {
    // Colons in the VM id become dots before the name is validated as a URI; for example, a VM id
    // host:1234 gives Guard-host.1234.
    if (guardName == null || guardName.length() == 0) {
      guardName = "Guard-" + ExecEnvUtility.getVMID().replace(':', '.');
    }
    // _id is the validated URI. The transport locator is still bound under guardName, which may
    // differ from it.
    _id = NamespaceValidator.validateURI(guardName);
    if (domains != null) {
      _domainNames.addAll(domains);
    }
    // The service root is checked before anything is started, so a failure here leaves no thread
    // or receiver behind.
    if (sr == null) {
      throw new GuardInstantiationException("No service root for guard " + _id);
    }
    try {
      _dirProxy = (KAoSAgentDirectoryServiceProxy) sr.getAgentDirectoryService();
    }
    catch (Exception e) {
      throw new GuardInstantiationException("No directory service for guard " + _id + ": " + e);
    }
    if (_dirProxy == null) {
      throw new GuardInstantiationException("No directory service for guard " + _id);
    }

    // The policy store must exist before bindToTransport and registration. The directory may send
    // setPolicies as soon as it knows the guard, and the queue thread handles it at once.
    _policyDB = new PolicyDBManagerImpl();
    _policyDB.setDirProxy(_dirProxy);
    _instantiator = new ControlActionInstantiatorImpl();
    _historyMonitor = CSIFactory.getHistoryMonitor();
    _historyManager = new EventsHistoryManager(KAoSExtensionsTypes.HISTORY_MONITORS);
    // conditionHolds counts events through _historyManager, so the monitor is registered there as
    // well as kept in _historyMonitor.
    _historyManager.setKAoSExtensionComponent(ActionConcepts.Action(), _historyMonitor);
    _enforcerManager = (factory != null) ? factory : EnforcerManagerImpl.getInstance();
    _repositories.put(KAoSExtensionsTypes.HISTORY_MONITORS, _historyManager);
    _repositories.put(KAoSExtensionsTypes.ENFORCERS, _enforcerManager);
    // The policy boot file (-Dkaos.core.policy.service.boot), if any, names the instance classifiers.
    KAoSBootstrapper.getInstanceClassifierFactory();
    // classified reads this entry and casts it to InstanceClassifierManager.
    _repositories.put(KAoSExtensionsTypes.CLASSIFIERS, InstanceClassifierManagerImpl.getInstance());
    // Without the property nothing is saved; policiesChanged skips a null manager.
    String stateFile = System.getProperty(STATE_FILE);
    if (stateFile != null) {
      _persistenceManager = new KAoSGuardPersistenceManager(stateFile);
    }

    DefaultKAoSGuardDescription desc = new DefaultKAoSGuardDescription();
    try {
      // Binding comes before registration, so the locator exists for setLocatorForDescription and
      // replies can be received once the directory knows the guard.
      bindToTransport(sr, guardName);
      desc.setEntityNameAsString(_id);
      for (int i = 0; i < _domainNames.size(); i++) {
        desc.addDomainName((String) _domainNames.elementAt(i));
      }
      desc.addEntityOntologicalType(ActorConcepts.Guard(), "");
      desc.setExecutionEnv(ExecEnvUtility.getVMID());
      desc.setHostAddress(ExecEnvUtility.getHostIP());
      desc.setHostName(ExecEnvUtility.getHostName());
      // A null list is registered as empty. GuardRetriever passes the vector last given to
      // setControlledActionClasses.
      desc.setControlledActionClasses(controlledActionClasses == null ?
                                      new Vector() : controlledActionClasses);
      desc.setControlledActorClasses(new Vector());
      sr.setLocatorForDescription(desc, _locator);
      _dirProxy.register(desc);
    }
    catch (Exception e) {
      _logger.logMessage("KAoSGuard: unable to start guard " + _id, e, 2);
      throw new GuardInstantiationException("Unable to start guard " + _id + ": " + e);
    }
    // The appeal components take the transport name from _locator, so they are made only after
    // binding.
    createAppealComponents();
    printDebugString(".KAoSGuard: guard " + _id + " registered for domains " + _domainNames, 4);
  }

  /*
   * ---------------------------------------------------------------------
   * Guard
   * ---------------------------------------------------------------------
   */

  public String getID()
  {
    return _id;
  }

  public void newAgent(KAoSAgentDescription desc, Guard supervisoryGuard)
    throws AlreadyRegisteredException, DirectoryFailure, EnforcerInstantiationException,
           UnknownConceptException
  {
    // The caller's description is changed in place: status, guard id and missing host fields are
    // filled in before registration.
    desc.setSecurityStatus(KAoSConstants.GUARDED);
    List guardIDs = desc.getGuardIDs();
    // The id is added only once, so registering the same description again does not repeat it.
    if (!guardIDs.contains(_id)) {
      guardIDs.add(_id);
    }
    if (desc.getExecutionEnv() == null) {
      desc.setExecutionEnv(ExecEnvUtility.getVMID());
    }
    if (desc.getHostAddress() == null) {
      desc.setHostAddress(ExecEnvUtility.getHostIP());
    }
    if (desc.getHostName() == null) {
      desc.setHostName(ExecEnvUtility.getHostName());
    }
    // The agent's domains join the guard's list, without duplicates, and appear in its saved
    // state.
    List domains = desc.getDomainNames();
    if (domains != null) {
      Iterator it = domains.iterator();
      while (it.hasNext()) {
        addDomainName((String) it.next());
      }
    }
    String name = desc.getEntityNameAsString();
    // stored first: the directory sends this agent's policies while the registration runs
    _agents.put(name, desc);
    // On either failure the agent is taken out again, so a failed registration leaves nothing in
    // _agents.
    try {
      _dirProxy.register(desc);
    }
    catch (AlreadyRegisteredException are) {
      _agents.remove(name);
      throw are;
    }
    catch (DirectoryFailure df) {
      _agents.remove(name);
      throw df;
    }
    printDebugString(".newAgent: registered " + name, 4);
  }

  public void removeAgent(AgentDescription desc)
    throws NotRegisteredException, DirectoryFailure
  {
    // Deregistration runs first. If the directory fails, the agent stays in _agents.
    _dirProxy.deregister(desc);
    // Only KAoS descriptions give the name under which newAgent stored the agent. For any other
    // description the entry stays.
    if (desc instanceof KAoSEntityDescription) {
      _agents.remove(((KAoSEntityDescription) desc).getEntityNameAsString());
    }
  }

  public void addDomain(DomainDescription desc)
  {
    if (desc != null) {
      addDomainName(desc.getDomainName());
    }
  }

  public void setConceptMapping(String mappingName, String fileName)
  {
    // A mapping that fails to load is only logged, and the guard carries on.
    if (!ConceptTranslator.setMapping(mappingName, fileName)) {
      printDebugString(".setConceptMapping: unable to load mapping " + mappingName +
                       " from " + fileName, 3);
    }
  }

  /*
   * ---------------------------------------------------------------------
   * Authorization
   * ---------------------------------------------------------------------
   */

  /**
   * Returns when the action is allowed; throws KAoSSecurityException naming the forbidding policy
   * otherwise. A denial of an action listed for appeal is first appealed.
   */
  public void checkPermission(Permission p, Object context)
    throws KAoSSecurityException, NullPointerException
  {
    // getAID throws NullPointerException for anything but an ActionPermission with a description,
    // as the throws clause declares.
    ActionInstanceDescription aid = getAID(p);
    try {
      authorize(aid);
    }
    catch (KAoSSecurityException kse) {
      // Without appeal components a denial goes straight to the caller. With them,
      // PermissionClassifier decides whether it is thrown on.
      if (_permissionClassifier == null) {
        throw kse;
      }
      _permissionClassifier.checkPermission(aid, kse);
    }
  }

  /**
   * Checks the action, then that every obligation it triggers can be met: each obligated action
   * must have an obligated actor and be allowed itself.
   */
  public void checkDeepPermission(Permission p, Object context)
    throws NullPointerException, ServiceFailure, KAoSSecurityException
  {
    // A denial of the action itself throws here, before any obligation is looked at.
    checkPermission(p, context);
    ActionInstanceDescription aid = getAID(p);
    Vector obligations = findObligations(aid);
    Vector failed = new Vector();
    String reason = null;
    for (int i = 0; i < obligations.size(); i++) {
      ActionInstanceDescription obligation = (ActionInstanceDescription) obligations.elementAt(i);
      // An obligation with no obligated actor cannot be checked. Its reason overrides the
      // inconsistent-status reason, which is only set when no reason exists yet.
      if (obligation instanceof ViolatedObligationDescription) {
        failed.addElement(obligation);
        reason = KAoSSecurityException.OBLIGATIONS_FAILED_ACTOR_NOT_LOCATABLE;
        continue;
      }
      try {
        authorize(obligation);
      }
      catch (KAoSSecurityException kse) {
        failed.addElement(obligation);
        if (reason == null) {
          reason = KAoSSecurityException.OBLIGATIONS_FAILED_INCONSISTENT_STATUS;
        }
      }
    }
    if (failed.isEmpty()) {
      return;
    }
    // The appeal receives the action and the failed obligations. If it enables the action, the
    // failures are not reported.
    if (_kaaEnabler != null) {
      Vector args = new Vector(2);
      args.addElement(aid);
      args.addElement(failed);
      if (_kaaEnabler.enableAction(new MethodCallRequestMsg("enableAction", args))) {
        return;
      }
    }
    KAoSSecurityException kse =
      new KAoSSecurityException("Obligations of " + aid.getActionClassName() + " cannot be met");
    kse.setUnfulfilledObligations(failed);
    kse.setReasonForUnfulfilledObligations(reason);
    throw kse;
  }

  /**
   * Checks the action and returns the obligations it triggers, which are sent to their obligated
   * actors. Obligations without an obligated actor end in an ObligationViolationException.
   */
  public Vector findPolicyDecision(Permission p, Object context)
    throws ObligationViolationException, KAoSSecurityException, NullPointerException, ServiceFailure
  {
    checkPermission(p, context);
    ActionInstanceDescription aid = getAID(p);
    Vector obligations = findObligations(aid);
    ObligationViolationException ove = null;
    // One violated obligation stops them all: nothing is sent unless every obligation has an
    // obligated actor.
    for (int i = 0; i < obligations.size(); i++) {
      ActionInstanceDescription obligation = (ActionInstanceDescription) obligations.elementAt(i);
      if (obligation instanceof ViolatedObligationDescription) {
        if (ove == null) {
          ove = new ObligationViolationException("Obligations of " + aid.getActionClassName() +
                                                 " cannot be fulfilled");
        }
        ove.addUnfulfilledObligation(obligation);
      }
    }
    if (ove != null) {
      throw ove;
    }
    // Send failures are only logged, so the returned vector may list obligations that were never
    // delivered.
    startObligations(obligations, aid);
    return obligations;
  }

  public Integer getPolicyUpdateCount() throws ServiceFailure
  {
    return new Integer(_policyUpdateCount);
  }

  /**
   * The authorization and obligation policies (PolicyInformation) that control the action class.
   */
  public List getPoliciesForActionType(String actionTypeURI) throws ServiceFailure
  {
    // In-force status is not checked here, so policies not in force are listed too.
    ArrayList ret = new ArrayList();
    Enumeration pols = _policyDB.getAllPolicies();
    while (pols.hasMoreElements()) {
      PolicyInformation pi = (PolicyInformation) pols.nextElement();
      if (controlsActionClass(pi.getControlsAction(), actionTypeURI)) {
        ret.add(pi);
      }
    }
    return ret;
  }

  /**
   * Returns one action instance whose properties are the given ones, each with its allowed values;
   * properties with no allowed value are left out.
   */
  public Vector getAllowableValuesForActionProperties(Vector propertyNames,
                                                      ActionInstanceDescription context,
                                                      boolean applicableOnly)
    throws ServiceFailure
  {
    // The clone is stripped of every property, so only the requested ones appear in the result.
    // Iterating over a list copy avoids changing the set while walking it.
    ActionInstanceDescription result = (ActionInstanceDescription) context.clone();
    Iterator it = new ArrayList(result.getProperties()).iterator();
    while (it.hasNext()) {
      result.removeProperty(((OntPropertyDescription) it.next()).getName());
    }
    for (int i = 0; i < propertyNames.size(); i++) {
      String propName = (String) propertyNames.elementAt(i);
      // Values are decided against the full context, not against the stripped copy.
      Set values = getAllowableValuesForActionProperty(propName, context, null, applicableOnly);
      if (values.isEmpty()) {
        continue;
      }
      result.addProperty(newProperty(propName, values));
    }
    Vector ret = new Vector();
    ret.addElement(result);
    return ret;
  }

  /**
   * Same as above for every property the policies on the action's class restrict.
   */
  public Vector getAllowableValuesForActionProperties(ActionInstanceDescription context)
    throws ServiceFailure
  {
    // Property names come from every authorization policy on the class, in force or not; the set
    // drops duplicates.
    HashSet names = new HashSet();
    Enumeration pols = _policyDB.getSortedAuthorizationPolicies();
    while (pols.hasMoreElements()) {
      PolicyInformation pi = (PolicyInformation) pols.nextElement();
      if (controlsActionClass(pi.getControlsAction(), context.getActionClassName())) {
        names.addAll(pi.getControlsAction().getTargetRoleNames());
      }
    }
    // With applicableOnly false, a value that no policy decides counts as allowed.
    return getAllowableValuesForActionProperties(new Vector(names), context, false);
  }

  /**
   * Returns the candidate values with which the action would be allowed. With no candidates, the
   * values named in the ranges of the policies on the action's class are tried. With
   * applicableOnly, a value must be allowed by a positive policy, not merely by default.
   */
  public Set getAllowableValuesForActionProperty(final String propertyType,
                                                 ActionInstanceDescription context,
                                                 final Set candidatePropertyValues,
                                                 boolean applicableOnly)
    throws ServiceFailure
  {
    // Each candidate is decided alone: the property gets just that value, and the other properties
    // keep the context's values. For example, with candidates {a, b} and a negative policy whose
    // range holds b, the result is {a}. With applicableOnly it is {} unless a positive policy
    // decides a.
    ActionInstanceDescription aid = translate(context);
    Set candidates = candidatePropertyValues;
    if (candidates == null) {
      candidates = getCandidateValues(propertyType, aid);
    }
    HashSet allowed = new HashSet();
    Iterator it = candidates.iterator();
    while (it.hasNext()) {
      // Candidates are compared and returned as strings, by their toString.
      String value = it.next().toString();
      PolicyInformation decision = decide(withValue(aid, propertyType, value));
      if (decision == null) {
        if (!applicableOnly) {
          allowed.add(value);
        }
      }
      else if (!isNegative(decision)) {
        allowed.add(value);
      }
    }
    return allowed;
  }

  /**
   * Returns the values named in the policies on the action's class with which the action would be
   * forbidden.
   */
  public Vector getForbiddenValuesForActionProperty(final String propType,
                                                    ActionInstanceDescription context)
    throws ServiceFailure
  {
    // Only values named in policy ranges or already in the action are tried, so a value forbidden
    // only through classification appears only if it is among them.
    ActionInstanceDescription aid = translate(context);
    Vector forbidden = new Vector();
    Iterator it = getCandidateValues(propType, aid).iterator();
    while (it.hasNext()) {
      String value = it.next().toString();
      PolicyInformation decision = decide(withValue(aid, propType, value));
      if (decision != null && isNegative(decision)) {
        forbidden.addElement(value);
      }
    }
    return forbidden;
  }

  /**
   * The obligated actions the trigger gives rise to; an obligation without an obligated actor is
   * a ViolatedObligationDescription.
   */
  public Vector getObligationsForTriggerCondition(ActionInstanceDescription input)
    throws ObligationViolationException, ServiceFailure
  {
    // A null trigger is reported as ServiceFailure.
    if (input == null) {
      throw new ServiceFailure("No trigger action given");
    }
    return findObligations(input);
  }

  /*
   * ---------------------------------------------------------------------
   * Own members used in this process
   * ---------------------------------------------------------------------
   */

  /**
   * The instances of the class, as the directory service knows them; an empty set when the
   * directory cannot answer.
   */
  public Set getInstancesOf(String className)
  {
    try {
      // A null answer and any failure both give an empty set, so callers never receive null.
      Set ret = _dirProxy.getInstancesOf(className);
      return ret == null ? new HashSet() : ret;
    }
    catch (Exception e) {
      _logger.logMessage("KAoSGuard.getInstancesOf: " + className, e, 2);
      return new HashSet();
    }
  }

  /**
   * Records the action, with its status, in the history that history conditions count.
   */
  public void logActionStatus(ActionInstanceDescription aid)
  {
    _historyMonitor.logEvent(aid);
  }

  /**
   * Called by the directory service when the instances of a class used in a policy range change.
   */
  public synchronized void updateInstanceOfClass(String className, Set instances)
  {
    // This holds the guard's lock, which decide also takes, so no decision sees a range halfway
    // through an update.
    _policyDB.updateInstanceOfClass(className, instances);
  }

  /*
   * ---------------------------------------------------------------------
   * Policy feed from the directory service
   * ---------------------------------------------------------------------
   */

  /**
   * Replaces all policies with the given PolicyMsgs.
   */
  public void setPolicies(List policies)
  {
    // Reading happens before the lock is taken. Only the swap runs under it, so no check ever sees
    // the policy set empty between removal and addition.
    Vector read = readPolicyMsgs(policies);
    synchronized (this) {
      _policyDB.removeAllPolicies();
      addPolicies(read);
      policiesChanged();
    }
  }

  /**
   * Adds the added and changed PolicyMsgs, replacing policies of the same id, and removes the
   * removed ones.
   */
  public void updatePolicies(List added, List changed, List removed)
  {
    // Removals run before additions, so a policy that is both removed and changed in one update
    // ends up present.
    Vector read = readPolicyMsgs(added);
    read.addAll(readPolicyMsgs(changed));
    synchronized (this) {
      if (removed != null) {
        Iterator it = removed.iterator();
        while (it.hasNext()) {
          Object next = it.next();
          // Removed entries may be PolicyMsgs or plain ids. The message id is mapped back to its
          // policy id when known, and otherwise used as a policy id.
          String id = (next instanceof PolicyMsg) ? ((PolicyMsg) next).getId() : next.toString();
          String policyID = (String) _policyIDsByMsgID.remove(id);
          _policyDB.removePolicyInformation(policyID == null ? id : policyID);
        }
      }
      addPolicies(read);
      policiesChanged();
    }
  }

  /*
   * ---------------------------------------------------------------------
   * Calls forwarded by the directory service
   * ---------------------------------------------------------------------
   */

  public PolicyInformation getPolicy(String policyID)
  {
    return _policyDB.getPolicyInformation(policyID);
  }

  public synchronized PolicyInformation removePolicy(String policyID)
  {
    PolicyInformation pi = _policyDB.removePolicyInformation(policyID);
    policiesChanged();
    return pi;
  }

  public synchronized void setPolicy(String policyID, PolicyInformation policy)
  {
    _policyDB.setPolicy(policy);
    policiesChanged();
  }

  public synchronized void addPolicy(PolicyInformation policy)
  {
    _policyDB.addPolicy(policy);
    policiesChanged();
  }

  public Vector getAllPolicies()
  {
    Vector ret = new Vector();
    Enumeration pols = _policyDB.getAllPolicies();
    while (pols.hasMoreElements()) {
      ret.addElement(pols.nextElement());
    }
    return ret;
  }

  public synchronized void removeAllPolicies()
  {
    _policyDB.removeAllPolicies();
    policiesChanged();
  }

  public void refreshPolicyComplete(String policyID)
  {
    // Refreshes do not go through policiesChanged: the update count and the saved state stay as
    // they were.
    _policyDB.refreshPolicyComplete(policyID);
  }

  public void refreshPolicyPartial(String policyID, Vector properties)
  {
    _policyDB.refreshPolicyPartial(policyID, properties);
  }

  public void refreshAllPoliciesComplete()
  {
    _policyDB.refreshAllPoliciesComplete();
  }

  public void refreshAllPoliciesPartial(Vector properties)
  {
    _policyDB.refreshAllPoliciesPartial(properties);
  }

  public void refreshSpecifiedPoliciesComplete(Vector policyIDs)
  {
    _policyDB.refreshSpecifiedPoliciesComplete(policyIDs);
  }

  public void refreshSpecifiedPoliciesPartial(Vector policyIDs, Vector properties)
  {
    _policyDB.refreshSpecifiedPoliciesPartial(policyIDs, properties);
  }

  public GuardState getGuardStateFor()
  {
    // The agent names and policies are copied into the snapshot. This is also what policiesChanged
    // saves after each change.
    return new GuardState(_id, _policyUpdateCount, _domainNames,
                          new Vector(_agents.keySet()), getAllPolicies(),
                          _historyMonitor.getAllLogs());
  }

  /**
   * While logging is active every check that a policy decides is recorded in the history, as
   * logCheck describes it.
   */
  public void setGuardLoggingState(Boolean state)
  {
    // A null argument turns logging off.
    _loggingActive = state != null && state.booleanValue();
  }

  public Boolean isGuardLoggingActive()
  {
    return Boolean.valueOf(_loggingActive);
  }

  public Vector getAllLogs()
  {
    return new Vector(_historyMonitor.getAllLogs());
  }

  public void deleteAllLogs()
  {
    _historyMonitor.deleteAllLogs();
  }

  public Vector getLogsforActionType(String actionType)
  {
    return _historyMonitor.getLogsforActionType(actionType);
  }

  public Vector deleteLogsforActionType(String actionType)
  {
    return _historyMonitor.deleteLogsforActionType(actionType);
  }

  public Vector getLogsforActor(String actorID)
  {
    return _historyMonitor.getLogsforActor(actorID);
  }

  public Vector deleteLogsforActor(String actorID)
  {
    return _historyMonitor.deleteLogsforActor(actorID);
  }

  public Vector getSpecifiedLogs(String actionType, String actorID, String startTime,
                                 String endTime, Boolean latest)
  {
    return new Vector(_historyMonitor.getSpecifiedLogs(actionType, actorID, startTime,
                                                       endTime, latest));
  }

  public Vector deleteSpecifiedLogs(String actionType, String actorID, String startTime,
                                    String endTime, Boolean latest)
  {
    return _historyMonitor.deleteSpecifiedLogs(actionType, actorID, startTime, endTime, latest);
  }

  /**
   * repType is one of the KAoSExtensionsTypes; an unknown type gives null.
   */
  public KAoSExtensionComponent getKAoSExtensionComponents(String repType, String associatedOntType)
  {
    KAoSExtensionComponentManager mgr = getRepository(repType);
    return mgr == null ? null : mgr.getComponent(associatedOntType);
  }

  public Boolean removeKAoSExtensionComponent(String repType, String extCompName)
  {
    KAoSExtensionComponentManager mgr = getRepository(repType);
    return Boolean.valueOf(mgr != null && mgr.deregisterComponent(extCompName));
  }

  public void setKAoSExtensionComponent(String repType, String associatedOntType,
                                        KAoSExtensionComponent extComp)
  {
    KAoSExtensionComponentManager mgr = getRepository(repType);
    // The history manager keeps one component per ontology type and needs that type. The other
    // managers register the component alone.
    if (mgr instanceof EventsHistoryManager) {
      ((EventsHistoryManager) mgr).setKAoSExtensionComponent(associatedOntType, extComp);
    }
    else if (mgr != null) {
      mgr.registerComponent(extComp);
    }
  }

  public void changeComponentEnabledStatus(String repType, String associatedOntType, Boolean state)
  {
    KAoSExtensionComponentManager mgr = getRepository(repType);
    if (mgr != null) {
      // A null state throws NullPointerException on unboxing.
      mgr.changeComponentEnabledStatus(associatedOntType, state.booleanValue());
    }
  }

  public Boolean getComponentEnabledStatus(String repType, String associatedOntType)
  {
    KAoSExtensionComponentManager mgr = getRepository(repType);
    return Boolean.valueOf(mgr != null && mgr.getComponentEnabledStatus(associatedOntType));
  }

  public Vector getAllKAoSExtensionComponents(String repType)
  {
    KAoSExtensionComponentManager mgr = getRepository(repType);
    return mgr == null ? new Vector() : mgr.getAllKAoSExtensionComponents();
  }

  public void removeAllKAoSExtensionComponents(String repType)
  {
    KAoSExtensionComponentManager mgr = getRepository(repType);
    if (mgr != null) {
      mgr.removeAllKAoSExtensionComponents();
    }
  }

  public Hashtable getRepositoryTableInformation(String repType)
  {
    KAoSExtensionComponentManager mgr = getRepository(repType);
    return mgr == null ? new Hashtable() : mgr.getRepositoryTableInformation();
  }

  /*
   * ---------------------------------------------------------------------
   * Messages
   * ---------------------------------------------------------------------
   */

  /**
   * Requests are queued and run one at a time, in the order they arrive, so policy updates are
   * applied in order.
   */
  public void receiveMessage(TransportMessage tm)
  {
    // Results of calls this guard made are dropped without a word; anything else that is not a
    // request is logged.
    Msg content = MsgUtils.unwrapMsgContent(tm);
    if (!(content instanceof MethodCallRequestMsg)) {
      if (!(content instanceof MethodCallResultMsg)) {
        printDebugString(".receiveMessage: unable to handle " + content, 3);
      }
      return;
    }
    // The sender is queued with the request so the reply can be addressed when the request is run.
    _requestQueue.add(tm.getSender(), (MethodCallRequestMsg) content);
  }

  private void processRequest(Locator sender, MethodCallRequestMsg request)
  {
    printDebugString(".processRequest: " + request, 4);
    Object result;
    try {
      result = invoke(request.getMethodName(), request.getArgs());
    }
    catch (InvocationTargetException ite) {
      // The exception thrown inside the called method is sent back as the result, not its
      // reflective wrapper.
      result = ite.getTargetException();
      _logger.logMessage("KAoSGuard: error in " + request.getMethodName(), (Throwable) result, 2);
    }
    catch (Exception e) {
      result = e;
      _logger.logMessage("KAoSGuard: unable to process " + request.getMethodName(), e, 2);
    }
    // A request carrying a NoReply symbol gets no reply. getSymbol throws when the symbol is
    // absent, the usual case.
    try {
      request.getSymbol("NoReply");
      return;
    }
    catch (Exception noSymbol) {
      // a reply is wanted
    }
    // With no sender there is nowhere to send a reply.
    if (sender == null) {
      return;
    }
    try {
      MethodCallResultMsg reply = new MethodCallResultMsg(request.getSequenceId(), result);
      TransportMessage tm = MsgUtils.wrapMsg(_locator, sender, reply);
      // When wrapMsg gives null, nothing is sent.
      if (tm != null) {
        _mts.sendMessage(tm);
      }
    }
    catch (Exception e) {
      _logger.logMessage("KAoSGuard: unable to reply to " + request.getMethodName(), e, 2);
    }
  }

  /**
   * Runs the public method of that name whose parameters accept the arguments; only the names in
   * _REMOTE_METHODS may be called.
   */
  private Object invoke(String methodName, Vector args) throws Exception
  {
    // Only the listed names can be called this way, so transport callers cannot reach other public
    // methods such as checkPermission or newAgent.
    if (!_REMOTE_METHODS.contains(methodName)) {
      throw new NoSuchMethodException(methodName);
    }
    return MethodCallRequestHandler.invoke(this, methodName, args);
  }

  /*
   * ---------------------------------------------------------------------
   * Decision
   * ---------------------------------------------------------------------
   */

  private ActionInstanceDescription getAID(Permission p)
  {
    if (!(p instanceof ActionPermission)) {
      // This is a NullPointerException, not a cast failure, because the checks declare
      // NullPointerException.
      throw new NullPointerException("Permission is not an ActionPermission: " + p);
    }
    ActionInstanceDescription aid = ((ActionPermission) p).getActionInstanceDescription();
    if (aid == null) {
      throw new NullPointerException("ActionPermission without action instance");
    }
    return translate(aid);
  }

  /**
   * An action described in another vocabulary is translated into KAoS concepts first.
   */
  private ActionInstanceDescription translate(ActionInstanceDescription aid)
  {
    String mapping = aid.getConceptMappingName();
    // No mapping name means the action is already described in KAoS concepts.
    if (mapping == null || mapping.equals(ConceptTranslator.KAOS_MAPPING)) {
      return aid;
    }
    ActionInstanceDescription translated = ConceptTranslator.translateAID(aid);
    // A failed translation falls back to the original description.
    return translated == null ? aid : translated;
  }

  /**
   * Throws KAoSSecurityException when the deciding policy is negative.
   */
  private void authorize(ActionInstanceDescription aid) throws KAoSSecurityException
  {
    PolicyInformation decision = decide(aid);
    // Only checks that some policy decided are logged; allowances by default are not.
    if (_loggingActive && decision != null) {
      logCheck(aid, decision);
    }
    if (decision == null || !isNegative(decision)) {
      printDebugString(".authorize: allowed " + aid.getActionClassName() + " by " +
                       (decision == null ? "default" : decision.getPolicyID()), 4);
      return;
    }
    KAoSSecurityException kse =
      new KAoSSecurityException("Action " + aid.getActionClassName() + " of " + aid.getActor() +
                                " forbidden by policy " + decision.getPolicyID());
    kse.forbiddingPolicyId = decision.getPolicyID();
    Vector ids = new Vector();
    ids.addElement(decision.getPolicyID());
    kse.setForbiddingPolicyIDs(ids);
    printDebugString(".authorize: " + kse.getMessage(), 4);
    throw kse;
  }

  /**
   * Logs a check as the administration tool reads it: a DisclosePolicyAction of the checked
   * action's actor with its begin time, the checked action (onAction) and the deciding policy
   * (involvedPolicy).
   */
  private void logCheck(ActionInstanceDescription aid, PolicyInformation decision)
  {
    try {
      HashMap begin = new HashMap();
      begin.put(ActionConcepts.hasBeginTime(), String.valueOf(System.currentTimeMillis()));
      // The check is recorded under the checked action's actor, not under the guard.
      ActionInstanceDescription check = new ActionInstanceDescriptionImpl(
        null, PolicyActionConcepts.DisclosePolicyAction(), aid.getActor(), begin);
      OntPropertyDescription onAction = new OntPropertyDescriptionImpl(PolicyActionConcepts.onAction());
      // The checked action is stored whole as the value description, keyed by its name.
      onAction.setValueDescForValue(aid.getName(), aid);
      check.addProperty(onAction);
      OntPropertyDescription policy = new OntPropertyDescriptionImpl(PolicyActionConcepts.involvedPolicy());
      policy.addValue(decision.getPolicyID());
      check.addProperty(policy);
      _historyMonitor.logEvent(check);
    }
    catch (URISyntaxException e) {
      printDebugString(".logCheck: " + e.getMessage(), 2);
    }
  }

  /**
   * The authorization policy that decides the action, or null if none applies. Policies are
   * walked in priority order; a negative one beats a positive one of the same priority.
   */
  private synchronized PolicyInformation decide(ActionInstanceDescription aid)
  {
    PolicyInformation decided = null;
    // Policies come highest priority first, and the first lower-priority policy after a decision
    // ends the walk. For example, with priorities 5 (positive), 5 (negative) and 3 (negative), the
    // first 5 decides, the second replaces it as negative, and the walk stops at 3. Skipped
    // policies never stop the walk.
    Enumeration pols = _policyDB.getSortedAuthorizationPolicies();
    while (pols.hasMoreElements()) {
      PolicyInformation pi = (PolicyInformation) pols.nextElement();
      if (decided != null && pi.getPriority() < decided.getPriority()) {
        break;
      }
      if (!pi.getInForceStatus() || !applies(pi.getControlsAction(), aid)) {
        continue;
      }
      // There is no trigger here, so map paths that start with the trigger role are skipped.
      if (!rvmHolds(pi.getControlRVM(), aid, null) || !rvmHolds(pi.getPolicyRVM(), aid, null)
          || !conditionHolds(pi)) {
        continue;
      }
      if (decided == null || (isNegative(pi) && !isNegative(decided))) {
        decided = pi;
      }
    }
    return decided;
  }

  /**
   * The obligated actions of the obligation policies whose trigger matches the action, highest
   * priority first. A negative obligation policy waives the lower obligations on its action class.
   */
  private synchronized Vector findObligations(ActionInstanceDescription trigger)
  {
    // Obligation policies come highest priority first. A negative one waives only those after it
    // in that order; a positive one met earlier is kept.
    trigger = translate(trigger);
    Vector ret = new Vector();
    HashSet waived = new HashSet();
    Enumeration pols = _policyDB.getSortedObligationPolicies();
    while (pols.hasMoreElements()) {
      PolicyInformation pi = (PolicyInformation) pols.nextElement();
      if (!pi.getInForceStatus() || !applies(pi.getTriggerAction(), trigger)) {
        continue;
      }
      // Both sides of the trigger's role-value maps read the trigger action.
      if (!rvmHolds(pi.getTriggerRVM(), trigger, trigger) || !conditionHolds(pi)) {
        continue;
      }
      String controlled = pi.getControlsAction().getBaseActionClassName();
      // The waiver is keyed by base action class, so it covers every later obligation on that
      // class, whatever its ranges.
      if (pi.getModality().indexOf("NegObligation") >= 0) {
        waived.add(controlled);
        continue;
      }
      if (waived.contains(controlled)) {
        continue;
      }
      // A null from the instantiator drops the obligation without notice.
      ActionInstanceDescription obligation = _instantiator.instantiate(pi, trigger);
      if (obligation != null) {
        ret.addElement(obligation);
      }
    }
    return ret;
  }

  /**
   * Sends each obligation to its obligated actor through the request manager.
   */
  private void startObligations(Vector obligations, ActionInstanceDescription trigger)
  {
    for (int i = 0; i < obligations.size(); i++) {
      ActionInstanceDescription obligation = (ActionInstanceDescription) obligations.elementAt(i);
      try {
        // Each send is independent: a failure is logged and the remaining obligations are still
        // sent.
        CSIFactory.getRequestManager().sendObligationRequest(obligation.getActor(), obligation, trigger);
        printDebugString(".startObligations: sent " + obligation.getActionClassName() + " to " +
                         obligation.getActor(), 4);
      }
      catch (Exception e) {
        _logger.logMessage("KAoSGuard: unable to send obligation to " + obligation.getActor(), e, 2);
      }
    }
  }

  /**
   * True if the action's class, actor and property values all lie in the ranges of the policy's
   * action. With a "has" restriction some value of a property must lie in the range, otherwise
   * all; a property the action lacks only matches an unrestricted range.
   */
  private boolean applies(BasicActionDescription bad, ActionInstanceDescription aid)
  {
    if (!controlsActionClass(bad, aid.getActionClassName())) {
      return false;
    }
    // The actor is checked only when the policy sets an actor property.
    KAoSProperty actor = bad.getActorProperty();
    if (actor != null && !propertyMatches(actor, aid)) {
      return false;
    }
    Enumeration props = bad.getAllProperties();
    while (props.hasMoreElements()) {
      KAoSProperty prop = (KAoSProperty) props.nextElement();
      // The action class was already matched by controlsActionClass.
      if (prop.getPropertyName().equals(ActionConcepts.Action())) {
        continue;
      }
      if (!propertyMatches(prop, aid)) {
        return false;
      }
    }
    return true;
  }

  private boolean propertyMatches(KAoSProperty prop, ActionInstanceDescription aid)
  {
    // A result of -2 is answered by whether the range is unrestricted, and -1 matches outright.
    int presence = BasicActionDescription.testPropertyPresenceInAID(aid, prop);
    if (presence == -2) {
      return prop.isUnrestricted();
    }
    if (presence == -1) {
      return true;
    }
    // && binds before ||, so a positive presence matches under a "has" restriction. In every other
    // case classifiedInRange decides.
    return presence > 0 && "coginst_HasClassRestriction".equals(prop.getRestrictionType())
      || classifiedInRange(prop, aid);
  }

  /**
   * Values the range does not name may still lie in it, as the instance classifier for the type
   * of their description decides (e.g. a point inside an area): all of them must, or one with a
   * "has" restriction.
   */
  private boolean classifiedInRange(KAoSProperty prop, ActionInstanceDescription aid)
  {
    OntPropertyDescription aidProp = aid.getProperty(prop.getPropertyName());
    // A complement range is never met through classification.
    if (aidProp == null || aidProp.getValues() == null || prop.isComplement()) {
      return false;
    }
    boolean has = "coginst_HasClassRestriction".equals(prop.getRestrictionType());
    int in = 0;
    Iterator values = aidProp.getValues().iterator();
    while (values.hasNext()) {
      String value = (String) values.next();
      // For example, with values {p1, p2} and a range naming p1, the count is 1 under "has" and
      // the property matches. Without "has", p2 must be classified into the range or the check
      // fails at p2.
      if (prop.isInRange(value) || classified(prop, value, aidProp.getValueDescForValue(value))) {
        in++;
      }
      else if (!has) {
        return false;
      }
    }
    // An empty value set counts 0 and does not match.
    return in > 0;
  }

  private boolean classified(KAoSProperty prop, String value, Object desc)
  {
    if (!(desc instanceof OntInstanceDescription)) {
      return false;
    }
    InstanceClassifierManager classifiers =
      (InstanceClassifierManager) getRepository(KAoSExtensionsTypes.CLASSIFIERS);
    Iterator types = ((OntInstanceDescription) desc).getTypes().iterator();
    while (types.hasNext()) {
      InstanceClassifier classifier = classifiers.getClassifier((String) types.next());
      if (classifier == null) {
        continue;
      }
      classifier.setOntologyInterfaces(_dirProxy);
      Iterator range = prop.getAllInstances().iterator();
      while (range.hasNext()) {
        try {
          if (classifier.classify((String) range.next(), null, value, desc)) {
            return true;
          }
        }
        catch (UnknownConceptException uce) {
          printDebugString(".classified: " + uce.getMessage(), 3);
        }
      }
    }
    return false;
  }

  private boolean controlsActionClass(BasicActionDescription bad, String actionClass)
  {
    KAoSProperty action = new KAoSProperty(ActionConcepts.Action());
    action.addInstance(actionClass);
    // The class matches when compareProperty returns -1, the same result propertyMatches accepts
    // outright.
    return bad.compareProperty(action) == -1;
  }

  /**
   * A history condition holds when the history holds at least the required number of actions of
   * its registered action class.
   */
  private boolean conditionHolds(PolicyInformation pi)
  {
    KAoSConditionDescription cond = pi.getCondition();
    // With no condition, or a history without a registered action, the policy is never blocked.
    if (cond == null) {
      return true;
    }
    ActionHistoryDescription history = cond.getPertinentHistory();
    if (history == null || history.getRegisteredAction() == null) {
      return true;
    }
    int count = _historyManager.countEventsOfType(history.getRegisteredAction());
    printDebugString(".conditionHolds: " + count + " events for " + pi.getPolicyID() +
                     ", " + history.getMinCardinality() + " needed", 4);
    // For example, a minimum of 3 with 2 logged events fails, while 3 events hold. A minimum of 0
    // always holds.
    return count >= history.getMinCardinality();
  }

  /**
   * Each map compares the values of the properties that end its two paths. A path beginning with
   * the trigger role reads the trigger action, any other the controlled action. A map whose
   * action is not at hand is skipped.
   */
  private boolean rvmHolds(KAoSRoleValueMapContainer container,
                           ActionInstanceDescription controls,
                           ActionInstanceDescription trigger)
  {
    if (container == null) {
      return true;
    }
    Iterator maps = container.getAllMaps().iterator();
    while (maps.hasNext()) {
      KAoSRoleValueMap map = (KAoSRoleValueMap) maps.next();
      Set first = pathValues(map.getFirstPath(), controls, trigger);
      Set second = pathValues(map.getSecondPath(), controls, trigger);
      // A path that is empty, or that reads an action not at hand, skips the map, so that map
      // never fails the check.
      if (first == null || second == null) {
        continue;
      }
      String type = map.getMapType();
      boolean holds;
      if (type.equals(KAoSRoleValueMap.EQUALITY_MAP)) {
        // This compares sets, so order and repeats do not matter.
        holds = first.equals(second);
      }
      else if (type.equals(KAoSRoleValueMap.CONTAINMENT_FROM_LEFT_TO_RIGHT_MAP)) {
        // Left to right means every value of the first path is among the second's.
        holds = second.containsAll(first);
      }
      else if (type.equals(KAoSRoleValueMap.CONTAINMENT_FROM_RIGHT_TO_LEFT_MAP)) {
        holds = first.containsAll(second);
      }
      else {
        // Any other type counts as overlap, except the disjointness map. For example, {a, b} and
        // {b} overlap, while {a} and {b} are disjoint.
        HashSet common = new HashSet(first);
        common.retainAll(second);
        holds = type.equals(KAoSRoleValueMap.DISJOINTMENT_MAP) ? common.isEmpty()
                                                               : !common.isEmpty();
      }
      if (!holds) {
        return false;
      }
    }
    return true;
  }

  private Set pathValues(Vector path, ActionInstanceDescription controls,
                         ActionInstanceDescription trigger)
  {
    if (path == null || path.isEmpty()) {
      return null;
    }
    ActionInstanceDescription aid =
      PolicyConcepts.trigger().equals(path.elementAt(0)) ? trigger : controls;
    if (aid == null) {
      return null;
    }
    String propName = (String) path.lastElement();
    return BasicActionDescription.getValuesInAID(aid, new KAoSProperty(propName));
  }

  private boolean isNegative(PolicyInformation pi)
  {
    // Any modality containing Neg counts as negative.
    return pi.getModality().indexOf("Neg") >= 0;
  }

  /**
   * The values the ranges of the property in the authorization policies on the action's class
   * name, plus the action's own values.
   */
  private Set getCandidateValues(String propName, ActionInstanceDescription aid)
  {
    HashSet candidates = new HashSet();
    Enumeration pols = _policyDB.getSortedAuthorizationPolicies();
    while (pols.hasMoreElements()) {
      PolicyInformation pi = (PolicyInformation) pols.nextElement();
      BasicActionDescription bad = pi.getControlsAction();
      if (!controlsActionClass(bad, aid.getActionClassName())) {
        continue;
      }
      KAoSProperty prop = bad.getProperty(propName);
      if (prop != null) {
        // Every instance named in the range becomes a candidate, from any policy on the class, in
        // force or not.
        candidates.addAll(prop.getAllInstances());
      }
    }
    OntPropertyDescription own = aid.getProperty(propName);
    if (own != null && own.getValues() != null) {
      candidates.addAll(own.getValues());
    }
    return candidates;
  }

  /**
   * A copy of the action whose property has just the given value.
   */
  private ActionInstanceDescription withValue(ActionInstanceDescription aid, String propName,
                                              String value)
    throws ServiceFailure
  {
    // The copy leaves the caller's description untouched, and the property's values are replaced,
    // not extended.
    ActionInstanceDescription copy = (ActionInstanceDescription) aid.clone();
    copy.removeProperty(propName);
    HashSet values = new HashSet();
    values.add(value);
    copy.addProperty(newProperty(propName, values));
    return copy;
  }

  private OntPropertyDescription newProperty(String propName, Collection values)
    throws ServiceFailure
  {
    try {
      OntPropertyDescription prop = new OntPropertyDescriptionImpl(propName);
      Iterator it = values.iterator();
      while (it.hasNext()) {
        prop.addValue(it.next().toString());
      }
      return prop;
    }
    catch (URISyntaxException e) {
      // A property name that is not a valid URI is reported as ServiceFailure.
      throw new ServiceFailure("Bad property name " + propName);
    }
  }

  /*
   * ---------------------------------------------------------------------
   * Helpers
   * ---------------------------------------------------------------------
   */

  private void addDomainName(String name)
  {
    if (name != null && !_domainNames.contains(name)) {
      _domainNames.addElement(name);
    }
  }

  /**
   * Reads the PolicyMsgs into PolicyInformation, each paired with the id of its message. Policies
   * from the directory carry their PolicyInformation, read there; others are read here from their
   * ontology content. This runs outside the guard's lock, since reading may ask the directory.
   */
  private Vector readPolicyMsgs(List policies)
  {
    Vector ret = new Vector();
    if (policies == null) {
      return ret;
    }
    Iterator it = policies.iterator();
    while (it.hasNext()) {
      PolicyMsg msg = (PolicyMsg) it.next();
      PolicyInformation pi = null;
      Vector attrs = msg.getAttributes();
      // The loop stops at the first POLICY_INFORMATION attribute.
      for (int i = 0; attrs != null && i < attrs.size() && pi == null; i++) {
        AttributeMsg attr = (AttributeMsg) attrs.elementAt(i);
        if (attr.getName().equals("POLICY_INFORMATION")) {
          pi = (PolicyInformation) attr.getValue();
        }
      }
      if (pi == null) {
        // The proxy is set on PolicyInformationManager before each read, since the read goes
        // through that class.
        PolicyInformationManager.setDirProxy(_dirProxy);
        pi = PolicyInformationManager.readPolicyFromBuilder(new KAoSPolicyBuilderImpl(msg));
      }
      // Policies that cannot be read, or that have no id, are logged and left out; the rest of the
      // batch is still applied.
      if (pi == null || pi.getPolicyID() == null) {
        printDebugString(".readPolicyMsgs: unable to read policy " + msg.getId(), 2);
        continue;
      }
      // In-force status comes from the message and overrides whatever the PolicyInformation
      // carried.
      pi.setInForceStatus(msg.isInForce());
      // Each pair keeps its message id, which addPolicies needs for later removals.
      ret.addElement(new Object[] {msg.getId(), pi});
    }
    return ret;
  }

  private void addPolicies(Vector read)
  {
    for (int i = 0; i < read.size(); i++) {
      Object[] pair = (Object[]) read.elementAt(i);
      String msgId = (String) pair[0];
      PolicyInformation pi = (PolicyInformation) pair[1];
      // the directory removes policies by the id of their message
      if (msgId != null) {
        _policyIDsByMsgID.put(msgId, pi.getPolicyID());
      }
      // Every add stamps the current time, also when a policy replaces one of the same id.
      pi.setTimeStamp(System.currentTimeMillis());
      _policyDB.addPolicy(pi);
      printDebugString(".addPolicies: added policy\n" + pi, 4);
    }
  }

  private void policiesChanged()
  {
    // Every caller holds the guard's lock here, so the count and the saved state follow the
    // changes in order.
    _policyUpdateCount++;
    if (_persistenceManager != null) {
      // Saving runs inside that lock, so checks wait while the state is written.
      _persistenceManager._state = getGuardStateFor();
      _persistenceManager.saveState();
    }
  }

  private KAoSExtensionComponentManager getRepository(String repType)
  {
    // Hashtable.get throws on a null key, so a null type is answered with null first.
    return repType == null ? null : (KAoSExtensionComponentManager) _repositories.get(repType);
  }

  private void bindToTransport(KAoSServiceRoot sr, String name) throws Exception
  {
    _mts = sr.getPreferredMessageTransportService();
    JasBeanImpl env = new JasBeanImpl();
    env.set(KAoSConstants.NAME, name);
    env.set(KAoSConstants.AGENT_NAME, name);
    // The locator and the receiver are built from the same environment, which names the guard.
    _locator = _mts.newLocalLocator(env);
    _receiver = _mts.newMessageReceiver(env);
    _requestQueue = new RequestQueue();
    // The queue thread starts before the listener is added, so requests are run as soon as
    // messages arrive.
    _requestQueue.start();
    _receiver.addMessageListener(this);
    _receiver.bindToLocalLocator(_locator);
  }

  /**
   * The appeal components are made only when action classes for appeal are given.
   */
  private void createAppealComponents()
  {
    String actions = System.getProperty(APPEAL_ACTIONS);
    if (actions == null || actions.trim().length() == 0) {
      return;
    }
    // Items are split on commas with the surrounding spaces dropped; for example, " a , b " gives
    // [a, b].
    Vector actionsV = new Vector(Arrays.asList(actions.trim().split("\\s*,\\s*")));
    String transport = (_locator instanceof KAoSLocator) ?
      ((KAoSLocator) _locator).getTransportName() : "tcp";
    _permissionClassifier = new PermissionClassifier(_dirProxy, transport, actionsV);
    _kaaEnabler = new KaaEnabler(_dirProxy, transport, actionsV);
  }

  private void printDebugString(String msg, int loggerDisplayLevel)
  {
    _logger.logMessage("**** " + getClass().getName() + msg, loggerDisplayLevel);
  }

  /**
   * Runs queued requests one after another on its own thread.
   */
  private class RequestQueue extends Thread
  {
    private MessageQueue _queue = new MessageQueue();

    RequestQueue()
    {
      super("KAoSGuard-requests");
      // As a daemon the thread does not keep the VM running. Only an interrupt while waiting ends
      // it.
      setDaemon(true);
    }

    void add(Locator sender, MethodCallRequestMsg request)
    {
      _queue.enqueue(new Object[] {sender, request});
    }

    public void run()
    {
      while (true) {
        Object[] next;
        try {
          next = (Object[]) _queue.dequeue();
        }
        catch (InterruptedException ie) {
          return;
        }
        // processRequest catches the failures of the call and of the reply, so one bad request
        // does not stop the loop.
        processRequest((Locator) next[0], (MethodCallRequestMsg) next[1]);
      }
    }
  }

  private static Logger _logger = Logger.getLogger(KAoSGuard.class);
}
