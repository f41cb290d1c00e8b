/*
 * Turns notification requests into messages sent by email, Jabber instant message or text pager,
 * acting both as an obligation request receiver and as a registered policy enforcer. start() must
 * run before anything else: it creates the action vectors, registers with KAoS, obtains the query
 * and policy-checking services, registers as enforcer of the notification action and builds the
 * transport clients. Requests arrive through receiveMessage or NotificationAction and reach
 * notify(). notify() may send a default notification, then gathers notify actions and hands each
 * one to sendNotification. The query service resolves recipient IDs into addresses, and the window
 * logs every message sent.
 */
package kaos.notification;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.agent.service.ServiceFailure;
import javax.mail.MessagingException;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.CSIFactory;
import kaos.core.csi.KAoSActor;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.OntPropertyDescriptionImpl;
import kaos.core.csi.policy.ObligationViolationException;
import kaos.core.csi.policy.PolicyChecking;
import kaos.core.csi.policy.enforcement.Enforcer;
import kaos.core.csi.policy.enforcement.EnforcerManager;
import kaos.core.csi.query.QueryRegistration;
import kaos.core.csi.query.QueryState;
import kaos.core.csi.request.ObligationRequestReceiverImpl;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.notification.email.EmailClient;
import kaos.notification.gui.NotifyWnd;
import kaos.notification.im.JabberClient;
import kaos.notification.ontologies.NotifiableHumanConcepts;
import kaos.notification.ontologies.NotificationActionConcepts;
import kaos.notification.ontologies.NotificationEntityConcepts;
import kaos.notification.ontologies.NotificationEntityInstances;
import kaos.notification.pager.PagerClient;
import kaos.policy.information.BasicActionDescription;

public class NotifyAgent extends ObligationRequestReceiverImpl implements Enforcer {
	// property keys
    public static final String TRANSPORT_PROPERTY_KEY = "agent.msgtransport";
    
    public static final String LOCAL_HOST = "localhost";
    public static final String DEFAULT_PORT = "3300";

    /**
     * Each client is created in start() and stays null if its constructor throws; _imClient also
     * stays null when no Jabber host property is set, and a null _imClient sends instant-message
     * requests by email instead.
     */
    protected EmailClient _emailClient = null;
    protected JabberClient _imClient = null;
    protected PagerClient _pagerClient = null;

    protected Hashtable _sentNotifications = null;
    /**
     * Created in start() before the service lookups, so lookup failures can already be shown as
     * status text.
     */
    protected NotifyWnd _notifyWnd = null;				// gui window

    /**
     * Resolves recipient IDs into mode-specific addresses in getRecipientAddress and
     * sendDefaultNotification; null until start() obtains it.
     */
    protected QueryState _queryState = null;

    //This is the list (Vector) of actions controlled by this enforcer.
    protected Vector _controlledActions = null;
    /**
     * Grows by one entry on each updateTriggerCondition call; it is created in start(), so calling
     * that method earlier throws NullPointerException.
     */
    protected Vector _policyTriggerActions = null;
	/**
	 * Starts true and is set true again when EnforcerManager registration succeeds;
	 * setEnabledStatus can override it at any time.
	 */
	protected boolean _enforcerEnabled = true;
    
    /**
     * Source of the obligations triggered by an action, queried once for the trigger and once for
     * each notify action in getObligedNotifyActions.
     */
    protected PolicyChecking _policyChecking;

    /**
     * Construct a new NotifyAgent instance
     * 
     * @param args		command args
     */
    public NotifyAgent(String[] args) throws Exception {
        super(args);
    }

    /**
     * Returns the live vector from start() or setOntologicalConcepts, not a copy, holding the
     * class names appended by addEnforcedAction; null before start().
     */
    public List getOntologicalAttributes() {
        return _controlledActions;
    }
    
	/**
	 * Replaces the list outright; later addEnforcedAction calls append to whatever vector is
	 * passed here.
	 */
	public void setOntologicalConcepts(Vector concepts){
		_controlledActions = concepts;
	}

    public String getName() {
        // For a nickname of "Notifier" this yields "Notifier-Enforcer".
        return(_actorDesc.getAgentNickname()+"-Enforcer");
    }

