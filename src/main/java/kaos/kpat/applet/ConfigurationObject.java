/*
 * Bundles a KPAT configuration (domains, namespaces, policies, policy sets, agent descriptions,
 * schema, ontologies and action descriptions) into one Serializable holder whose public fields are
 * set straight from the constructor. getStateOfPolicyDirectoryAsOwl merges the stored ontology
 * models with the models each stored policy builds into, and writes the merged model as
 * RDF/XML-ABBREV text.
 */
package kaos.kpat.applet;

import java.io.Serializable;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import kaos.core.util.Logger;
import kaos.core.util.PolicyMsg;
import kaos.ontology.util.OntModelUtils;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.policy.information.OntologyPolicyContainer;
import kaos.policy.util.KAoSPolicyBuilderImpl;

/**
 * This class is used to store the KPAT configuration.
 */

public class ConfigurationObject implements Serializable
{

   /**
    * A fixed id keeps older serialized configurations readable while the fields stay compatible.
    */
   private static final long serialVersionUID = 2749168155859791254L;
   /**
    * Each element is added as is to the set of models that gets aggregated.
    */
   public List _ontologyStruct;
   /**
    * Each element is cast to PolicyMsg when the directory state is built, so other types make that
    * method return null.
    */
   public List _policyList;
   public List _policySetList;
   public List _schemaType;
   public List _actionInstanceDescriptionLists;
   public Set _namespacesSet;
   public Vector _agentDescription;
   public Vector _domainVector;
   public String _configDescription;
   public Set _filteredNamespaces;

   /**
    * Configuration object constructor
    * 
    * @param pointerToView
    *           the domain vector
    * @param pointerToAgentForwardList
    *           the agent descriptions
    * @param pointerToPolicyList
    *           the policy list
    */
   public ConfigurationObject(Vector pointerToView, Set pointerToNSList, List pointerToPolicyList,
         List pointerToPolicySetList, Vector pointerToAgentForwardList, List pointerSchema, List pointerOntList, String configDescription, Set filteredNSList, List actionInstancePointerDescriptionList)
   {
      // The argument order differs from the field order: the first argument is the domain vector.
      // Each reference is stored as passed.
      _domainVector = pointerToView;
      _namespacesSet = pointerToNSList;
      _policyList = pointerToPolicyList;
      _policySetList = pointerToPolicySetList;
      _agentDescription = pointerToAgentForwardList;
      _schemaType = pointerSchema;
      _ontologyStruct = pointerOntList;
      _configDescription = configDescription;
      _filteredNamespaces = filteredNSList;
      _actionInstanceDescriptionLists = actionInstancePointerDescriptionList;
   }

   /**
    * This method gets all the ontologies from the policy directory as a String
    * in RDF/XML-ABBREV form, or null if writing fails.
    */
   public String getStateOfPolicyDirectoryAsOwl()
   {
      String myResult = null;
      // A set, so a model object added more than once is aggregated only once.
      HashSet allOntModels = new HashSet();
      try
      {
         // Add all the models to a set

         allOntModels.addAll(_ontologyStruct);

         Iterator policyIter = _policyList.iterator();

         while (policyIter.hasNext())
         {
            PolicyMsg pm = (PolicyMsg) (policyIter.next());
            KAoSPolicyBuilderImpl kpb = new KAoSPolicyBuilderImpl(pm);
            OntologyPolicyContainer opc = kpb.getPolicy();
            // Each part of a policy is optional and is added only when present.
            if (opc.getPolicyModel() != null)
               allOntModels.add(opc.getPolicyModel());
            if (opc.getControlActionModel() != null)
               allOntModels.add(opc.getControlActionModel());
            if (opc.getTriggerActionModel() != null)
               allOntModels.add(opc.getTriggerActionModel());
            // The condition model is included when a condition class name is set.
            if (opc.getConditionClassName() != null)
               allOntModels.add(opc.getCondition());
         }

         SerializableOntModelImpl aggModel = OntModelUtils.aggregateOntModels(allOntModels);

         StringWriter modelOut = new StringWriter();

         aggModel.write(modelOut, "RDF/XML-ABBREV");
         modelOut.flush();
         // Building the model string only at level 5 avoids a large concatenation when that level
         // is off.
         if (Logger.getLogger(this).isEnabledFor(5))
            Logger.getLogger(this).logMessage("model = " + modelOut.toString(), 5);
         myResult = modelOut.toString();
      }
      catch (Exception e)
      {
         // Any failure, such as a null list or a bad element type, is logged at level 2, and the
         // method then returns null.
         Logger.getLogger(this).logMessage("Error writing state of Policy Directory as OWL: " + e, 2);
      }
      return myResult;
   }

}
