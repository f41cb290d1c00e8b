/*
 * Marker supertype with no members, extended by ObservationTranslator.
 */
package kaos.vlik;

public interface Translator {}
