package kaos.policy.util;

import java.util.Vector;

import kaos.ontology.util.AlreadyComplement;
import kaos.ontology.util.ClassNotSuperClass;
import kaos.ontology.util.DisjointClassWithAlreadyAdded;
import kaos.ontology.util.InstanceNotInThisRange;
import kaos.ontology.util.RangeIsBasedOnAClass;
import kaos.ontology.util.RangeIsBasedOnInstances;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.ontology.util.ValueNotSet;

/**
 * Contract for building one policy model step by step. Many setters throw PolicyNameNotSet, so the
 * policy name must be in place before actor, target, priority or site of enforcement are set.
 * Target methods take an action type because a policy may hold several base action types, each
 * with its own target range. Several getters treat a null action type as the first action found.
 * resetPolicyBuilding discards all of this state so a new policy can be started.
 */
public interface KAoSPolicyBuilder {

    // BASIC INITIALIZATION & INFO-RETRIEVAL METHODS FOR THIS BUILDER

    /**
     * Erases existing info re a particular policy to allow creation of a new one.
     */
    public void resetPolicyBuilding();


    /**
     * Gets the policy model (the actual internal model).
     *
     * @return        the Serializable Ont model containing the policy description for a policy
     * @throws PolicyBuildingNotCompleted if the policy-building process is not completed
     */
    public SerializableOntModelImpl getPolicy()
    throws PolicyBuildingNotCompleted;

    /**
     * Gets the policy text.
     *
     * @return        the text description of the policy, or null if policy
     *                text has not been set
     */
    public String getPolicyAsText();


    /**
     * Get the UpdateTimeStamp for a policy.  This is useful for processing policy changes.
     *
     * @return        the UpdateTimeStamp for a policy, or null if
     *                the policy has not been saved
     * @throws ValueNotSet if the update time stamp is not set
     */
    public Long getUpdateTimeStamp() throws ValueNotSet;



     // BASIC PROPERTIES FOR THIS BUILDER


    /**
     * Sets the policy ID and modality type for a policy.
     *
     * @param policyID        the ID to be associated with the policy
     * @param modalityType     the modality type to be associated with the policy
     * @throws SpecifiedModalityTypeNotExists if the given modality type is incorrect
     */
    public void setPolicyIDAndModalityType(String policyID, String modalityType)
    throws SpecifiedModalityTypeNotExists;


     /**
     * @return        the ID associated with the policy
     */
    public String getPolicyID()
    throws ValueNotSet;


    /**
     * Gets the modality type of the policy.
     *
     * @return        the modality type associated with the policy
     */
    public String getModalityType()
    throws ValueNotSet;


    /**
     * Sets the policy name.
     *
     * @param policyName        the name for the policy
     */
    public void setPolicyName(String policyName);

    /**
     * Returns the name associated with a policy.
     *
     * @return        the policy name for the policy
     */
    public String getPolicyName()
    throws ValueNotSet;


    /**
     * Stores the policy description. Unlike most setters here, it declares no checked exception
     * and needs no policy name first.
     */
    public void setPolicyDesc(String policyDesc);

    /**
     * Declares ValueNotSet, like the other getters for values that may never have been set.
     */
    public String getPolicyDesc() throws ValueNotSet;



    // BASIC ACTION PROPERTIES FOR POLICY CLASS

    /**
     * Adds a basic action type (family) to the one corresponding to a policy for the prescribed attitude.
     *
     * @param actionType        the class name corresponding to a basic action type (family)
     * @throws DisjointClassWithAlreadyAdded if any action or complement added is disjoint with previous ones
     * @throws PolicyNameNotSet if policy name not been set but the current one needed
     */
    public void addBaseActionType(String actionType)
    throws DisjointClassWithAlreadyAdded,PolicyNameNotSet;


