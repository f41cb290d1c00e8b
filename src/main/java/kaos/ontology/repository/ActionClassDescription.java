/*
 * Builds the list of TargetClassDescription objects for an action class and actor class, one for
 * each property the ontology applies to the action class. initiateTargets asks the
 * OntologyInterfaces context for properties and ranges. It then tests RDF statements through
 * testTrue to mark datatype and attribute properties. When the action class is a subclass of
 * Action, each target is also labelled a main, secondary or additional action property. Main
 * candidates are checked against each other in a second pass before being appended.
 */
package kaos.ontology.repository;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

import kaos.core.util.Logger;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.AttributeConcepts;
import kaos.ontology.vocabulary.OWLConcepts;
import kaos.policy.information.OntologyInterfaces;

public class ActionClassDescription  implements Serializable {
	private static final long serialVersionUID = -1618846656318110844L;
	private String actionClassName;
    private String actorClassName;
    private Vector targets; // Vector of TargetClassDescription objects

    /**
     * The given vector is stored by reference and no ontology queries are made.
     */
    public ActionClassDescription(String _actionClassName,
                                  String _actorClassName,
                                  Vector _targets) {
        actionClassName = _actionClassName;
        actorClassName = _actorClassName;
        targets = _targets;
    }


    /**
     * The names are assigned first because initiateTargets reads them, including in its failure
     * message.
     */
    public ActionClassDescription(String _actionClassName,
                                  String _actorClassName,
                                  OntologyInterfaces _myOntologyContext) {
        actionClassName = _actionClassName;
        actorClassName = _actorClassName;
        this.initiateTargets(_myOntologyContext);
    }


