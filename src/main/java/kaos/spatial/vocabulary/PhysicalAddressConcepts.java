/*
 * Supplies the identifiers of a physical-address vocabulary as public string constants. Each one
 * is a local name appended to one private namespace string and passed through
 * OntologyLanguageTagSelector.selectLanguageForTag. The constants are computed once, when the
 * class is first initialized. Every other no-argument method of the same name simply returns its
 * constant, so callers can use the field or the method interchangeably. Only the namespace
 * accessor runs the selector again on each call.
 */
package kaos.spatial.vocabulary;

import kaos.ontology.util.OntologyLanguageTagSelector;

public final class PhysicalAddressConcepts {
    /**
     * This is a compile-time constant, so each PhysicalAddressOwlURL + "Name" concatenation below
     * is folded into a single literal by the compiler and is complete regardless of field order.
     * The public method of the same name is legal because Java keeps field and method names in
     * separate namespaces.
     */
    private static final String PhysicalAddressOwlURL = "http://ontology.ihmc.us/Spatial/PhysicalAddress.owl#";

    /**
     * Unlike the term accessors, this calls the selector on every invocation instead of returning
     * a stored field, so its result is whatever the selector gives at call time.
     */
    public static String PhysicalAddressOwlURL(){return OntologyLanguageTagSelector.selectLanguageForTag(PhysicalAddressOwlURL);}
    /**
     * Each initializer runs once, in textual order, during static initialization. An exception
     * from the selector aborts that initialization, and later uses of the class then fail with
     * NoClassDefFoundError.
     */
    public static final String Orientation = OntologyLanguageTagSelector.selectLanguageForTag(PhysicalAddressOwlURL + "Orientation");
    public static final String CoordinateSystem = OntologyLanguageTagSelector.selectLanguageForTag(PhysicalAddressOwlURL + "CoordinateSystem");
    public static final String PhysicalAddress = OntologyLanguageTagSelector.selectLanguageForTag(PhysicalAddressOwlURL + "PhysicalAddress");
    public static final String XYZCoordinateAddress = OntologyLanguageTagSelector.selectLanguageForTag(PhysicalAddressOwlURL + "XYZCoordinateAddress");
    public static final String PostalAddress = OntologyLanguageTagSelector.selectLanguageForTag(PhysicalAddressOwlURL + "PostalAddress");
    public static final String XYZCoordinateSystem = OntologyLanguageTagSelector.selectLanguageForTag(PhysicalAddressOwlURL + "XYZCoordinateSystem");
    public static final String GeoAddress = OntologyLanguageTagSelector.selectLanguageForTag(PhysicalAddressOwlURL + "GeoAddress");

    /**
     * These accessors return the values stored at class initialization without calling the
     * selector again, so Orientation() and the Orientation field always give the same reference.
     */
    public static String Orientation(){return Orientation;}
    public static String CoordinateSystem(){return CoordinateSystem;}
    public static String PhysicalAddress(){return PhysicalAddress;}
    public static String XYZCoordinateAddress(){return XYZCoordinateAddress;}
    public static String PostalAddress(){return PostalAddress;}
    public static String XYZCoordinateSystem(){return XYZCoordinateSystem;}
    public static String GeoAddress(){return GeoAddress;}

    /**
     * A second group of terms, built the same way as the group above. The local name is written
     * out separately from the field name, so renaming a field alone does not change the string it
     * holds.
     */
    public static final String ZRadius = OntologyLanguageTagSelector.selectLanguageForTag(PhysicalAddressOwlURL + "ZRadius");
    public static final String ZipCode = OntologyLanguageTagSelector.selectLanguageForTag(PhysicalAddressOwlURL + "ZipCode");
    public static final String hasCenter = OntologyLanguageTagSelector.selectLanguageForTag(PhysicalAddressOwlURL + "hasCenter");
    public static final String Latitude = OntologyLanguageTagSelector.selectLanguageForTag(PhysicalAddressOwlURL + "Latitude");
    public static final String ZCoordinate = OntologyLanguageTagSelector.selectLanguageForTag(PhysicalAddressOwlURL + "ZCoordinate");
    public static final String Altitude = OntologyLanguageTagSelector.selectLanguageForTag(PhysicalAddressOwlURL + "Altitude");
    public static final String hasOrientation = OntologyLanguageTagSelector.selectLanguageForTag(PhysicalAddressOwlURL + "hasOrientation");
    public static final String Longitude = OntologyLanguageTagSelector.selectLanguageForTag(PhysicalAddressOwlURL + "Longitude");
    public static final String YCoordinate = OntologyLanguageTagSelector.selectLanguageForTag(PhysicalAddressOwlURL + "YCoordinate");
    public static final String State = OntologyLanguageTagSelector.selectLanguageForTag(PhysicalAddressOwlURL + "State");
    public static final String hasLocation = OntologyLanguageTagSelector.selectLanguageForTag(PhysicalAddressOwlURL + "hasLocation");
    public static final String YRadius = OntologyLanguageTagSelector.selectLanguageForTag(PhysicalAddressOwlURL + "YRadius");
    public static final String Street = OntologyLanguageTagSelector.selectLanguageForTag(PhysicalAddressOwlURL + "Street");
    public static final String hasCoordinateSystem = OntologyLanguageTagSelector.selectLanguageForTag(PhysicalAddressOwlURL + "hasCoordinateSystem");
    public static final String City = OntologyLanguageTagSelector.selectLanguageForTag(PhysicalAddressOwlURL + "City");
    public static final String Country = OntologyLanguageTagSelector.selectLanguageForTag(PhysicalAddressOwlURL + "Country");
    public static final String XRadius = OntologyLanguageTagSelector.selectLanguageForTag(PhysicalAddressOwlURL + "XRadius");
    public static final String County = OntologyLanguageTagSelector.selectLanguageForTag(PhysicalAddressOwlURL + "County");
    public static final String XCoordinate = OntologyLanguageTagSelector.selectLanguageForTag(PhysicalAddressOwlURL + "XCoordinate");

    /**
     * Same pattern as the first accessor group: each method returns its field unchanged, so a
     * field and its accessor can never disagree.
     */
    public static String ZRadius(){return ZRadius;}
    public static String ZipCode(){return ZipCode;}
    public static String hasCenter(){return hasCenter;}
    public static String Latitude(){return Latitude;}
    public static String ZCoordinate(){return ZCoordinate;}
    public static String Altitude(){return Altitude;}
    public static String hasOrientation(){return hasOrientation;}
    public static String Longitude(){return Longitude;}
    public static String YCoordinate(){return YCoordinate;}
    public static String State(){return State;}
    public static String hasLocation(){return hasLocation;}
    public static String YRadius(){return YRadius;}
    public static String Street(){return Street;}
    public static String hasCoordinateSystem(){return hasCoordinateSystem;}
    public static String City(){return City;}
    public static String Country(){return Country;}
    public static String XRadius(){return XRadius;}
    public static String County(){return County;}
    public static String XCoordinate(){return XCoordinate;}
}
