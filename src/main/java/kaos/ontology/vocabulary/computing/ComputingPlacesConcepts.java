/*
 * Defines string identifiers for the computing-places ontology terms. Each is built from the
 * namespace plus a local name, run once through OntologyLanguageTagSelector.selectLanguageForTag
 * at class initialization, and returned unchanged by its accessor. Only the namespace accessor
 * reapplies the selector on every call.
 */
package kaos.ontology.vocabulary.computing;

public final  class ComputingPlacesConcepts {

private static final String ComputingPlacesOwlURL = "http://ontology.ihmc.us/Computing/ComputingPlaces.owl#";

/**
 * Recomputed per call, whereas each concept field below keeps the selector result from class
 * initialization.
 */
public static String ComputingPlacesOwlURL() {
 return kaos.ontology.util.OntologyLanguageTagSelector.selectLanguageForTag(ComputingPlacesOwlURL);
}




public static final String Container = kaos.ontology.util.OntologyLanguageTagSelector.selectLanguageForTag(ComputingPlacesOwlURL + "Container");

public static String Container() {
 return Container;
}



public static final String ComputationalPlace = kaos.ontology.util.OntologyLanguageTagSelector.selectLanguageForTag(ComputingPlacesOwlURL + "ComputationalPlace");

public static String ComputationalPlace() {
 return ComputationalPlace;
}



public static final String SystemEnvironment = kaos.ontology.util.OntologyLanguageTagSelector.selectLanguageForTag(ComputingPlacesOwlURL + "SystemEnvironment");

public static String SystemEnvironment() {
 return SystemEnvironment;
}



public static final String VirtualMachine = kaos.ontology.util.OntologyLanguageTagSelector.selectLanguageForTag(ComputingPlacesOwlURL + "VirtualMachine");

public static String VirtualMachine() {
 return VirtualMachine;
}



/**
 * Last term. Its accessor returns the stored field, so repeated calls give the identical string.
 */
public static final String Host = kaos.ontology.util.OntologyLanguageTagSelector.selectLanguageForTag(ComputingPlacesOwlURL + "Host");

public static String Host() {
 return Host;
}



}
