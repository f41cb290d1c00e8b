package kaos.vlik;

/*
 * A way for implementers of an ObservationTranslator to
 * allow code re-use.
 */
public interface TranslationEntry {

    /*
     * must return similar results as the query lookups.
     */
    public String getTrigger();
}
