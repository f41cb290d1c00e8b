package kaos.policy.information;

import java.io.Serializable;
import java.io.StringWriter;

import kaos.ontology.roleValueMap.KAoSRoleValueMapContainer;
import kaos.ontology.util.SerializableOntModelImpl;

/**
 * <p>OntologyPolicyContainer acts as a container for the entire thing that specifies a policy.</p>
 * <p>It contains a SerializableOntModelImpl for the instance of kaos:Policy that represents the policy, </p>
 * <p>along with class name and instance model for the Controls action. </p>
 * <p>Additionally, and optionally, it contains class name, instance model for the Trigger action and the condition.</p>
 */

public class OntologyPolicyContainer implements Serializable {

    /**
     * Fixed so that instances serialized earlier still deserialize. Changing it makes reading old
     * streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = -4688824521879829443L;

    /**
     * The policy and controls fields are filled by the constructors. The trigger,
     * obligation-constraint, condition and role-value-map fields stay null until set, and the
     * getters return that null as is.
     */
    private SerializableOntModelImpl _policyInstance;
    private KAoSRoleValueMapContainer _policyRVMContainer;
    private String _controlClassName;
    private SerializableOntModelImpl _controls;
    private KAoSRoleValueMapContainer _controlRVMContainer;
    private String _triggerClassName;
    private SerializableOntModelImpl _trigger;
    private KAoSRoleValueMapContainer _triggerRVMContainer;
    private String _obligationConstraintsClassName;
    private SerializableOntModelImpl _obligationConstraints;
    private KAoSRoleValueMapContainer _obligationConstraintsRVMContainer;
    private OntologyConditionContainer _condition;

    /**
     * Constructor
     *
     * @param policy      instance model of the policy
     * @param controlName class name of the controls action.
     * @param control     instance model of the controls action
     */

    public OntologyPolicyContainer(SerializableOntModelImpl policy, String controlName, SerializableOntModelImpl control) {

        // The trigger fields stay null with this constructor, so callers must check
        // getTriggerClassName and getTriggerActionModel for null.
        _policyInstance = policy;
        _controls = control;
        _controlClassName = controlName;
    }

    /**
     * Constructor
     *
     * @param policy      instance model of the policy
     * @param controlName class name of the controls action.
     * @param control     instance model of the controls action
     * @param triggerName class name for the trigger action
     * @param trigger     instance model of the trigger action
     */

    public OntologyPolicyContainer(SerializableOntModelImpl policy, String controlName, SerializableOntModelImpl control, String triggerName, SerializableOntModelImpl trigger) {

        // Same as the three-argument constructor, but also records the trigger class name and its
        // instance model.
        _policyInstance = policy;
        _controls = control;
        _controlClassName = controlName;
        _triggerClassName = triggerName;
        _trigger = trigger;
    }

    /**
     * Returns SerializableOntModelImpl that contains instance for the kaos:Policy that represents the policy.
     *
     * @return SerializableOntModelImpl that contains instance of kaos:Policy
     */

    public SerializableOntModelImpl getPolicyModel() {

        return _policyInstance;
    }

    /**
     * Sets the KAoSRoleValueMapContainer for the oro:KAoSPolicy
     *
     * @param policyRVMContainer KAoSRoleValueMapContainer for the oro:KAoSPolicy
     */
    public void setPolicyRVM(KAoSRoleValueMapContainer policyRVMContainer) {

        _policyRVMContainer = policyRVMContainer;
    }

    /**
     * <p>Returns KAoSRoleValueMapContainer for the oro:KAoSPolicy</p>
     *
     * @return _policyRVMContainer KAoSRoleValueMapContainer for the oro:KAoSPolicy
     */
    public KAoSRoleValueMapContainer getPolicyRVM() {

        return _policyRVMContainer;
    }

    /**
     * Returns namespace#localName of the class for the "controls" action.
     *
     * @return namespace#localName of class for the "controls" action.
     */

    public String getControlsClassName() {

        return _controlClassName;
    }

    /**
     * Returns instance model of the "controls" action.
     *
     * @return SerializableOntModelImpl that contains instance model of the "controls" action.
     */

    public SerializableOntModelImpl getControlActionModel() {

        return _controls;
    }

    /**
     * Sets the KAoSRoleValueMapContainer for the controls action
     *
     * @param controlRVMContainer KAoSRoleValueMapContainer for the controls action
     */
    public void setControlRVM(KAoSRoleValueMapContainer controlRVMContainer) {

        _controlRVMContainer = controlRVMContainer;
    }

