package kaos.core.util;

/**
 * Turns the short names users and callers give to entities, domains and classes into full URIs
 * in the KAoS namespace.
 */
public class NamespaceValidator {

    private static final String KAOS_NAMESPACE = "urn:KAoS#";

    /**
     * A name that already has a scheme (it contains ':') is returned unchanged; any other name
     * gets the KAoS namespace, for example "TestDomain" and "#TestDomain" become
     * "urn:KAoS#TestDomain". Null and the empty string are returned unchanged.
     */
    public static String validateURI(String name) {
        // A ':' anywhere counts as a scheme, so "x:y" is returned unchanged.
        if (name == null || name.length() == 0 || name.indexOf(':') >= 0)
            return name;
        // Only one leading '#' is removed: "##A" becomes "urn:KAoS##A", and "#" alone becomes
        // "urn:KAoS#".
        if (name.startsWith("#"))
            name = name.substring(1);
        return KAOS_NAMESPACE + name;
    }
}
