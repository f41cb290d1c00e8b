package kaos.policy.deconfliction;

import java.util.Map;

/**
 * This exception tells that adding policies harmonized them with policies already in force. It is
 * thrown after the policies were committed, so it reports a result rather than a failure.
 */
public class PoliciesHarmonizedException extends Exception {

    /**
     * Maps the id of each introduced policy to a Hashtable from the id of each policy it was
     * harmonized with to the Vector of ids of the policies that harmonization produced.
     */
    public Map mappingFromIntroducedPoliciesToHarmonization;

    /**
     * The message is fixed here from the map's text. A null map gives "Policies harmonized: null".
     */
    public PoliciesHarmonizedException(Map mappingFromIntroducedPoliciesToHarmonization) {
        super("Policies harmonized: " + mappingFromIntroducedPoliciesToHarmonization);
        // The reference is stored, not a copy, so later changes to the map show in the field but
        // not in the message.
        this.mappingFromIntroducedPoliciesToHarmonization = mappingFromIntroducedPoliciesToHarmonization;
    }
}
