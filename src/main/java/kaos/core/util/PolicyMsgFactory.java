package kaos.core.util;

import kaos.policy.information.PolicyInformation;
import kaos.policy.information.PolicyInformationManager;
import kaos.policy.util.KAoSPolicyBuilderImpl;

/**
 * Prepares policy messages for the guards: the copy of an ontology policy carries, as the
 * attribute "POLICY_INFORMATION", the PolicyInformation read from its ontology content.
 */
public class PolicyMsgFactory {

    /**
     * @return a copy of the policy; if it has the attribute "ONTOLOGY_CONTENT", the copy also
     *         has the attribute "POLICY_INFORMATION"
     */
    public static PolicyMsg createPolicyMsg(PolicyMsg policy) {
        // The copy has its own attribute list, so adding POLICY_INFORMATION leaves the given
        // policy unchanged.
        PolicyMsg result = new PolicyMsg(policy);
        for (int i = 0; i < policy.getAttributes().size(); i++) {
            AttributeMsg attribute = (AttributeMsg) policy.getAttributes().elementAt(i);
            if (attribute.getName().equals("ONTOLOGY_CONTENT")) {
                PolicyInformation info =
                    PolicyInformationManager.readPolicyFromBuilder(new KAoSPolicyBuilderImpl(policy));
                // When no information comes back, the copy is returned without the attribute.
                if (info != null)
                    result.setAttribute(new AttributeMsg("POLICY_INFORMATION", info, false));
                // Only the first ONTOLOGY_CONTENT attribute causes a read.
                break;
            }
        }
        return result;
    }
}
