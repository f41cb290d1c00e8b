/*
 * Builds an ontology class that gets the situation State concept as a base class when it is
 * constructed; a failure there is only printed.
 */
package kaos.policy.state;

import kaos.ontology.util.KAoSClassBuilderImpl;
import kaos.ontology.vocabulary.SituationConcepts;

public class KAoSConditionStateBuilder extends KAoSClassBuilderImpl {

    public KAoSConditionStateBuilder(String classURI) {
        super(classURI);
        try {
            super.addBaseClass(SituationConcepts.State());
        } catch (Exception e) { e.printStackTrace();}
    }
}
