package kaos.core.csi.policy;

import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.agent.service.ServiceFailure;

import kaos.core.csi.ActionInstanceDescription;

/**
 * 
 * Interface PolicyAdvice
 *
 */
public interface PolicyAdvice
{
    /** 
     * Returns a list of the PolicyMsgs that apply to a given action type.
     * @param actionType, string containing the IRI of the action type to consider
     * @param pObserver observer to notify if any policies change
     * @return List of PolicyMsg objects
     */
    List getPoliciesForActionType(String actionType, PolicyDecisionObserver pObserver) throws ServiceFailure; 
    
    /**
     * Retrieves allowable values for the given properties of the described action
     * @param propertyNames IRIs of properties for which to obtain values
     * @param actionDesc describes the action for which to get allowable values
     * @param tight whether to constrain the values by the properties of actionDesc
     * @param pObserver observer to notify if any policies change
     * @return allowable values for properties
     */
    public Vector getAllowableValuesForActionProperties (Vector propertyNames, ActionInstanceDescription actionDesc, boolean tight, PolicyDecisionObserver pObserver) throws ServiceFailure;
    
    /**
     *  Retrieves the most allowable permitted values for properties of a given action type given a particular actor and existing properties
     * @param origActionDesc This ActionInstanceDescription is merged into the origActionDesc (should really only be used when origActionDesc is seen as abstract action type) to result in the most permissible allowing collection, or allowable values. May be an abstract action and "=" properties are done last, un-abstracting origActionDesc properties along the way.
     * @return allowable properties for Action
     */
    public Vector getAllowableValuesForActionProperties (ActionInstanceDescription origActionDesc, PolicyDecisionObserver pObserver) throws ServiceFailure;

    /**
     * Obtain the allowable values for a given action property, with additional context provided by the rest of the action description
     * @param origPropertyName
     * @param origActionDesc These properties are constraints on the allowable values for origPropertyName. For example, for non-abstract allowing actions, they may restrict the values using "=" and properties having "includes" objects are to
     * be disregarded. Non-abstract, forbidding actions will have unique sets of values for each property, that are not intentionally used. Abstract actions are, of course, also possible.
     * @param allTargetValues these are the allowable values for the property of interest.  An allowing policy provides a (potentially abstract) property value in origPropertyName values(s), and if allTargetValues is not null, then that allowable value is
     * only returned if it also happens to be in allTargetValues.
     * @param tight
     * @return set of allowable values for property
     */
    Set getAllowableValuesForActionProperty(String origPropertyName, ActionInstanceDescription origActionDesc, Set allTargetValues, boolean tight, PolicyDecisionObserver pObserver) throws ServiceFailure;
    
    /**
     * Returns the values of the given property that are forbidden for the described action
     * @param origPropertyName IRI of property for which to return the forbidden values
     * @param origActionDesc Some properties of this ActionInstanceDescription may restrict the set of forbidden values returned.  For example, if the actor of this action is not relevant to the policy
     * @return Vector of Values of the property that are forbidden
     */
    Vector getForbiddenValuesForActionProperty(String origPropertyName, ActionInstanceDescription origActionDesc, PolicyDecisionObserver pObserver) throws ServiceFailure;

}
