package kaos.policy.enforcement.obligation;

import java.net.URISyntaxException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.OntPropertyDescriptionImpl;
import kaos.core.csi.policy.ViolatedObligationDescriptionImpl;
import kaos.core.util.Logger;
import kaos.ontology.roleValueMap.KAoSRoleValueMap;
import kaos.ontology.roleValueMap.KAoSRoleValueMapContainer;
import kaos.ontology.vocabulary.ActionStatusConcepts;
import kaos.ontology.vocabulary.PolicyConcepts;
import kaos.policy.information.BasicActionDescription;
import kaos.policy.information.KAoSProperty;
import kaos.policy.information.PolicyInformation;

/**
 *<p>Provides the service of filling in the instantiations of the role
 * of the controlled action of an obligation. In order to do this, it
 * relies on the linear order among placeholder binding variables
 * and the target roles of the controlled action and/or a method of querying
 * the ontology about properties of the controlled action.</p>
 *
 *<p>The implementation of this service must pick up the values of
 * placeholder binding variables from the ActionInstanceDescription
 * associated with the triggering action. It then must look up these values in
 * the role-value maps associated with the obligation policy to find which
 * of the controlled action roles they bind to.</p>
 *
 *<p>If the triggering action names a property populator key, instantiation
 * of the properties is delegated to the populator registered under that key
 * in the PropertyPopulatorFactory.</p>
 */

public final class ControlActionInstantiatorImpl implements ControlActionInstantiator {
    /**
     * Actor name used when the control action lists no obliged actors; it also becomes the actor
     * of the violation description.
     */
    public static final String INSTANCE_NOT_PRESENT = "Actor_instance_not_present";

    /**
     * Takes as parameter a BasicActionDescription corresponding to an
     * obligation policy and an ActionInstanceDescription corresponding
     * to the triggering action of the policy and returns an
     * ActionInstanceDescription corresponding to the controlled action.
     * If the obligation is not fulfilled, a ViolatedObligationDescription
     * describing the violation is returned.
     * For detailed spec's of this method, see explanation from the top
     * of this file.
     */
    public ActionInstanceDescription instantiate(BasicActionDescription controlBasicAD,
                                                 ActionInstanceDescription triggerAID) {
        printDebugString(".instantiate: received\n      *** controlBasicAD: \n     "
                         + controlBasicAD + "\n     *** triggerAID: \n       " + triggerAID,
                         4);
        return instantiateObligation(controlBasicAD, triggerAID, null);
    }

    public ActionInstanceDescription instantiate(PolicyInformation controlPolicy,
                                                 ActionInstanceDescription triggerAID) {
        BasicActionDescription controlBasicAD = controlPolicy.getControlsAction();
        printDebugString(".instantiate: received\n      *** policy info: \n     " + controlPolicy
                         + "\n     *** triggerAID: \n       " + triggerAID,
                         4);

        return instantiateObligation(controlBasicAD, triggerAID, controlPolicy);
    }