	public void setName(String name){
		// Only fills in a missing nickname, so once one is set, later calls change nothing.
		if(_actorDesc.getAgentNickname() == null){
        	_actorDesc.setAgentNickname(name);
        }
	}

    /**
	 * Sets the enabled status of this enforcer.
	 *
	 **/
	public void setEnabledStatus(boolean status){
		_enforcerEnabled = status;
	}

	public boolean getEnabledStatus(){
    	return(_enforcerEnabled);
    }


    /**
	 * Add the input action to the list of controlled actions.  Also, registers
	 * this component with the EnforcerManager.
	 *
	 * @param actionClassDaml		The base ontological concept
     * 								representing this action.
	 **/
	public void addEnforcedAction(String actionClassDaml){
    	//Add action class DAML to local list of controlled actions.
    	_controlledActions.add(actionClassDaml);

    	//Register self with EnforcerManager.
    	//Create BasicActionDescription with the DAML:
    	BasicActionDescription baDesc = new BasicActionDescription();
    	baDesc.setBaseActionClassName(actionClassDaml);

      	EnforcerManager polEnforcement = null;
      	try{
          // The agent's preferred transport is selected on the shared factory before the service
          // is requested.
          CSIFactory.setCurrentTransport(_preferredTransportName);
          polEnforcement = CSIFactory.getPolicyEnforcement();
        }catch(Exception e){
          e.printStackTrace();

          // On failure the action has already been appended to _controlledActions, so it stays
          // listed even though no registration took place.
          if(_logger.isEnabledFor(3))
            _logger.logMessage(".addEnforcedAction: Unable to obtain a " +
                               "reference to the EnforcerManager to " +
                               "register for action: "+actionClassDaml,
	       	                   3);

          return;
        }

      	// A false result leaves _enforcerEnabled unchanged rather than clearing it.
      	if(polEnforcement.registerComponent(this))
        	_enforcerEnabled = true;
    }

    public boolean checkObligations(ActionInstanceDescription aid) {
      // Always true, so getObligedNotifyActions never skips its policy lookups.
      return(true);
    }

    public static void main(String[] args) {
    	NotifyAgent na = null;

    	try {
    		na = new NotifyAgent(args);

    		na.start();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}

    }

    public void start() throws Exception {
		//Controlled action list.
		_controlledActions = new Vector();
        _policyTriggerActions = new Vector();

		// The entity type is set before registration so the registered description carries the
		// notification agent type.
		_actorDesc.setEntityOntologicalType(NotificationEntityConcepts.NotificationAgent());
    	registerWithKAoS();

    	_sentNotifications = new Hashtable();
		_notifyWnd = new NotifyWnd();

		try {
			_notifyWnd.setStatus("Registered with KAoS...");
	    	CSIFactory.setCurrentTransport(_preferredTransportName);
	    	_queryState = CSIFactory.getQueryState();

            _policyChecking = CSIFactory.getPolicyChecking();
		}
		catch (Exception e) {
			// The IM client is still null here, so removeAgent only deregisters; rethrowing stops
			// start() before enforcer registration and client creation.
			_notifyWnd.setStatus("Obtaining Query service failed!");
			logMessage("Failed to obtain Query service.", e, 1);
			removeAgent();
			throw e;
		}

        // Registered only after the query and policy services were obtained, because a failure
        // above leaves start() early.
        addEnforcedAction(NotificationActionConcepts.NotificationAction());

		// initialize notification modes
		_notifyWnd.setStatus("initializing notification modes...");
		try {
			// The modes start independently; a failure is logged at level 4 and leaves that client
			// null without stopping the others.
			_emailClient = new EmailClient();
		}
		catch (Exception e) {
			logMessage("error starting email mode.", e, 4);
		}

		try {
			_pagerClient = new PagerClient();
		}
		catch (Exception e) {
			logMessage("error starting pager mode.", e, 4);
		}

		// Instant messages go by Jabber only when a Jabber server is given; otherwise IM falls back to e-mail.
		if (System.getProperty("kaos.notification.jabber.host") != null) {
			try {
				// The port defaults to 5222. A non-numeric port property throws
				// NumberFormatException, which is caught below, so instant messages then go by
				// email.
				_imClient = new JabberClient(System.getProperty("kaos.notification.jabber.user"), System.getProperty("kaos.notification.jabber.password"),
						System.getProperty("kaos.notification.jabber.host"), Integer.parseInt(System.getProperty("kaos.notification.jabber.port", "5222")));
			}
			catch (Exception e) {
				logMessage("error starting instant message mode.", e, 4);
			}
		}

		_notifyWnd.setStatus("ready.");
    }

