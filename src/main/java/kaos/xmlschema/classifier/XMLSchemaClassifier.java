package kaos.xmlschema.classifier;

import java.util.Hashtable;
import java.util.Vector;

import javax.agent.service.directory.DirectoryFailure;

import kaos.core.csi.extension.KAoSExtensionComponentImpl;
import kaos.core.csi.extension.classification.InstanceClassifier;
import kaos.ontology.management.UnknownConceptException;
import kaos.policy.information.OntologyInterfaces;
import kaos.xmlschema.util.XMLSchemaBuilderImpl;

/**
 * XMLSchemaClassifier implements a {@link InstanceClassifier}
 * that verifies if the given instance value conforms to the XMLSchema
 * specified by the given class
 *
 */public class XMLSchemaClassifier extends KAoSExtensionComponentImpl implements InstanceClassifier {
    private Hashtable _cachedSchemas;
    
    private OntologyInterfaces _dirProxy;
    
    /**
     * Construct a instance of XMLSchemaClassifier
     */
     public XMLSchemaClassifier(OntologyInterfaces proxy)
     {
         super("XMLSchemaClassifier","");
         setOntologyInterfaces(proxy);
         _cachedSchemas = new Hashtable();
     }
     /**
     * Construct a instance of XMLSchemaClassifier
     */
     public XMLSchemaClassifier()
     {
         super("XMLSchemaClassifier","");
         _cachedSchemas = new Hashtable();
     }
    /**
     * Check if the given instance value conforms to the XMLSchema
     * definition of the data type named by className, given as a
     * Vector of Strings
     */
    public boolean classify(String className, Object classDesc, String instance, Object instDesc) throws UnknownConceptException
    {
        XMLSchemaBuilderImpl xsb = null;
        
        // The cache key is the data type name the builder reports, which may differ from
        // className, so a later lookup by className can still miss and go back to the directory.
        Vector schema = (Vector)_cachedSchemas.get(className);
        // Without an ontology proxy only cached schemas can be classified; any other class name
        // ends in UnknownConceptException.
        if(schema == null && _dirProxy != null)
        {
              try
              {
                  schema =  _dirProxy.getSchema(className);
              }
              catch(DirectoryFailure e)
              {
                  throw new UnknownConceptException("unable to contact directory to get XML schema for "+className);
              }
        }
        if(schema == null)
        {
            throw new UnknownConceptException("XMLSchema not found for " + className);
        }
        // A schema that fails to parse is printed and reported as non-conforming (false) rather
        // than thrown, and it is not cached.
        try {
            xsb = new XMLSchemaBuilderImpl(schema);
            // Caching happens only after a successful parse, so a bad schema is fetched again on
            // every call.
            _cachedSchemas.put(xsb.getCurrentDataTypeName(), schema);
        } catch (Exception e) {e.printStackTrace();}
        if(xsb==null)
        {
            return false;
        }
        else
        {
            return xsb.isValid(instance);
        }
    }
    
    public void setOntologyInterfaces(OntologyInterfaces ontInterfaces)
    {
        _dirProxy = ontInterfaces;
    }
}
