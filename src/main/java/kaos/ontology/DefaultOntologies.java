package kaos.ontology;

/**
 * The ontologies KAoS knows by address. The generic KAoS ontology is loaded by every ontology
 * repository (it imports the KAoS core ontologies); the list is offered to users who load an
 * ontology. The addresses resolve to the OWL files shipped on the class path through the Jena
 * location mapping (location-mapping.n3), so they load without the network.
 */
public class DefaultOntologies
{
    /**
     * Base of every address except the last one, which is on another host.
     */
    private static final String IHMC = "http://ontology.ihmc.us/";

    /**
     * The ontology addresses a user may pick from.
     */
    public static String[] myDefaultOntologies = {
        IHMC + "KAoS.owl",
        IHMC + "Action.owl",
        IHMC + "Actor.owl",
        IHMC + "Policy.owl",
        IHMC + "Group.owl",
        IHMC + "Place.owl",
        IHMC + "Entity.owl",
        IHMC + "Attribute.owl",
        IHMC + "Condition.owl",
        IHMC + "Situation.owl",
        IHMC + "ActionHistory.owl",
        IHMC + "ActionStatus.owl",
        IHMC + "PolicyAction.owl",
        IHMC + "DomainManagementAction.owl",
        IHMC + "Computing/ComputingAction.owl",
        IHMC + "Computing/ComputingEntity.owl",
        IHMC + "Computing/ComputingPlaces.owl",
        IHMC + "Spatial/SpatialOntology.owl",
        IHMC + "Spatial/PhysicalAddress.owl",
        IHMC + "Spatial/PhysicalPlace.owl",
        IHMC + "Spatial/SpatialRelations.owl",
        IHMC + "Spatial/SpatialAction.owl",
        IHMC + "Notification/NotificationAction.owl",
        IHMC + "Notification/NotificationEntity.owl",
        IHMC + "Notification/NotifiableHuman.owl",
        IHMC + "Notification/Names/EntityInstances.owl",
        IHMC + "Usecase/LegacySystem/LegacySystemAction.owl",
        IHMC + "Usecase/LegacySystem/LegacySystemActor.owl",
        IHMC + "Robots/RobotAction.owl",
        IHMC + "Usecase/Demo/DemoApplication.owl",
        "http://www.isi.edu/~pan/damltime/time-entry.owl"
    };

    /**
     * Returns the address of the generic KAoS ontology.
     */
    public static String genericKAoSOntology()
    {
        // Index 0 must stay the KAoS ontology. Reordering the array changes what every repository
        // loads as the generic ontology.
        return myDefaultOntologies[0];
    }
}
