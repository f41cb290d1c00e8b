package kaos.vlik;

/*
 * A way for implementers of an ObservationTranslator to
 * allow code re-use.
 */
public interface ObservationTranslationEntry extends TranslationEntry {
    /**
     * Handles one update whose type matched this entry's trigger.
     */
    public void update(String observableID, String updateType, Object updateObject);
}