    /**
     * Shared by both instantiate variants. controlPolicy may be null, and then role-value maps are
     * skipped. Returns null on a URI error, on a missing populator, or when a populator yields no
     * properties.
     */
    private ActionInstanceDescription instantiateObligation(BasicActionDescription controlBasicAD,
                                                            ActionInstanceDescription triggerAID,
                                                            PolicyInformation controlPolicy) {
        ActionInstanceDescription returnedAID;
        String actionName = controlBasicAD.getBaseActionClassName();

        // populate actor of the controlled action
        Set actors = controlBasicAD.getAllActorInstances();
        Object actorObj = triggerAID.getActor();

        try {
            // A null or empty actor set produces a violation description with an
            // ObligedActorNotFound property instead of a control action.
            if (actors == null || actors.isEmpty()) {
                // no obliged actor: the obligation is reported as violated
                actorObj = INSTANCE_NOT_PRESENT;
                returnedAID =
                    new ViolatedObligationDescriptionImpl(null, actionName, INSTANCE_NOT_PRESENT);
                OntPropertyDescription unfulfilledObligationProp = OntPropertyDescriptionImpl.createObligationViolationProperty(ActionStatusConcepts.ObligedActorNotFound);
                returnedAID.addProperty(unfulfilledObligationProp);
            } else {
                // The trigger's actor is kept if it is obliged. Otherwise the first element in the
                // Set's iteration order is used, and for an unordered set that choice is
                // arbitrary.
                if (!actors.contains(actorObj)) {
                    // the trigger's actor is not an obliged one; take the first obliged actor
                    actorObj = actors.iterator().next();
                }
                returnedAID = new ActionInstanceDescriptionImpl(null, actionName, actorObj.toString());
            }
        } catch (URISyntaxException e1) {
            e1.printStackTrace();
            return null;
        }

        Vector controlPropertiesNames = controlBasicAD.getTargetRoleNames();
        printDebugString(".instantiate: controlPropertiesNames from controlBasicAD \n     "
                         + controlPropertiesNames,
                         4);

        // Get the propertyPopulator Key
        String populatorKey = triggerAID.getPropertyPopulatorKey();

        // looks for the actual values of the obligation properties.
        if (controlPropertiesNames != null && !controlPropertiesNames.isEmpty()) {
            // A populator key takes precedence over role-value maps and over the control action's
            // declared targets.
            if (populatorKey != null) {
                PropertySpecializedPopulator propertyPopulator =
                    PropertyPopulatorFactory.getInstance(populatorKey);
                if (propertyPopulator == null) {
                    printDebugString(".instantiate: cannot retrieve PropertySpecializedPopulator for: " + populatorKey
                            + " Unable to determine obligations!\n", 2);
                    return null;
                }
                printDebugString(".instantiate: will use mapping: " + populatorKey
                        + " and its property populator to populate properties.", 4);
                Set properties = propertyPopulator.populateProperties(controlBasicAD, triggerAID);

                // An empty result makes the whole instantiation return null, not just a
                // description without properties.
                if (properties == null || properties.isEmpty()) {
                    return null;
                }

                printDebugString(".instantiate: received properties: " + properties, 4);
                Iterator propsIt = properties.iterator();

                while (propsIt.hasNext()) {
                    KAoSProperty prop = (KAoSProperty) propsIt.next();

                    // Null entries in the populator's set are skipped.
                    if (prop != null) {
                        String propertyName = prop.getPropertyName();
                        Set propInstances = prop.getAllInstances();
                        returnedAID.addProperty(getNewAIDProperty(propertyName, propInstances));
                    }
                }
            } else {
                Enumeration e = controlPropertiesNames.elements();

                while (e.hasMoreElements()) {
                    String controlPropertyName = (String) e.nextElement();
                    printDebugString(".instantiate: getting instances for property: "
                                     + controlPropertyName,
                                     4);

                    Set instances = null;

                    // Lookup order: role-value maps (only when a policy was given), then the
                    // control action's declared instances, then the trigger's property of the same
                    // name.
                    if (controlPolicy != null) {
                        instances =
                            getInstancesBasedOnRVM(controlPropertyName, controlPolicy, triggerAID);
                    }

                    if (instances == null || instances.isEmpty()) {
                        instances = controlBasicAD.getInstancesForTarget(controlPropertyName);

                        // Only null triggers this fallback; an empty set from
                        // getInstancesForTarget is kept as it is.
                        if (instances == null) {
                            // fall back to the values of the triggering action's property
                            instances = triggerAID.getProperty(controlPropertyName).getValues();
                        }
                    }
 
                   if (instances != null) {
                        printDebugString(".instantiate: got instances:  \n     " + instances,
                                         4);
                        returnedAID.addProperty(getNewAIDProperty(controlPropertyName, instances));
                    }
                }
            }
        } else {
			// With no target roles, properties come only from a populator. Without a key, the
			// description holding just the actor is returned.
			if (populatorKey != null)

			{
							
            PropertySpecializedPopulator propertyPopulator = PropertyPopulatorFactory.getInstance(populatorKey);
			if (propertyPopulator != null)

			{
            printDebugString(".instantiate: will use mapping: " + populatorKey + " and its property populator to populate properties." ,4);
			
			Set properties = propertyPopulator.populateProperties( controlBasicAD,triggerAID);

                if (properties == null || properties.isEmpty())
				{
					return null;
				}

				printDebugString(".instantiate: received properties: " + properties ,4);
			
                Iterator propsIt= properties.iterator();
				while (propsIt.hasNext())
				{
					KAoSProperty prop = (KAoSProperty) propsIt.next();
					if (prop != null)
					{
						String propertyName = prop.getPropertyName();
						Set propInstances = prop.getAllInstances();
						returnedAID.addProperty(getNewAIDProperty(propertyName, propInstances));
					}
				}
				}
				else {
				 printDebugString(".instantiate: cannot retrieve PropertySpecializedPopulator for: " + populatorKey + " Unable to determine obligations!\n" ,2); return null;}
			}
			else
			{
				printDebugString(".instantiate: returning control AID: \n" + returnedAID ,4); return returnedAID;
			}
			
			}
						
        printDebugString(".instantiate: returning control AID: \n" + returnedAID, 4);
        return returnedAID;
    }

