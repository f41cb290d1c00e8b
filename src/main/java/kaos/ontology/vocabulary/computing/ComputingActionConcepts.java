/*
 * Publishes the class and property identifiers of the computing-action ontology as string
 * constants. Each identifier is the namespace string with a local name appended, passed once
 * through OntologyLanguageTagSelector.selectLanguageForTag while the class is initialized, and
 * then returned unchanged by a static accessor of the same name. The namespace accessor is the one
 * exception: it runs the selector again on every call. Nothing is reassigned after initialization,
 * so callers may read the fields or the accessors in any order.
 */
package kaos.ontology.vocabulary.computing;

/**
 * Holds only static members and is final, so callers use its fields and accessors directly rather
 * than through instances or subclasses.
 */
public final  class ComputingActionConcepts {

/**
 * A compile-time constant, so the static initializers below can concatenate it even though static
 * fields are set up in textual order. Being private, outside code reaches the namespace only
 * through the accessor, which applies the selector to it.
 */
private static final String ComputingActionOwlURL = "http://ontology.ihmc.us/Computing/ComputingAction.owl#";

/**
 * Unlike the per-concept accessors, this does not return a stored value: it calls the selector on
 * each invocation, so its result is whatever the selector returns at that moment.
 */
public static String ComputingActionOwlURL() {
 return kaos.ontology.util.OntologyLanguageTagSelector.selectLanguageForTag(ComputingActionOwlURL);
}




/**
 * Built as namespace plus local name, that is the namespace ending in '#' followed directly by
 * SendDataUnreliablyUnsequencedAction, and then passed through the selector. The result is fixed
 * for the life of the class.
 */
public static final String SendDataUnreliablyUnsequencedAction = kaos.ontology.util.OntologyLanguageTagSelector.selectLanguageForTag(ComputingActionOwlURL + "SendDataUnreliablyUnsequencedAction");

/**
 * Returns the stored field without re-running the selector. If the selector's answer changes after
 * class initialization, this value can differ from what ComputingActionOwlURL() returns.
 */
public static String SendDataUnreliablyUnsequencedAction() {
 return SendDataUnreliablyUnsequencedAction;
}



public static final String CloseConnectionAction = kaos.ontology.util.OntologyLanguageTagSelector.selectLanguageForTag(ComputingActionOwlURL + "CloseConnectionAction");

public static String CloseConnectionAction() {
 return CloseConnectionAction;
}



public static final String LoginAction = kaos.ontology.util.OntologyLanguageTagSelector.selectLanguageForTag(ComputingActionOwlURL + "LoginAction");

public static String LoginAction() {
 return LoginAction;
}



/**
 * A different local name from SendDataReliablyAction further down. The two therefore produce
 * different identifiers and are not interchangeable when compared.
 */
public static final String SendDataReliableAction = kaos.ontology.util.OntologyLanguageTagSelector.selectLanguageForTag(ComputingActionOwlURL + "SendDataReliableAction");

public static String SendDataReliableAction() {
 return SendDataReliableAction;
}



public static final String SendDataUnsequencedAction = kaos.ontology.util.OntologyLanguageTagSelector.selectLanguageForTag(ComputingActionOwlURL + "SendDataUnsequencedAction");

public static String SendDataUnsequencedAction() {
 return SendDataUnsequencedAction;
}



public static final String SocketAction = kaos.ontology.util.OntologyLanguageTagSelector.selectLanguageForTag(ComputingActionOwlURL + "SocketAction");

public static String SocketAction() {
 return SocketAction;
}



public static final String CloseSocketAction = kaos.ontology.util.OntologyLanguageTagSelector.selectLanguageForTag(ComputingActionOwlURL + "CloseSocketAction");

public static String CloseSocketAction() {
 return CloseSocketAction;
}



public static final String SendDataUnreliablySequencedAction = kaos.ontology.util.OntologyLanguageTagSelector.selectLanguageForTag(ComputingActionOwlURL + "SendDataUnreliablySequencedAction");

public static String SendDataUnreliablySequencedAction() {
 return SendDataUnreliablySequencedAction;
}



public static final String OpenSocketAction = kaos.ontology.util.OntologyLanguageTagSelector.selectLanguageForTag(ComputingActionOwlURL + "OpenSocketAction");

public static String OpenSocketAction() {
 return OpenSocketAction;
}



public static final String ReceiveDataAction = kaos.ontology.util.OntologyLanguageTagSelector.selectLanguageForTag(ComputingActionOwlURL + "ReceiveDataAction");

public static String ReceiveDataAction() {
 return ReceiveDataAction;
}



/**
 * The spelling of this local name differs from SendDataUnsequencedAction above, so this constant
 * yields a separate identifier. Swapping one for the other changes which term a caller names.
 */
public static final String SendDataUnsequancedAction = kaos.ontology.util.OntologyLanguageTagSelector.selectLanguageForTag(ComputingActionOwlURL + "SendDataUnsequancedAction");

public static String SendDataUnsequancedAction() {
 return SendDataUnsequancedAction;
}



public static final String SendDataAction = kaos.ontology.util.OntologyLanguageTagSelector.selectLanguageForTag(ComputingActionOwlURL + "SendDataAction");

public static String SendDataAction() {
 return SendDataAction;
}



public static final String OpenConnectionAction = kaos.ontology.util.OntologyLanguageTagSelector.selectLanguageForTag(ComputingActionOwlURL + "OpenConnectionAction");

public static String OpenConnectionAction() {
 return OpenConnectionAction;
}



public static final String SendDataReliablyUnsequencedAction = kaos.ontology.util.OntologyLanguageTagSelector.selectLanguageForTag(ComputingActionOwlURL + "SendDataReliablyUnsequencedAction");

public static String SendDataReliablyUnsequencedAction() {
 return SendDataReliablyUnsequencedAction;
}



public static final String SendDataSequencedAction = kaos.ontology.util.OntologyLanguageTagSelector.selectLanguageForTag(ComputingActionOwlURL + "SendDataSequencedAction");

public static String SendDataSequencedAction() {
 return SendDataSequencedAction;
}



public static final String SendDataReliablySequencedAction = kaos.ontology.util.OntologyLanguageTagSelector.selectLanguageForTag(ComputingActionOwlURL + "SendDataReliablySequencedAction");

public static String SendDataReliablySequencedAction() {
 return SendDataReliablySequencedAction;
}



public static final String SendDataReliablyAction = kaos.ontology.util.OntologyLanguageTagSelector.selectLanguageForTag(ComputingActionOwlURL + "SendDataReliablyAction");

public static String SendDataReliablyAction() {
 return SendDataReliablyAction;
}



public static final String SendDataUnreliablyAction = kaos.ontology.util.OntologyLanguageTagSelector.selectLanguageForTag(ComputingActionOwlURL + "SendDataUnreliablyAction");

public static String SendDataUnreliablyAction() {
 return SendDataUnreliablyAction;
}



/**
 * Property identifiers start here. They are built the same way as the action classes, and each
 * local name is used exactly as spelled, so editing the text inside the quotes changes the
 * identifier produced.
 */
public static final String hasBandwithRequirement = kaos.ontology.util.OntologyLanguageTagSelector.selectLanguageForTag(ComputingActionOwlURL + "hasBandwithRequirement");

public static String hasBandwithRequirement() {
 return hasBandwithRequirement;
}



public static final String hasLocalHost = kaos.ontology.util.OntologyLanguageTagSelector.selectLanguageForTag(ComputingActionOwlURL + "hasLocalHost");

public static String hasLocalHost() {
 return hasLocalHost;
}



public static final String hasRemotePort = kaos.ontology.util.OntologyLanguageTagSelector.selectLanguageForTag(ComputingActionOwlURL + "hasRemotePort");

public static String hasRemotePort() {
 return hasRemotePort;
}



public static final String hasRemoteHost = kaos.ontology.util.OntologyLanguageTagSelector.selectLanguageForTag(ComputingActionOwlURL + "hasRemoteHost");

public static String hasRemoteHost() {
 return hasRemoteHost;
}



public static final String hasUsername = kaos.ontology.util.OntologyLanguageTagSelector.selectLanguageForTag(ComputingActionOwlURL + "hasUsername");

public static String hasUsername() {
 return hasUsername;
}



/**
 * Holds only the property identifier string, not any credential value.
 */
public static final String hasPassword = kaos.ontology.util.OntologyLanguageTagSelector.selectLanguageForTag(ComputingActionOwlURL + "hasPassword");

public static String hasPassword() {
 return hasPassword;
}



/**
 * Last constant in the class. A new term needs another field built the same way plus a matching
 * accessor.
 */
public static final String hasLocalPort = kaos.ontology.util.OntologyLanguageTagSelector.selectLanguageForTag(ComputingActionOwlURL + "hasLocalPort");

public static String hasLocalPort() {
 return hasLocalPort;
}



}