    /**
     * Adds  complement basic action type (family) to the one corresponding to a policy for the prescribed attitude.
     *
     * @param actionType        the class name corresponding to a basic action type (family)
     * @throws DisjointClassWithAlreadyAdded if any action or complement added is disjoint with previous ones
     * @throws PolicyNameNotSet if Policy name not set, but the current needed
     */
     public void addBaseActionTypeComplement (String actionType)
     throws DisjointClassWithAlreadyAdded,PolicyNameNotSet;

    /**
     * Removes a basic action type (family) from the one corresponding to a policy for the
     * prescribed attitude.
     *
     * @param actionType        the class name corresponding to a basic action type (family)
     * @throws ClassNotSuperClass if the class is not a superclass
     */
    public void removeBaseActionType(String actionType)
    throws ClassNotSuperClass;


    /**
     * Gets all basic action types (family) corresponding to a policy for the prescribed attitude.
     *
     * @return        a vector containing all class names corresponding to basic action types (family)
     * @throws ValueNotSet if no actions set for the current policy
     */
    public Vector getBaseActionTypes()
    throws ValueNotSet;



    // ACTOR CLASS METHODS


    /**
     * Determines whether a policy for the prescribed attitude is restricted by a single actor range.
     *
     * @return        a Boolean value indicating whether a policy for the prescribed attitude is restricted by a
     *                single actor range
     */
    public  boolean isActorRangeBasedOnClass() throws ValueNotSet;

    /**
     * Set the actor class in policy (there should be only one actor class)
     *
     * @param actorClass        the actor class to be added
     * @throws ValueNotSet if the base class corresponding to the actor for a given policy has not been set
     * @throws PolicyNameNotSet if Policy name not set, but the current one needed
     */
    public void setActorClass(String actorClass)
    throws ValueNotSet,PolicyNameNotSet;

    /**
     * Sets the Actor class to an intersect of two others  (replacing anything existing)
     * @param firstClass,  secondClass
     * @throws ValueNotSet if a required value has not been set
     * @throws PolicyNameNotSet if Policy name not set, but the current one needed
     */

    public void setActorClassIntersection (String firstClass, String secondClass) throws ValueNotSet, PolicyNameNotSet;

    /**
     * Sets the Actor class to a difference of two others  (replacing anything existing)
     * @param firstClass,  secondClass
     * @throws ValueNotSet if a required value has not been set
     * @throws PolicyNameNotSet if Policy name not set, but the current one needed
     */

    public void setActorClassDifference (String firstClass, String secondClass) throws ValueNotSet, PolicyNameNotSet ;


    /**
     * Removes the actor class in policy (there should be only one actor class)
     *
     * @throws ValueNotSet if the present actor class has not been set
     */
    public void removeActorClass() throws ValueNotSet;


    /**
     * Gets the base actor class corresponding to a policy.
     *
     * @return        the base actor class corresponding to a policy
     * @throws ValueNotSet if the base actor class corresponding to a policy is not set
     * @throws RangeIsBasedOnInstances if the base actor range is based on an instance
     */
    public String getBaseActorClass() throws ValueNotSet, RangeIsBasedOnInstances;

    /**
     * Companion to getBaseActorClass. It declares only ValueNotSet, so it does not fail with
     * RangeIsBasedOnInstances when the actor range is built from instances.
     */
    public String getCurrentActorClass() throws ValueNotSet;

    /**
     * Sets the actor instance for single actor policy (one or more of possible multiple with the rest being instances)
     *
     * @param actorInstance        the actor instance to be added
     * @throws RangeIsBasedOnAClass if the base actor range is defined using a class, not instances
     * @throws ValueNotSet if the base actor range has not been defined using a class
     * @throws PolicyNameNotSet if Policy name not set, but the current one needed
     */
    public void addAgentInstance(String actorInstance)
    throws RangeIsBasedOnAClass, ValueNotSet,PolicyNameNotSet;


    /**
     * Removes the actor instance from the actor policy for single actor case
     *
     * @param actorInstance        the actor instance to be removed
     * @throws RangeIsBasedOnAClass if the base actor range is defined using a class, not instances
     * @throws InstanceNotInThisRange if the instance to be added has not been specified for the base actor range
     */
    public void removeAgentInstance(String actorInstance)
    throws RangeIsBasedOnAClass, InstanceNotInThisRange;

