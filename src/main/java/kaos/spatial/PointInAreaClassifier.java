package kaos.spatial;

import java.util.HashSet;
import java.util.Set;

import kaos.core.csi.CSIFactory;
import kaos.core.csi.OntInstanceDescription;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.extension.KAoSExtensionComponentImpl;
import kaos.core.csi.extension.classification.InstanceClassifier;
import kaos.core.csi.query.QueryStateImpl;
import kaos.ontology.management.UnknownConceptException;
import kaos.ontology.vocabulary.PlaceConcepts;
import kaos.policy.information.OntologyInterfaces;
import kaos.spatial.vocabulary.PhysicalAddressConcepts;
import kaos.spatial.vocabulary.PhysicalPlaceConcepts;
import kaos.spatial.vocabulary.SpatialRelationsConcepts;

/**
 * Instance classifier for Points (named for the Point concept in section Classifiers of the
 * policy boot file): a point, described with its XYZCoordinateAddress, belongs to an Area of the
 * ontology when it lies inside the rectangle of the area's corner points (hasCornerPoint,
 * hasOppositeCornerPoint, as PolicyManagementImpl.createArea makes them), by the
 * SpatialReasoner's inside test; the bounds belong to the area.
 */
public class PointInAreaClassifier extends KAoSExtensionComponentImpl implements InstanceClassifier
{

    public PointInAreaClassifier()
    {
        // Registers this classifier for the Point concept.
        super("PointInAreaClassifier", PhysicalPlaceConcepts.Point());
    }

    /**
     * @param className the area
     * @param instance the point
     * @param instDesc the point's OntInstanceDescription, with its address
     * @throws UnknownConceptException when the area has no corner points in the ontology
     */
    public boolean classify(String className, Object classDesc, String instance, Object instDesc)
    throws UnknownConceptException
    {
        // Other kinds of description are not classified; the answer is false, not an error.
        if (!(instDesc instanceof OntInstanceDescription))
        {
            return false;
        }
        OntPropertyDescription address = ((OntInstanceDescription) instDesc).getProperty(PlaceConcepts.hasAddress());
        // A point without an address cannot be placed, so it is in no area.
        if (address == null || address.getValues().isEmpty())
        {
            return false;
        }
        // Only the first address value is read.
        OntInstanceDescription point = (OntInstanceDescription)
            address.getValueDescForValue((String) address.getValues().iterator().next());
        // z is fixed at 0, so the inside test compares x and y only. The address must carry both
        // an X and a Y coordinate.
        Location3D pointLocation = new Location3D(instance,
            number(point.getProperty(PhysicalAddressConcepts.XCoordinate()).getValues()),
            number(point.getProperty(PhysicalAddressConcepts.YCoordinate()).getValues()), 0);
        Location3D corner;
        Location3D oppositeCorner;
        // Any failure reading either corner, including a missing value, becomes
        // UnknownConceptException.
        try
        {
            corner = cornerLocation(className, PhysicalPlaceConcepts.hasCornerPoint());
            oppositeCorner = cornerLocation(className, PhysicalPlaceConcepts.hasOppositeCornerPoint());
        }
        catch (Exception e)
        {
            throw new UnknownConceptException("No corner points found for " + className + ": " + e);
        }

        // A fresh reasoner for each call, so the same point and area IDs can be registered again
        // without AlreadyRegisteredException.
        SpatialReasoner reasoner = new SpatialReasoner();
        Set types = new HashSet();
        types.add(PhysicalPlaceConcepts.Point());
        try
        {
            reasoner.registerSpatialObject(instance, types, pointLocation, null, null);
            // The area is placed at its corner and given the box between both corners; the inside
            // test uses that box.
            reasoner.registerSpatialObject(className, types, corner, null, new Block3D(className, corner, oppositeCorner));
            return reasoner.testSpatialRelationBetween(SpatialRelationsConcepts.inside(), instance, className);
        }
        catch (Exception e)
        {
            throw new UnknownConceptException(e.toString());
        }
    }

    /**
     * Not needed: corners are read through CSIFactory's query state.
     */
    public void setOntologyInterfaces(OntologyInterfaces ontologyInterfaces)
    {
    }

    /** The location of the area's corner point held in the given property, read from the directory. */
    private Location3D cornerLocation(String area, String cornerProperty) throws Exception
    {
        QueryStateImpl query = (QueryStateImpl) CSIFactory.getQueryState();
        // Only the first value of each property is used, here and below.
        String cornerPoint = (String) query.getValuesForProperty(cornerProperty, area).iterator().next();
        String pointAddress = (String) query.getValuesForProperty(PlaceConcepts.hasAddress(), cornerPoint).iterator().next();
        return new Location3D(cornerPoint,
            number(query.getValuesForProperty(PhysicalAddressConcepts.XCoordinate(), pointAddress)),
            number(query.getValuesForProperty(PhysicalAddressConcepts.YCoordinate(), pointAddress)), 0);
    }

    /** The first value, a number possibly quoted or typed ("5.0"^^xsd:double). */
    private static double number(Set values)
    {
        // Example: "\"5.0\"^^xsd:double" gives 5.0, and "3" gives 3.0. An empty set or a
        // non-numeric value throws.
        String value = values.iterator().next().toString();
        if (value.indexOf("^^") >= 0)
        {
            value = value.substring(0, value.indexOf("^^"));
        }
        return Double.parseDouble(value.replace("\"", "").trim());
    }
}
