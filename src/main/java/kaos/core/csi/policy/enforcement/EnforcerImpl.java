/*
 * Builds a policy enforcer that registers itself, during construction, with the enforcer manager
 * obtained from CSIFactory. It then fetches the policy-checking service, which subclasses reach
 * through the protected field. Both constructors pass the name and ontological type or types to
 * the extension-component base and run the same initialization. That initialization sets the
 * enabled status to true only after every step succeeds.
 */
package kaos.core.csi.policy.enforcement;

import java.util.Vector;

import kaos.core.csi.CSIFactory;
import kaos.core.csi.extension.KAoSExtensionComponentImpl;
import kaos.core.csi.policy.PolicyChecking;
import kaos.core.util.Logger;

public class EnforcerImpl extends KAoSExtensionComponentImpl implements Enforcer
{

    protected Logger _logger = Logger.getLogger(this);

    protected PolicyChecking _policyChecking;
    private EnforcerManager _enforcerManager;


    public EnforcerImpl(String name, Vector ontTypes)
    {

        super(name, ontTypes);

        // On failure the constructor still returns a built object, and the only sign of the
        // failure is an enabled status left at false.
        if (!initEnforcer())
        {
            System.out.println(" Unable to initialize Enforcer!  Exiting...");
            return;
        }
    }


    public EnforcerImpl(String name, String ontType)
    {
        super(name, ontType);

        if (!initEnforcer())
        {
            System.out.println(" Unable to initialize Enforcer!  Exiting...");
            return;
        }

    }


    /**
     * Status is forced false first so that a failure at any later step leaves the enforcer
     * disabled. If the policy-checking lookup fails after registration, the component stays
     * registered with the manager but disabled.
     */
    private boolean initEnforcer()
    {
        this.setEnabledStatus(false);

        if (this.initEnforcerManager() == false)
        {
            return false;
        }
        else if (_enforcerManager.registerComponent(this) == false)
        {
            return false;
        }

        // get a reference to policy checking
        try
        {
            _policyChecking = CSIFactory.getPolicyChecking();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println(" Unable to obtain Policy Checking service for the Enforcer!  Exiting...");
            return false;
        }

        this.setEnabledStatus(true);
        return true;
    }


    private boolean initEnforcerManager()
    {
        try
        {
            _enforcerManager = CSIFactory.getPolicyEnforcement();
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (_logger.isEnabledFor(3))
            {
                _logger.logMessage(".initEnforcerManager: Unable to obtain a reference to the EnforcerManager! ",
                                   3);
            }
            return false;
        }

    }


    public static void main(String[] args)
    {
    }
}
