package kaos.core.csi.policy.enforcement;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.agent.service.ServiceFailure;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.csi.CSIFactory;
import kaos.core.csi.policy.KAoSSecurityException;
import kaos.core.csi.policy.PolicyChecking;
import kaos.core.util.ExecEnvUtility;
import kaos.core.util.Logger;
import kaos.ontology.vocabulary.ActionConcepts;

/**
 * Registers itself with the EnforcerManager lazily, on the first authorization call. That call's
 * messageProtocol picks the transport. While the enforcer stays enabled, later calls reuse those
 * services whatever protocol they pass.
 */
public class CommunicationActionEnforcerImpl implements CommunicationActionEnforcer
{
    /**
     * initializeVars appends the VM ID, giving one enforcer name per VM.
     */
    private static final String _ENFORCER_ROOT = "CSI-COMM-ENFORCER-FOR-VM-";
    private PolicyChecking _policyChecking;
    private String _enforcerID = null;
    private Vector _controlledActionClasses;
    private boolean _enforcerEnabled = false;
    private Logger _logger = Logger.getLogger(this);

    /**
     * Only sets the name and the controlled concept. Registration and the policy lookup wait for
     * the first authorizeCommunicationAction call.
     */
    public CommunicationActionEnforcerImpl()
    {
        this.initializeVars();
    }

    /**
     * Returns a <code>Vector</code> of the ontological attributes controlled by this Enforcer.
     *
     * @return A <code>Vector</code> of ontological concepts handled by this enforcer
     */
    public List getOntologicalAttributes()
    {
        return _controlledActionClasses;
    }


    /**
     * Set the ontological concepts that this Enforcer controls.
     *
     * @param concepts
     */
    public void setOntologicalConcepts(Vector concepts)
    {
        _controlledActionClasses = concepts;
    }


    /**
     * Returns the name of this <code>EnforcerComponent</code>.
     *
     * @return The <code>String</code> representation of this <code>Enforcer</code>.
     */
    public String getName()
    {
        return _enforcerID;
    }

    /**
     * Sets the name of this <code>EnforcerComponent</code>.
     *
     * @param name
     */
    public void setName(String name)
    {
        // The name is write-once. The constructor always assigns the VM-based name, so this call
        // leaves it unchanged.
        if (_enforcerID == null)
        {
            _enforcerID = name;
        }
    }

    /**
     * Sets the enabled status of this <code>Enforcer</code>.
     *
     * @param status
     */
    public void setEnabledStatus(boolean status)
    {
        // Setting false makes the next authorization call run initializeServices and register
        // again, possibly under a different transport.
        _enforcerEnabled = status;
    }


    /**
     * Returns the enabled status of this <code>Enforcer</code>.
     *
     * @return the <code>boolean</code> enabled status of this <code>Enforcer</code>.
     */
    public boolean getEnabledStatus()
    {
        return _enforcerEnabled;
    }


    /**
     * Check if the sender has permission to:
     *       1) be the SENDER of a CommunicationAction with the specified RECEIVER for the specified transport
     *       2) send a CommunicationAction carrying MESSAGE with the specified RECEIVER for the specified transport
     *       3) send a CommunicationAction carrying MESSAGE to PARTNER using the specified transport
     *
     * @param endpointAgentID - represents the ID of the actor with respect to which the permission is checked
     * @param destination - represents the ID of the actor (host) to which the permission to send will be checked
     * @param carriesMessage - message the may be carried in the communication
     * @param hasPartner - receiver.  one may check for ability to carry a message to a receiver irrespective of the transport
     * @param messageProtocol - transport or communication mechamism name (such as AFIPA agentcities, etc.)
     */
    public void authorizeCommunicationAction (String endpointAgentID,
                                              String destination,
                                              String carriesMessage,
                                              String hasPartner,
                                              String messageProtocol)
        throws KAoSSecurityException, NullPointerException, ServiceFailure
    {
        // The first call binds the transport from its own messageProtocol. Any failure is only
        // printed and then reported as ServiceFailure. The enforcer stays disabled, so the next
        // call retries.
        if (! _enforcerEnabled)
        {
            try
            {
                initializeServices(messageProtocol);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                throw new ServiceFailure("Unable to obtain policy service!");
            }
        }

        // This check runs after initialization, so a null actor on the first call still causes
        // registration.
        if (endpointAgentID == null)
        {
            if (_logger.isEnabledFor(3))
            {
                _logger.logMessage("authorizeCommunicationAction: actorID null, unable to authorize for:\n destination:\n "
                    + destination + "\n carriesMessage: " + carriesMessage
                    + "\n hasPartner: " + hasPartner, 3);
            }

            throw new NullPointerException();
        }

        // Null arguments leave their property out of the description entirely. Each property is
        // either present with a value or absent.
        HashMap actionProperties = new HashMap();

        if (destination != null)
        {
            actionProperties.put(ActionConcepts.hasDestination(), destination);
        }

        if (carriesMessage != null)
        {
            actionProperties.put(ActionConcepts.carriesMessage(), carriesMessage);
        }

        if (hasPartner != null)
        {
            actionProperties.put(ActionConcepts.hasPartner(), hasPartner);
        }

        try
        {
            // The sending actor is endpointAgentID; the first argument is left null.
            ActionInstanceDescription aid = new ActionInstanceDescriptionImpl(null,
                                                                              ActionConcepts.CommunicationAction(),
                                                                              endpointAgentID,
                                                                              actionProperties);
            // A normal return means permitted. A denial arrives as KAoSSecurityException.
            _policyChecking.checkPermission(aid, null);
        }
        catch (KAoSSecurityException kse)
        {
            kse.printStackTrace();
            // The caught exception is replaced. The new message names only the sender and
            // destination, not the message or partner.
            throw new KAoSSecurityException("\n\n  !!!! SECURITY VIOLATION !!!!\n\n  CommunicationAction NOT ALLOWED BETWEEN: \n\n  SENDER:   "
                                                    + endpointAgentID + "\n  RECEIVER: " + destination +"\n\n");
        }
        catch (NullPointerException npe)
        {
            throw npe;
        }
        catch (ServiceFailure sfe)
        {
            throw sfe;
        }
        catch (URISyntaxException urie)
        {
            urie.printStackTrace();
            // A URISyntaxException from building or checking the description becomes a
            // ServiceFailure with no message. The cause is only printed.
            throw new ServiceFailure();
        }
    }

    protected void initializeVars()
    {
        _enforcerID = _ENFORCER_ROOT + ExecEnvUtility.getVMID();
        _controlledActionClasses = new Vector();
        _controlledActionClasses.add(ActionConcepts.CommunicationAction());
        // Stays false until registration succeeds in initializeServices.
        _enforcerEnabled = false;
    }

    protected void initializeServices(String transport)
        throws Exception
    {
        // The transport is set before the lookups below, so it is current when they run.
        CSIFactory.setCurrentTransport(transport);
        _policyChecking = CSIFactory.getPolicyChecking();
        EnforcerManager polEnforcement = CSIFactory.getPolicyEnforcement();
        // A refused registration throws and leaves _enforcerEnabled false, so the next
        // authorization call tries again.
        if (polEnforcement.registerComponent(this))
        {
            _enforcerEnabled = true;
        }
        else
        {
            throw new Exception("Unable to register with EnforcerManager.  Enforcer name: "
                               + this.getName() +
                             "\n controlled actions: " + this.getOntologicalAttributes());
        }
    }

}
