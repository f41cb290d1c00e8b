/*
 * Exposes the class and property identifiers of the computing-entity ontology as string constants.
 * Each is formed by appending a local name to the namespace and passing the result once through
 * OntologyLanguageTagSelector.selectLanguageForTag during class initialization. A same-named
 * static accessor then returns the stored value, and only the namespace accessor re-applies the
 * selector on each call.
 */
package kaos.ontology.vocabulary.computing;

public final  class ComputingEntityConcepts {

/**
 * A compile-time constant, so every static initializer below can use it regardless of declaration
 * order.
 */
private static final String ComputingEntityOwlURL = "http://ontology.ihmc.us/Computing/ComputingEntity.owl#";

/**
 * Calls the selector on every invocation instead of returning a stored result, unlike the concept
 * accessors.
 */
public static String ComputingEntityOwlURL() {
 return kaos.ontology.util.OntologyLanguageTagSelector.selectLanguageForTag(ComputingEntityOwlURL);
}




/**
 * For example, the namespace ending in '#' joined with QuantityLimitedEntity gives the string that
 * is handed to the selector. Whatever the selector returns is stored once here.
 */
public static final String QuantityLimitedEntity = kaos.ontology.util.OntologyLanguageTagSelector.selectLanguageForTag(ComputingEntityOwlURL + "QuantityLimitedEntity");

public static String QuantityLimitedEntity() {
 return QuantityLimitedEntity;
}



public static final String Connection = kaos.ontology.util.OntologyLanguageTagSelector.selectLanguageForTag(ComputingEntityOwlURL + "Connection");

public static String Connection() {
 return Connection;
}



public static final String Socket = kaos.ontology.util.OntologyLanguageTagSelector.selectLanguageForTag(ComputingEntityOwlURL + "Socket");

public static String Socket() {
 return Socket;
}



/**
 * Distinct from CPuEntity below. String comparison is case-sensitive, so the two constants never
 * compare equal with equals, and callers must pick the one they mean.
 */
public static final String CPUEntity = kaos.ontology.util.OntologyLanguageTagSelector.selectLanguageForTag(ComputingEntityOwlURL + "CPUEntity");

public static String CPUEntity() {
 return CPUEntity;
}



public static final String NetworkEntity = kaos.ontology.util.OntologyLanguageTagSelector.selectLanguageForTag(ComputingEntityOwlURL + "NetworkEntity");

public static String NetworkEntity() {
 return NetworkEntity;
}



public static final String Computer = kaos.ontology.util.OntologyLanguageTagSelector.selectLanguageForTag(ComputingEntityOwlURL + "Computer");

public static String Computer() {
 return Computer;
}



public static final String DiskEntity = kaos.ontology.util.OntologyLanguageTagSelector.selectLanguageForTag(ComputingEntityOwlURL + "DiskEntity");

public static String DiskEntity() {
 return DiskEntity;
}



public static final String DurationLimitedEntity = kaos.ontology.util.OntologyLanguageTagSelector.selectLanguageForTag(ComputingEntityOwlURL + "DurationLimitedEntity");

public static String DurationLimitedEntity() {
 return DurationLimitedEntity;
}



public static final String MemoryEntity = kaos.ontology.util.OntologyLanguageTagSelector.selectLanguageForTag(ComputingEntityOwlURL + "MemoryEntity");

public static String MemoryEntity() {
 return MemoryEntity;
}



public static final String RateLimitedEntity = kaos.ontology.util.OntologyLanguageTagSelector.selectLanguageForTag(ComputingEntityOwlURL + "RateLimitedEntity");

public static String RateLimitedEntity() {
 return RateLimitedEntity;
}



public static final String File = kaos.ontology.util.OntologyLanguageTagSelector.selectLanguageForTag(ComputingEntityOwlURL + "File");

public static String File() {
 return File;
}



public static final String SizeLimitedEntity = kaos.ontology.util.OntologyLanguageTagSelector.selectLanguageForTag(ComputingEntityOwlURL + "SizeLimitedEntity");

public static String SizeLimitedEntity() {
 return SizeLimitedEntity;
}



public static final String CPuEntity = kaos.ontology.util.OntologyLanguageTagSelector.selectLanguageForTag(ComputingEntityOwlURL + "CPuEntity");

public static String CPuEntity() {
 return CPuEntity;
}



/**
 * Property identifiers begin here, built with the same namespace and selector as the entity
 * classes.
 */
public static final String hasMaxRate = kaos.ontology.util.OntologyLanguageTagSelector.selectLanguageForTag(ComputingEntityOwlURL + "hasMaxRate");

public static String hasMaxRate() {
 return hasMaxRate;
}



public static final String hasAddress = kaos.ontology.util.OntologyLanguageTagSelector.selectLanguageForTag(ComputingEntityOwlURL + "hasAddress");

public static String hasAddress() {
 return hasAddress;
}



public static final String hasMaxSize = kaos.ontology.util.OntologyLanguageTagSelector.selectLanguageForTag(ComputingEntityOwlURL + "hasMaxSize");

public static String hasMaxSize() {
 return hasMaxSize;
}



public static final String hasMaxDuration = kaos.ontology.util.OntologyLanguageTagSelector.selectLanguageForTag(ComputingEntityOwlURL + "hasMaxDuration");

public static String hasMaxDuration() {
 return hasMaxDuration;
}



public static final String hasPath = kaos.ontology.util.OntologyLanguageTagSelector.selectLanguageForTag(ComputingEntityOwlURL + "hasPath");

public static String hasPath() {
 return hasPath;
}



public static final String hasPort = kaos.ontology.util.OntologyLanguageTagSelector.selectLanguageForTag(ComputingEntityOwlURL + "hasPort");

public static String hasPort() {
 return hasPort;
}



/**
 * Final constant. Adding a term means another field built this way and a same-named accessor.
 */
public static final String hasMaxQuantity = kaos.ontology.util.OntologyLanguageTagSelector.selectLanguageForTag(ComputingEntityOwlURL + "hasMaxQuantity");

public static String hasMaxQuantity() {
 return hasMaxQuantity;
}



}
