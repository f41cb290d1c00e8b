package kaos.vlik;

import java.util.List;

/**
 * Converts observation updates into some output form.
 */
public interface ObservationTranslator extends Translator {
    /*
     * Get the update types
     */
    public List getUpdateTypes();

    /*
     * Must be fast.  Slow implementations should
     * use a queue or something.
     */
    public void update(String observableID, String updateType, Object update);
}