    /**
     * Each call starts a new Vector, so calling again rebuilds rather than appends. On any
     * exception the loop stops, the error is logged and printed, and targets keeps only what was
     * added before; candidates still held in originalMainProperties are then dropped.
     */
    public void initiateTargets(OntologyInterfaces _myOntologyContext) {

        targets = new Vector();

        // Main candidates wait here because whether each stays main depends on the other
        // candidates, which are only all known after the first loop.
        Vector originalMainProperties = new Vector();

        try {
            // go through the RDF to find properties that have this class as a domain

            Vector myProperties = _myOntologyContext.getPropertiesApplicableTo(actionClassName);

            Iterator myPropertiesIt = myProperties.iterator();

            String currentProperty;

            while (myPropertiesIt.hasNext()) {
                currentProperty = (String) myPropertiesIt.next();

                // find range of properties that apply to the action class

                String currentPropertyRange = _myOntologyContext.getRangeOnPropertyForClass(actionClassName,
                        currentProperty);

                TargetClassDescription currentTargetClassDescription = new TargetClassDescription(currentProperty,
                        currentPropertyRange);

                printDebugString(".initiateTargets: property - " + currentProperty + " has range " +
                        currentPropertyRange, 5);

                // Statements are passed as strings of predicate, subject and object; this flag and
                // the attribute flag below are independent, so a property can carry both.
                if (_myOntologyContext.testTrue("(http://www.w3.org/1999/02/22-rdf-syntax-ns#type " + currentProperty +
                        " " + OWLConcepts.DatatypeProperty() + ")")) {
                    // yes  - then this property is a DataType Property; make it so in the target object
                    currentTargetClassDescription.setDatatypeProperty();
                    printDebugString(".initiateTargets: property - " + currentProperty +
                            " is DataType, has range: " +
                            currentPropertyRange, 5);


                }
                // With short-circuit evaluation, equals runs only when the subClassOf test is
                // false; a null range then throws NullPointerException, which ends the loop
                // through the catch.
                if (_myOntologyContext.testTrue("(http://www.w3.org/2000/01/rdf-schema#subClassOf " + currentPropertyRange +
                        " " + AttributeConcepts.Attribute() + ")") ||
                        currentPropertyRange.equals(AttributeConcepts.Attribute())) {
                    // yes  - then this property is an attribute related property;
                    // make the corresponding target description so
                    currentTargetClassDescription.setAttributeRelatedProperty();
                    printDebugString(".initiateTargets: property - " + currentProperty +
                            " is Attribute, has range: " +
                            currentPropertyRange, 5);

                }

                // for a SubClass of Action, sort the properties by their relation
                // to hasObjectContext and hasDataContext

                if (_myOntologyContext.testTrue("(http://www.w3.org/2000/01/rdf-schema#subClassOf " + actionClassName +
                        " " + ActionConcepts.Action() + ")")) {


                    // The enclosing test depends only on actionClassName, so all properties of one
                    // class take this branch or none do; the two context properties themselves are
                    // always secondary.
                    if (currentProperty.equals(ActionConcepts.hasObjectContext()) ||
                            currentProperty.equals(ActionConcepts.hasDataContext())) {
                        printDebugString(".initiateTargets: property - " + currentProperty + " is secondary",5);
                        currentTargetClassDescription.setRelationToActionProperty("SecondaryActionProperty");
                        targets.add(currentTargetClassDescription);

                    } else if (_myOntologyContext.testTrue("(http://www.w3.org/2000/01/rdf-schema#subPropertyOf " + currentProperty
                            + " " + ActionConcepts.hasObjectContext() + ")") ||
                            _myOntologyContext.testTrue("(http://www.w3.org/2000/01/rdf-schema#subPropertyOf " + currentProperty
                                    + " " + ActionConcepts.hasDataContext() + ")")) {

                        printDebugString(".initiateTargets: property - " + currentProperty + " is subProperty of hasObjectContext or hasDataContext",5);
                        // A sub-property of either context is only a candidate here; the second
                        // pass may still relabel it secondary.
                        currentTargetClassDescription.setRelationToActionProperty("MainActionProperty");
                        originalMainProperties.add(currentTargetClassDescription);

                    } else {
                        printDebugString(".initiateTargets: property - " + currentProperty + " is not subProperty of hasObjectContext or hasDataContext",5);
                        currentTargetClassDescription.setRelationToActionProperty("AdditionalActionProperty");
                        targets.add(currentTargetClassDescription);

                    }
                } else {
                    // if it is not a SubClass of Action then treat it as normal and
                    // add it to the targets vector
                    targets.add(currentTargetClassDescription);
                }
            }

            // Now go through the MainProperties: a main property that has
            // another main property as its sub property becomes secondary

            Iterator originalMainPropertiesIT = originalMainProperties.iterator();

            // Each candidate is compared with every other, costing on the order of n squared
            // testTrue calls for n candidates; candidates with equal role names are not tested
            // against each other.
            while (originalMainPropertiesIT.hasNext()) {
                TargetClassDescription currentPropertyDesc =
                        (TargetClassDescription) originalMainPropertiesIT.next();
                currentProperty = currentPropertyDesc.getTargetRoleName();
                // second iteration to compare to the rest of the MainProperties

                Iterator originalMainPropertiesITbeta = originalMainProperties.iterator();
                while (originalMainPropertiesITbeta.hasNext()) {
                    TargetClassDescription currentPropertyDescBeta =
                            (TargetClassDescription) originalMainPropertiesITbeta.next();
                    String currentPropertyBeta = currentPropertyDescBeta.getTargetRoleName();

                    if (!currentPropertyBeta.equals(currentProperty) &&
                        // if they are different, then check if the beta is a sub property of the currentProperty

                            _myOntologyContext.testTrue("(http://www.w3.org/2000/01/rdf-schema#subPropertyOf " + currentPropertyBeta
                                    + " " + currentProperty + ")")) {
                        // One sub-property is enough to downgrade, so the break skips the rest.
                        // Example: if hasY is a subPropertyOf hasX and both are candidates, hasX
                        // becomes secondary while hasY stays main.
                        currentPropertyDesc.setRelationToActionProperty("SecondaryActionProperty");
                        break;
                    }

                }
                // Appended whether downgraded or not, so all candidates come after the other
                // targets, in the order they were found.
                targets.add(currentPropertyDesc);
            }

        } catch (Exception ex) {
            printDebugString(".initiateTargets constructor Failed; action class -  " + actionClassName +
                    " actor class - " + actorClassName + "\n", 1);
            ex.printStackTrace(System.err);
        }
    }


    public String getActionClassName() {
        return actionClassName;
    }


    public String getActorClassName() {
        return actorClassName;
    }

    /**
     * Returns the stored vector itself, so changes by the caller alter this object's targets.
     */
    public Vector getTargets() {
        return targets;
    }

    private void printDebugString(String msg, int loggerDisplayLevel) {
        _logger.logMessage("**** " + this.getClass().getName() + "\n                " + msg, loggerDisplayLevel);
    }

    /**
     * Static, so it is shared by all instances and is not part of the serialized state.
     */
    private static Logger _logger = Logger.getLogger(ActionClassDescription.class);

}