    /**
     * Utility Method to provide simplified naming entry in actor (for multiple actor defined by instances)
     *
     * @param otherPolicy        the policy to be copied from
     */

   public void copyActorFromOtherPolicy(KAoSPolicyBuilder otherPolicy);


    /**
     * Gets the actor instance(s) corresponding to the current actor instances in policy.
     *
     * @return        actor instance(s) corresponding to the current policy for the specified action
     * @throws ValueNotSet if no actor instance have been set
     * @throws RangeIsBasedOnAClass if a base actor class is used to define policy, not actor instances
     */
    public String[] getAgentInstance() throws ValueNotSet, RangeIsBasedOnAClass;

    /**
     * Makes the actor range as compliment of the passed actor class.
     *
   * @param actorClass        the name of the actor class to be compliemented
     * @throws AlreadyComplement if actor class of this blocked policy already complement
     */

   public void makeActorComplement(String actorClass)
   throws AlreadyComplement;


    /**
     * Returns true if the actor range is a compliment (in case already a blocked policy)
     *
     * @return       the actor range is a compliment of another class
     * @throws AlreadyComplement if actor class of not blocked policy is already complement
     */


   public boolean isActorComplement()
   throws AlreadyComplement;

   


   // TARGET METHODS

    /**
     * Determines whether a policy for the prescribed attitude is restricted by a single target range.
     *
     * @param actionType                the class name corresponding to a basic action type (family)
     * @return                        a Boolean value indicating whether a policy for the prescribed attitude is restricted by a
     *                                single target range
     * @throws ValueNotSet if a target class name for a policy is not set
     */
    public boolean isTargetRangeBasedOnClass(String actionType)
    throws ValueNotSet;


    /**
     * Sets the targetClass for a policy. There should be only one target class
     *
     * @param actionType        the class name corresponding to a basic action type (family)
     * @param targetClass        the targetClass to be added
     * @throws ActionTypeNotSet if the action type has not been set
     */
    public void setTargetClass(String actionType, String targetClass)
    throws ActionTypeNotSet;

    /**
     * Sets the Target class to an intersect of two others  (replacing anything existing)
     * @param actionType, firstClass,  secondClass
     * @throws ActionTypeNotSet if the action type has not been set
     * @throws ValueNotSet if a required value has not been set
     */

    public void setTargetClassIntersection (String actionType, String firstClass, String secondClass) throws ActionTypeNotSet, ValueNotSet;

    /**
     * Sets the Target class to a difference of two others  (replacing anything existing)
     * @param actionType, firstClass,  secondClass
     * @throws ActionTypeNotSet if the action type has not been set
     * @throws ValueNotSet if a required value has not been set
     * @throws PolicyNameNotSet if Policy name not set, but the current one needed
     */

    public void setTargetClassDifference (String actionType, String firstClass, String secondClass) throws ActionTypeNotSet, ValueNotSet, PolicyNameNotSet;



    /**
     * Removes the targetClass for a policy.
     *
     * @param actionType        the class name corresponding to a basic action type (family)
     * @throws ValueNotSet if the present target class for a policy is not set
     */
    public void removeTargetClass(String actionType)
    throws ValueNotSet;


    /**
     * Gets the base target class corresponding to a policy.
     *
     * @param actionType        the action type for which the target class is being asked for when
     *                          there is more than one target class
     * @return        the base target class for the specified action; if a null action is
     *                given return the base target class for the first action found in the policy
     * @throws ValueNotSet if the current the base target class for a policy is not set
     * @throws RangeIsBasedOnInstances if the base target range is based on an instance
     */
    public String getBaseTargetClass(String actionType)
    throws ValueNotSet, RangeIsBasedOnInstances;


    /**
     * Per-action counterpart of getCurrentActorClass. Like it, this declares only ValueNotSet and
     * not RangeIsBasedOnInstances, unlike getBaseTargetClass.
     */
    public String getCurrentTargetClass(String actionType)
    throws ValueNotSet;


