package kaos.policy.information;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kaos.ontology.roleValueMap.KAoSRoleValueMapContainer;

/**
 * <p>PolicyInformation holds all the information needed for an authorization
 * or obligation policy.</p>
 */

public class PolicyInformation implements Serializable {

  /**
   * SerialVersionUID required of all Serializable objects.
   */
  private static final long serialVersionUID = -349784224782016093L;

  //PolicyInformation components
  private String _policyID;
  /**
   * Zero until setTimeStamp is called.
   */
  private long _timeStamp;
  private int _priority;
  private String _modality;
  private String _policyName;
  private String _policyDescription;
  private String _siteOfEnforcement;
  /**
   * A new policy is in force until set otherwise.
   */
  private boolean _inForce = true;

  // PolicyLevel Role-Value-Map Constraints Container
  private KAoSRoleValueMapContainer _policyRVMContainer;

  // Controls action
  private BasicActionDescription _controls;

  // ControlLevel Role-Value-Map Constraints Container
  private KAoSRoleValueMapContainer _controlRVMContainer;

  // Trigger action
  private BasicActionDescription _trigger;

  // TriggerLevel Role-Value-Map Constraints Container
  private KAoSRoleValueMapContainer _triggerRVMContainer;

  // Obligation Constraints
  private ObligationConstraintsDescription _obligationConstraints;

  // PolicyCondition
  private KAoSConditionDescription _condition;

  /**
   * Constructor
   * @param id String   An ID for the policy
   * @param prio int    The priority
   * @param mod String  Modality .. Authorization or Obligation and
   *      its modifiers (Positive/Negative ForPermitted/ForBidden)
   */
  public PolicyInformation(String id, int prio, String mod) {
    _policyID = id;
    // A higher number sorts first in both PolicyDBManagerImpl and PolicyInformationDatabase.
    _priority = prio;
    // PolicyDBManagerImpl treats any modality containing "Obligation" as an obligation and all
    // others as authorizations, so this must not be null there.
    _modality = mod;
    _timeStamp = 0;
    // Controls and trigger are always created and never reassigned, so their getters and toString
    // never see null. A policy without a trigger has an empty one.
    _controls = new BasicActionDescription();
    _trigger = new BasicActionDescription();

  }

  /**
   * Returns the policy ID for the policy
   * @return String   The policy ID
   */
  public String getPolicyID() {
    return _policyID;
  }

  /**
   * Returns the policy priority
   * @return int   The policy's priority
   */
  public int getPriority() {
    return _priority;
  }

  /**
   * Returns the policy modality.
   * (Authorization or Obligation and its two modifiers)
   * @return String   Policy's modality
   */
  public String getModality() {
    return _modality;
  }

  /**
   * Sets the timeStamp for the policy
   * @param time long   The time stamp
   */
  public void setTimeStamp(long time) {
    _timeStamp = time;
  }

  /**
   * Returns the policy timestamp
   * @return long   The time stamp
   */
  public long getTimeStamp() {
    return _timeStamp;
  }

  /**
   * Sets the short human identifiable name for the policy
   * @param name String   The short human identifiable name
   */
  public void setName(String name) {
    _policyName = name;
  }

  /**
   * Returns the short human identifiable name for the policy
   * @return String   The name of the policy
   */
  public String getName() {
    return _policyName;
  }

  /**
   * Sets the human-readable description for the policy
   * @param desc String   The human-readable description
   */
  public void setDescription(String desc) {
    _policyDescription = desc;
  }

  /**
   * Returns the human-readable description for the policy
   * @return String   The description of the policy
   */
  public String getDescription() {
    return _policyDescription;
  }

  /**
   * Sets the site where the policy is to be enforced
   * @param site String   The site
   */
  public void setSiteOfEnforcement(String site) {
    _siteOfEnforcement = site;
  }

  /**
   * Returns the site where the policy is to be enforced
   * @return String   The site where the policy is to be enforced
   */
  public String getSiteOfEnforcement() {
    return _siteOfEnforcement;
  }

  /**
   * Sets the inForce flag of the policy
   * @param inForce boolean   If true, the policy is in-force
   */
  public void setInForceStatus(boolean inForce) {
    _inForce = inForce;
  }