    private Set getInstancesBasedOnRVM(String controlPropertyName,
                                       PolicyInformation controlPolicy,
                                       ActionInstanceDescription triggerAID) {
        // Returning null here makes the caller fall back to the control action's declared
        // instances.
        KAoSRoleValueMapContainer rvmContainer = controlPolicy.getPolicyRVM();

        if (rvmContainer == null)
            return null;

        HashSet allTargetInstances = null;
        // The subpath [controls, propertyName] selects the maps that touch this role of the
        // controlled action.
        Vector subPath = new Vector();
        subPath.add(PolicyConcepts.controls());
        subPath.add(controlPropertyName);

        List maps = rvmContainer.findMapsForSubPath(subPath);

        if (maps != null) {
            allTargetInstances = new HashSet();

            Iterator mapsIT = maps.iterator();

            while (mapsIT.hasNext()) {
                KAoSRoleValueMap krvMap = (KAoSRoleValueMap) mapsIT.next();

                String subPathString = subPath.toString();
                List resultPath = null;

                // Whichever side of the map starts with the subpath, the other side supplies the
                // binding, and its last element names the trigger property to read.
                if (krvMap.getFirstPath().toString().startsWith(subPathString)) {
                    resultPath = krvMap.getSecondPath();
                } else if (krvMap.getSecondPath().toString().startsWith(subPathString)) {
                    resultPath = krvMap.getFirstPath();
                }

                if (resultPath != null && resultPath.size() > 0) {
                    String value = (String) resultPath.get(resultPath.size() - 1);

                    // only equality and containment maps are used
                    if (krvMap.getMapType().equals(KAoSRoleValueMap.EQUALITY_MAP)
                        || krvMap.getMapType().equals(KAoSRoleValueMap.CONTAINMENT_FROM_LEFT_TO_RIGHT_MAP)
                        || krvMap.getMapType().equals(KAoSRoleValueMap.CONTAINMENT_FROM_RIGHT_TO_LEFT_MAP)) {
                        // A trigger property contributes only if it is present under that name.
                        if (triggerAID.getProperty(value) != null) {
                            Set triggerSInstances = triggerAID.getProperty(value).getValues();
                            if (triggerSInstances != null) {
                                allTargetInstances.addAll(triggerSInstances);
                            }
                        }
                    }
                }
            }
        }

        // Null when the container finds no map list; otherwise a set that may be empty.
        return allTargetInstances;
    }

    /**
     * Returns null for null instances. Each instance is cast to String, so the set must hold only
     * strings.
     */
    private OntPropertyDescription getNewAIDProperty(String propertyName, Set instances) {
        OntPropertyDescriptionImpl newProperty = null;

        if (instances != null) {
            try {
                newProperty = new OntPropertyDescriptionImpl(propertyName);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }

            printDebugString(".getTargetInstDescriptions: got instances:  \n     " + instances,
                             4);

            Iterator it = instances.iterator();
            
            while (it.hasNext()) {
                newProperty.addValue(((String)it.next()));

                printDebugString(".getTargetInstDescriptions: adding OntPropertyDescriptionImpl \n     "
                                 + newProperty,
                                 4);
            }
        }

        return newProperty;
    }


    protected void printDebugString(String msg, int loggerDisplayLevel) {
        _logger.logMessage("**** " + getClass().getName() + msg, loggerDisplayLevel);
    }


    private Logger _logger = Logger.getLogger(this);
}