    protected void removeAgentFromKAoS() {
    	// deregister with KAoS
		try {
			// Deregistration errors are printed only, so shutdown continues.
			_registration.deregisterEntity(_actorDesc);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
    }

    protected void removeAgent() {
    	// The IM connection is closed before deregistration.
    	logMessage("Shutdown requested. Disconnecting IM client.", 4);

		// terminate IM client
		if (_imClient != null)
			_imClient.disconnect();

    	// deregister with KAoS
		removeAgentFromKAoS();
    }

    /**
     * A NotifyRequest sent to this agent (as TestMonitor sends it) is handed to notify().
     */
    public void receiveMessage(Serializable messageContent, KAoSActor sender) {
        // Any other content goes to the superclass unchanged.
        if (messageContent instanceof NotifyRequest)
            notify((NotifyRequest) messageContent);
        else
            super.receiveMessage(messageContent, sender);
    }

  public void NotificationAction(ActionInstanceDescription obligationAID,
                                 ActionInstanceDescription triggerAID){
    // The trigger is passed first and the obligation second to the NotifyRequest constructor.
    notify(new NotifyRequest(triggerAID, obligationAID));
  }


    public void notify(NotifyRequest nReq) {
    	if (nReq == null)
    		return;

    	if (_logger.isEnabledFor(4))
    		_logger.logMessage("notify: received\n\n\tNotifyRequest:\n" + nReq, 4);

    	// The default notification is independent of the obliged ones, so one request can produce
    	// both.
    	if (nReq.get_recipient() != null && nReq.get_mode() != null)
    		sendDefaultNotification(nReq);	// send out default notification if all necessary fields present

    	// get obliged notifications
    	Vector notifyAIDs = null;

    	// An explicit notify action skips the policy lookup entirely.
    	if (nReq.get_notifyAction() != null) {
    		notifyAIDs = new Vector();
    		notifyAIDs.add(nReq.get_notifyAction());
    	}

    	else {
    		notifyAIDs = getObligedNotifyActions(nReq.get_triggerAction());
    	}

    	if (_logger.isEnabledFor(4))
    	  _logger.logMessage("notify: notifyAIDs\n\t" + notifyAIDs, 4);

    	// notifyAIDs is never null here, since getObligedNotifyActions returns an empty vector on
    	// every failure path.
    	Enumeration notifyEnum = notifyAIDs.elements();

    	while (notifyEnum.hasMoreElements()) {
    		ActionInstanceDescription notifyAID = (ActionInstanceDescription) notifyEnum.nextElement();
    		NotifyAction na = new NotifyAction(notifyAID, nReq);

    		if (_logger.isEnabledFor(4))
    		  _logger.logMessage("notify: NotifyAction\n\t" + na, 4);

    		sendNotification(na);
    	}
    }

    private Vector getObligedNotifyActions(ActionInstanceDescription aid) {
        if (!checkObligations(aid))
            return new Vector();

        Vector obligNotifyActionVector = null;

        try {
            // ServiceFailure and ObligationViolationException are only printed, leaving the vector
            // null, which is then treated as no obligations.
            obligNotifyActionVector = _policyChecking.getObligationsForTriggerCondition(aid, null);
        }
        catch(ServiceFailure e) {
            e.printStackTrace();
        }
        catch(ObligationViolationException e) {
            e.printStackTrace();
        }

        if (obligNotifyActionVector == null)
            return new Vector();

        logMessage("Got " + obligNotifyActionVector.size() + " obliged notify actions." , 4);

        // check for modifiers and aggregate for each notification action
        for (int n = 0; n < obligNotifyActionVector.size(); n++) {
            ActionInstanceDescription notifyAID = (ActionInstanceDescription) obligNotifyActionVector.elementAt(n);

            // set initial recipient explicitly so any modifiers can change it
            copyActionRecipient(aid, notifyAID);

            // add presence info to recipient
            addRecipientPresence(notifyAID);

            if (checkObligations(notifyAID)) {
                Vector notifyModifiers = null;

	        try {
                    notifyModifiers = _policyChecking.getObligationsForTriggerCondition(notifyAID, null);

                }
                    catch(ServiceFailure e) {
                    e.printStackTrace();
                    }
                    catch(ObligationViolationException e) {
                    e.printStackTrace();
                    }

	            if (notifyModifiers == null)
	                notifyModifiers = new Vector();

		    // Modifiers that name recipients not already covered come back as separate actions;
		    // all other modifiers are merged into notifyAID.
		    Vector newNotifications = aggregateNotifyActions(notifyAID, notifyModifiers);

		    obligNotifyActionVector.addAll(newNotifications);
            }
        }

        return obligNotifyActionVector;
    }

	private ActionInstanceDescription setActorToNotifyAgent(ActionInstanceDescription notifyAID) {
        return notifyAID;
	}

	private void copyActionSeverity(ActionInstanceDescription sourceAID, ActionInstanceDescription targetAID) {
		// Adds the source's severity property to the target only when the source has one.
		OntPropertyDescription sevProp = sourceAID.getProperty(NotificationActionConcepts.hasSeverity());

		if (sevProp != null) {
			targetAID.addProperty(sevProp);
		}
	}

    private void copyActionRecipient(ActionInstanceDescription sourceAID, ActionInstanceDescription targetAID) {
        OntPropertyDescription recProp = sourceAID.getProperty(NotificationActionConcepts.hasRecipientRestriction());

        if (recProp != null) {
            // add new recipient property
            targetAID.addProperty(recProp);
        }
    }

    private void addRecipientPresence(ActionInstanceDescription notifyAID) {
        // Presence is only looked up when an IM client exists; without one, no presence property
        // is added.
        if (_imClient == null)
            return;

        OntPropertyDescription recProp = notifyAID.getProperty(NotificationActionConcepts.hasRecipientRestriction());

        if (recProp != null) {
            Set recipientSet = recProp.getValues();

            Iterator rIter = recipientSet.iterator();

            // Only the first recipient in the set's iteration order is checked.
            if (rIter.hasNext()) {
                try {
                    String recipientStr = (String) rIter.next();
                    String recipientIMAddr = getRecipientAddress(recipientStr, NotificationEntityInstances.InstantMessage());

                    String presence = _imClient.checkPresence(recipientIMAddr);
                    OntPropertyDescription presenceProp = new OntPropertyDescriptionImpl(NotificationActionConcepts.hasRecipientPresenceRestriction());

                    // Any presence other than "available" is recorded as OnCall; an exception
                    // anywhere in the lookup leaves the action without a presence property.
                    if (presence.equals("available"))
                        presenceProp.addValue(NotificationEntityInstances.Present());
                    else
                        presenceProp.addValue(NotificationEntityInstances.OnCall());

                    notifyAID.addProperty(presenceProp);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private Vector aggregateNotifyActions(ActionInstanceDescription notifyAID, Vector notifyModifiers) {
        Vector newRecipients = new Vector();
        OntPropertyDescription recipientProp = notifyAID.getProperty(NotificationActionConcepts.hasRecipientRestriction());

        // aggregate the properties of all obliged actions into a single one for sending a notification
        for (int n = 0; n < notifyModifiers.size(); n++) {
            ActionInstanceDescription modAID = (ActionInstanceDescription) notifyModifiers.elementAt(n);
            OntPropertyDescription modRecProp = modAID.getProperty(NotificationActionConcepts.hasRecipientRestriction());

            // A notify action with no recipient restriction treats any modifier that names a
            // recipient as a new recipient.
            if (modRecProp != null && (recipientProp == null || !recipientProp.getValues().containsAll(modRecProp.getValues()))) {
                // keep modifier action around to simulate sending a different notification to a new recipient
                newRecipients.add(modAID);
            }

	    else {
                // Every property of the modifier is merged, including a recipient restriction
                // whose values are already contained.
                Set modPropsSet = modAID.getProperties();

                Iterator modProps = modPropsSet.iterator();

                while(modProps.hasNext()) {
                    OntPropertyDescription modProp = (OntPropertyDescription) modProps.next();

                    notifyAID.addProperty(modProp);
                }
            }
        }

        return newRecipients;
    }

    private void sendNotification(NotifyAction nAction) {
    	// recipient
    	OntPropertyDescription recipientProp = nAction._notifyActionID.getProperty(NotificationActionConcepts.hasRecipientRestriction());

    	// mode
    	OntPropertyDescription modeProp = nAction._notifyActionID.getProperty(NotificationActionConcepts.hasNotificationMode());

    	// focus of attention
    	OntPropertyDescription focusProp = nAction._notifyActionID.getProperty(NotificationActionConcepts.hasFocusOfAttention());

		if (_logger.isEnabledFor(4))
		  _logger.logMessage("sendNotification: \nrecipientProp:\n\t" + recipientProp + "\nmodeProp:\n\t" + modeProp + "\nfocusProp:\n\t" + focusProp, 4);

    	// get mode
    	if (modeProp != null) {
    		Set modeSet = modeProp.getValues();

    		Iterator mIter = modeSet.iterator();

    		// Only the first value of each set, in iteration order, is used for mode, focus and
    		// recipient.
    		if (mIter.hasNext())
    			nAction._mode = (String) mIter.next();
    	}

    	// get focus of attention
    	if (focusProp != null) {
    		Set foaSet = focusProp.getValues();

    		Iterator fIter = foaSet.iterator();

    		if (fIter.hasNext())
    			nAction._focusOfAttention = (String) fIter.next();
    	}

    	// get recipient
    	if (recipientProp != null) {
    		Set recipientSet = recipientProp.getValues();

    		Iterator rIter = recipientSet.iterator();

    		if (rIter.hasNext()) {
    			String recipientStr = (String) rIter.next();

    			nAction._recipientID = recipientStr;
    		}
    	}

    	// Without a recipient, the address keeps whatever value the NotifyAction already holds.
    	if (nAction._recipientID != null)
    		nAction._recipientAddress = getRecipientAddress(nAction._recipientID, nAction._mode);

	// determine whether or not to interrupt the user for a notification, based on focus of attention
	boolean priamryFocus = false;

	// Primary focus sets the interrupt flag for email and pager and switches the IM message type
	// from "normal" to "chat".
	if (nAction._focusOfAttention != null && nAction._focusOfAttention.equals(NotificationEntityInstances.ShiftToPrimary()))
		priamryFocus = true;

    	// send out notifcation; email is used when IM is requested but no IM client is available
        try {
        	// indexOf(...) > 0 needs the mode name after the first character, as in a URI ending
        	// in "#Email"; a mode string beginning with "Email" does not match. Email is tested
        	// first. A mode matching no branch sends nothing and logs nothing. The pager gets the
        	// true variants of subject and body, while the window log always shows the false
        	// subject.
        	if (nAction._mode.indexOf("Email") > 0 || _imClient == null && nAction._mode.indexOf("InstantMessage") > 0) {
            	_emailClient.send(nAction._recipientAddress, nAction.get_subject(false), nAction.get_body(false), priamryFocus);
                _notifyWnd.addSentNotification("Email", nAction._recipientAddress, nAction.get_subject(false));
        	}
        	else if (nAction._mode.indexOf("InstantMessage") > 0 && _imClient != null) {
        		String imMsgType = "normal";

        		if (priamryFocus)
        			imMsgType = "chat";

				_imClient.send(nAction._recipientAddress, nAction.get_subject(false), nAction.get_body(false), imMsgType);
                _notifyWnd.addSentNotification("Instant Messsage", nAction._recipientAddress, nAction.get_subject(false));
        	}
        	else if (nAction._mode.indexOf("TextPager") > 0) {
        		_pagerClient.send(nAction._recipientAddress, nAction.get_subject(true), nAction.get_body(true), priamryFocus);
                  _notifyWnd.addSentNotification("Text Pager", nAction._recipientAddress, nAction.get_subject(false));
              }
          }
        catch (MessagingException e) {
	    e.printStackTrace();
        }
    }

    /**
     * Returns recipientID unchanged when anything in the lookup throws, including a null mode,
     * which fails at indexOf and is caught.
     */
    private String getRecipientAddress(String recipientID, String mode) {
        String recipientAddr = recipientID;

        try {
        	String recipientAddrPropertyStr = null;

        	if (mode.indexOf("Email") > 0)
                recipientAddrPropertyStr = NotifiableHumanConcepts.hasEmailAddress();
        	else if (mode.indexOf("InstantMessage") > 0)
                recipientAddrPropertyStr = NotifiableHumanConcepts.hasInstantMessageAddress();
        	else if (mode.indexOf("TextPager") > 0)
                recipientAddrPropertyStr = NotifiableHumanConcepts.hasTextPagerAddress();

            recipientAddr = _queryState.getUniqueValueForProperty(recipientAddrPropertyStr, recipientID);
            // The resolved address is printed to standard output on each successful lookup.
            System.out.println(recipientAddr);
        } catch(Exception e1) {
        	e1.printStackTrace();
        }

		return recipientAddr;
    }

    protected void sendDefaultNotification(NotifyRequest nReq) {
        String recAddr = null;

        // Only URI recipients are resolved through the query service; if that lookup throws,
        // recAddr stays null and the send below still runs.
        if (recipientIsURI(nReq)) {
            try {
            	String recipientAddrPropertyStr = null;

            	if (nReq.get_mode().indexOf("Email") > 0)
                    recipientAddrPropertyStr = NotifiableHumanConcepts.hasEmailAddress();
            	else if (nReq.get_mode().indexOf("InstantMessage") > 0)
                    recipientAddrPropertyStr = NotifiableHumanConcepts.hasInstantMessageAddress();
            	else if (nReq.get_mode().indexOf("TextPager") > 0)
                    recipientAddrPropertyStr = NotifiableHumanConcepts.hasTextPagerAddress();

                recAddr = _queryState.getUniqueValueForProperty(recipientAddrPropertyStr, nReq.get_recipient());
            } catch(Exception e1) {
            	e1.printStackTrace();
            }
        }
        else
            recAddr = nReq.get_recipient();

        try {
            boolean sent = true;

            // The branch order matches sendNotification, but default IM always uses "chat" and
            // email and pager always pass false for the interrupt flag.
            if (nReq.get_mode().indexOf("Email") > 0 || _imClient == null && nReq.get_mode().indexOf("InstantMessage") > 0)
                _emailClient.send(recAddr, nReq.get_subject(false), nReq.get_body(false), false);
            else if (nReq.get_mode().indexOf("InstantMessage") > 0 && _imClient != null)
                _imClient.send(recAddr, nReq.get_subject(false), nReq.get_body(false), "chat");
            else if (nReq.get_mode().indexOf("TextPager") > 0)
                _pagerClient.send(recAddr, nReq.get_subject(true), nReq.get_body(true), false);
            else
            	sent = false;	// failed to figure out correct way to send

            if (sent) {
	    	// The window label is the text after the last '#', so a mode ending in "#TextPager" is
	    	// logged as "TextPager"; a mode with no '#' gets an empty label.
	    	int hashIdx = nReq.get_mode().lastIndexOf('#');
	    	String modeUsed = (hashIdx == -1) ? "" : nReq.get_mode().substring(hashIdx + 1);

	    	_notifyWnd.addSentNotification(modeUsed, recAddr, nReq.get_subject(false));
            }
        } catch (MessagingException e) {
	    e.printStackTrace();
        }
    }

    public void updateTriggerCondition(BasicActionDescription triggerCondition) {
        _policyTriggerActions.add(triggerCondition);
    }

    protected boolean recipientIsURI(NotifyRequest nReq) {
        String recStr = nReq.get_recipient();

        if (recStr.startsWith("http://") || recStr.startsWith("urn:"))
            return true;

        return false;
    }

    /**
     * Look up the nickname for the agent associated with the
     * agent UUID.
     *
     * @param agentUUID the agent UUID to look up
     * @return the agent nickname associated with agentUUID
     */
    public static String lookupAgentNickname(String agentUUID) {
        // get the transport name
        String transportName = System.getProperty(TRANSPORT_PROPERTY_KEY);
        // The UUID itself is returned when the transport property is unset or any lookup step
        // throws.
        if(transportName == null)
            return agentUUID;

        // get the agent description assoicated with the agent UUID
        try{
            // Changes the shared factory's current transport as a side effect.
            CSIFactory.setCurrentTransport(transportName);

            QueryRegistration query = CSIFactory.getQueryRegistration();

            KAoSAgentDescription receiverDesc = query.getActor(agentUUID);

            return receiverDesc.getAgentNickname();
        }catch(Exception e){
            return agentUUID;
        }
    }
    

}