    /**
     * <p>Returns KAoSRoleValueMapContainer for the controls action</p>
     *
     * @return _controlRVMContainer KAoSRoleValueMapContainer for the controls action
     */
    public KAoSRoleValueMapContainer getControlRVM() {

        return _controlRVMContainer;
    }


    /**
     * Returns namespace#localName of the class for the "trigger" action.
     *
     * @return namespace#localName of class for the "trigger" action.
     */

    public String getTriggerClassName() {

        return _triggerClassName;
    }

    /**
     * Returns instance model of the "trigger" action.
     *
     * @return SerializableOntModelImpl that contains instance model of the "trigger" action.
     */

    public SerializableOntModelImpl getTriggerActionModel() {

        return _trigger;
    }

    /**
     * Sets the KAoSRoleValueMapContainer for the trigger action
     *
     * @param triggerRVMContainer KAoSRoleValueMapContainer for the trigger action
     */
    public void setTriggerRVM(KAoSRoleValueMapContainer triggerRVMContainer) {

        _triggerRVMContainer = triggerRVMContainer;
    }

    /**
     * <p>Returns KAoSRoleValueMapContainer for the trigger action</p>
     *
     * @return _triggerRVMContainer KAoSRoleValueMapContainer for the trigger action
     */
    public KAoSRoleValueMapContainer getTriggerRVM() {

        return _triggerRVMContainer;
    }

    /**
     * Sets the condition
     *
     * @param condition the condition
     */
    public void setCondition(OntologyConditionContainer condition) {

        _condition = condition;
    }

    /**
     * Returns condition of the policy
     *
     * @return OntologyConditionContainer that contains condition
     */

    public OntologyConditionContainer getCondition() {

        return _condition;
    }

    /**
     * Returns namespace#localName of the class for the condition
     *
     * @return namespace#localName of class for the condition
     */

    public String getConditionClassName() {

        // Returns null rather than throwing when no condition has been set.
        String ret = null;
        if (_condition != null) {
            ret = _condition.getConditionClassName();
        }

        return ret;
    }

    /**
     * The model and its class URI are set together so they stay paired. Passing null for the model
     * makes toString skip the obligation constraints section.
     */
    public void setObligationConstraints(SerializableOntModelImpl dm, String classURI) {

        _obligationConstraints = dm;
        _obligationConstraintsClassName = classURI;
    }

    public String getObligationConstraintsClassName() {

        return _obligationConstraintsClassName;
    }

    public SerializableOntModelImpl getObligationConstraintsModel() {

        return _obligationConstraints;
    }

    /**
     * Returns a string version of the class
     */
    @Override
    public String toString() {

        // Sections are written only for non-null fields, in a fixed order: policy, controls,
        // trigger, obligation constraints, then condition. Each model is followed by its
        // role-value-map constraints.
        StringWriter myResult = new StringWriter();

        try {

            if (_policyInstance != null) {

                myResult.write("Policy Instance:\n");
                // The model writes straight into the shared StringWriter, so each section lands
                // after its heading in order.
                _policyInstance.write(myResult,"RDF/XML-ABBREV");
            }

            if (_policyRVMContainer != null) {

                myResult.write("Policy Role-Value-Map Constraints:\n");
                myResult.write(_policyRVMContainer.toString());
            }

            if (_controls != null) {

                myResult.write("\n\n Controls' action:\n");
                _controls.write(myResult,"RDF/XML-ABBREV");
            }

            if (_controlRVMContainer != null) {

                myResult.write("Policy Control Action Role-Value-Map Constraints:\n");
                myResult.write(_controlRVMContainer.toString());
            }


            if (_trigger != null) {

                myResult.write("\n\n Trigger's action:\n");
                _trigger.write(myResult,"RDF/XML-ABBREV");
            }

            if (_triggerRVMContainer != null) {

                myResult.write("Policy Trigger Action Role-Value-Map Constraints:\n");
                myResult.write(_triggerRVMContainer.toString());
            }

            if (_obligationConstraints != null) {

                myResult.write("\n\n Obligation constraints:\n");
                _obligationConstraints.write(myResult,"RDF/XML-ABBREV");
            }

            if (_obligationConstraintsRVMContainer != null) {

                myResult.write("Obligation Constraints Role-Value-Map Constraints:\n");
                myResult.write(_obligationConstraintsRVMContainer.toString());
            }

            if (_condition != null) {

                myResult.write("Policy Conditions: \n");
                myResult.write(_condition.toString());
            }

        } catch (Exception e) {

            // Any exception while writing is caught here. The text produced so far is returned
            // with the error appended, so toString does not propagate it.
            myResult.write("\n\n Unable to convert the policy to a string: " + e);
        }

        return myResult.toString();
    }
}