    /**
     * Sets the targetInstance.(for single target policy)
     *
     * @param actionType        the action type for which the target instance is being added when
     *                          there is more than one target class
     * @param targetInstance        the targetInstance to be added
     * @throws ActionTypeNotSet if the action type has not been set
     * @throws RangeIsBasedOnAClass if the base target range is defined using a class, not instances
     */
    public void addTargetInstance(String actionType, String targetInstance)
    throws RangeIsBasedOnAClass, ActionTypeNotSet;


    /**
     * Removes the targetInstance.
     *
     * @param actionType        the action type for which the target instance is being removed when
     *                          there is more than one target class
     * @param targetInstance        the target instance to be removed
     * @throws RangeIsBasedOnAClass if the base target range is defined using a class, not instances
     * @throws InstanceNotInThisRange if the indicated instance has not been specified for the base
     *                                target range
     */
    public void removeTargetInstance(String actionType, String targetInstance)
    throws RangeIsBasedOnAClass, InstanceNotInThisRange;

    /**
     * Utility Method to provide simplified naming entry in target (for multiple taregtss)
     * currently assumes a single action
     * @param otherPolicy        the policy to be copied from
     * @param actionType        the action type for which the target instance is being copied when
     *                          there is more than one target class (currently assumed single in format)
     */

   public void copyTargetFromOtherPolicy(KAoSPolicyBuilder otherPolicy, String actionType);


    /**
     * Gets the target instance corresponding to the current policy for the given action.
     *
     * @param actionType        the action type for which the target instance is being asked for when
     *                          there is more than one target class
     * @return        the target instance for the specified action; if a null action is given, return
     *                the first target instance found in the policy
     * @throws ValueNotSet if no target instance have been set
     */
    public String [] getTargetInstance(String actionType)
    throws ValueNotSet;

    /**
     * Makes the target range as compliment of the passed target class.
     *
   * @param actionType        the action type
     * @param targetClass        the name of the target class to be compliemented
     * @throws AlreadyComplement if target class of this blocked policy already complement
     */

   public void makeTargetComplement(String actionType, String targetClass)
   throws AlreadyComplement;

   /**
     * Returns true if the target range is a compliment (in case already a blocked policy)
     *
     * @param actionType        the action type
     * @return        the target is a compliment of another class
     * @throws AlreadyComplement if target class of not blocked policy is already complement
     */
   public boolean isTargetComplement(String actionType)
   throws AlreadyComplement;



    /**
     * Returns a raw Vector. The signature does not fix the element type, so callers must cast each
     * element.
     */
    public Vector getTargetRoleNames();


    
    // PRIORITY METHODS


    /**
     * Sets the priority level for a policy
     *
     * @param priority        the priority level to be set
     * @throws PriorityNotValid if the given priority level is not valid
     * @throws PolicyNameNotSet if Policy name not set, but the current one needed
     */
    public void setPriority(int priority)
    throws PriorityNotValid,PolicyNameNotSet;


    /**
     * Gets the priority level for a policy
     *
     * @return        the priority level for a policy
     * @throws ValueNotSet if the priority has not been set
     */
    public int getPriority()
    throws ValueNotSet;



    // SITE OF ENFORCEMENT INFORMATION

    public void setHasSiteOfEnforcement(String siteOfEnforcement)
    throws PolicyNameNotSet,SiteOfEnforcementTypeNotExists;


    /**
     * Reads back what setHasSiteOfEnforcement stored. That setter rejects unknown site types with
     * SiteOfEnforcementTypeNotExists and requires the policy name.
     */
    public String getHasSiteOfEnforcement() throws ValueNotSet;

    /**
     * Debug output of the current policy. It declares no exception, so display problems are not
     * reported to the caller.
     */
    public void showPolicy();

    /**
     * Loads builder state from an existing model instead of building from scratch. No checked
     * exception is declared, so a model that does not describe a policy is not reported through
     * the signature.
     */
    public void readFromModel(SerializableOntModelImpl model);
}