  /**
   * Gets the inForce flag of the policy
   * @return boolean   True if the policy is in-force
   */
  public boolean getInForceStatus() {
    return _inForce;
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
   * Returns the actual controls action
   * @return BasicActionDescription   The controls action
   */
  public BasicActionDescription getControlsAction() {
    return _controls;
  }

  public void updateSubpropertiesOfProperty(String propName, Collection subProps) {
	  // Both actions are updated so the trigger stays consistent with the controls action, even
	  // when the trigger is empty.
	  _controls.updateSubpropertyNamesForProperty(propName, subProps);
	  _trigger.updateSubpropertyNamesForProperty(propName, subProps);
  }
  
  public void updateInstancesOfClass(String className,Collection instances){
	  _controls.updateInstancesForClass(className, instances);
	  _trigger.updateInstancesForClass(className, instances);
  }
  
  public void updateActionSubclasses(String className, Collection subclasses){
	  _controls.updateActionSubclasses(className, subclasses);
	  _trigger.updateActionSubclasses(className, subclasses);
  }
  
  public List getPropretiesOfInterest(){
	  // Controls entries come first, then trigger entries. Duplicates are kept.
	  ArrayList ret = new ArrayList();
	  ret.addAll(_controls.getPropretiesOfInterest());
	  ret.addAll(_trigger.getPropretiesOfInterest());
	  return ret;
  }
  
  public List getClassRangesOfInterest(){
	  ArrayList ret = new ArrayList();
	  ret.addAll(_controls.getClassRangesOfInterest());
	  ret.addAll(_trigger.getClassRangesOfInterest());
	  return ret;
  }
  
  public List getActionSubclassesOfInterest(){
	  ArrayList ret = new ArrayList();
	  ret.addAll(_controls.getActionSubclassesOfInterest());
	  ret.addAll(_trigger.getActionSubclassesOfInterest());
	  return ret;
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
   * Returns the actual trigger action
   * @return BasicActionDescription   The trigger action
   */
  public BasicActionDescription getTriggerAction() {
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
   * @param cond the condition
   */
  public void setCondition(KAoSConditionDescription cond) {
    _condition = cond;
  }

  /**
   * Returns the condition for the policy
   * @return KAoSConditionDescription   The condition
   */
  public KAoSConditionDescription getCondition() {
    return _condition;
  }

  /**
   * Returns null when no condition is set, rather than throwing.
   */
  public KAoSRoleValueMapContainer getConditionRVM() {
    // the condition is optional
    if (_condition == null) {
      return null;
    }
    return _condition.getConditionRVMContainer();
  }

  /**
   * Sets the obligation constraints
   * @param ocd the obligation constraints
   */
  public void setObligationConstraints(ObligationConstraintsDescription ocd) {
    _obligationConstraints = ocd;
  }

  /**
   * Returns the obligation constraints, if any, for the policy
   * @return ObligationConstraintsDescription   The obligation constraints
   */
  public ObligationConstraintsDescription getObligationConstraints() {
    return _obligationConstraints;
  }

  /**
   * Returns a string representation of this Policy.
   * @return String, the string representation this PolicyInformation.
   */
  @Override
  public String toString() {
    // Role-value-map sections appear only when set. Controls and trigger always print, and a
    // missing condition is stated explicitly.
    String s = "id: " + _policyID + "\n";
    s += "priority: " + _priority + "\n";
    s += "modality: " + _modality + "\n";
    s += "timeStamp: " + _timeStamp + "\n";
    if (_policyRVMContainer!= null) {
      s += "policy level role-valu-map constraints\n" + _policyRVMContainer.toString();
    }
    s += "controls action: " + _controls.toString() + "\n";
    if (_controlRVMContainer!= null) {
      s += "control action level role-valu-map constraints\n" + _controlRVMContainer.toString();
    }
    s += "trigger action: " + _trigger.toString() +"\n";
    if (_triggerRVMContainer!= null) {
      s += "trigger action level role-valu-map constraints\n" + _triggerRVMContainer.toString();
    }    
    if(_obligationConstraints!=null){
      s += "obligation constraints\n" + _obligationConstraints.toString();
    }
    if (_condition != null) {
      s += "policy condition\n" + _condition.toString();
    }
    else {
      s += "\n no condition found!!!";
    }
    return s;
  }
}
