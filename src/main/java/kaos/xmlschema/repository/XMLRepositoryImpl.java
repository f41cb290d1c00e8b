package kaos.xmlschema.repository;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import kaos.core.util.Logger;
import kaos.xmlschema.util.XMLSchemaSupportedTypes;

/**
 * A simple implementation of {@link XMLRepository}
 */

public class XMLRepositoryImpl implements XMLRepository {
    private Hashtable _repository;
    private Logger _logger = Logger.getLogger(this);
    
    /**
     * Constructs an instance of XMLRepositoryImpl and initializes
     * the repository with the supported built-in XMLSchema data types
     */
    public XMLRepositoryImpl()
    {
        _repository = new Hashtable();
        for (int i=0; i<XMLSchemaSupportedTypes._dataTypes.length; i++)
            for (int j=0; j<XMLSchemaSupportedTypes._dataTypes[i].length; j++)
            {
                String name =  XMLSchemaSupportedTypes.XMLSchemaNamespace + XMLSchemaSupportedTypes._dataTypes[i][j];
                if (_logger.isEnabledFor(4))
                    _logger.logMessage(name + "\n", 4);
                _repository.put( name, name);
            }
    }
    
    /**
     * Bulk add all of the schema provided to repository
     */
    
    public void putMultipleSchema(java.util.List schemaList) {  
        for (int i =0; i<schemaList.size();i++)
        {
            XMLSchemaContainer xsc = (XMLSchemaContainer)schemaList.get(i);
            _repository.put(xsc.getSchemaName(),xsc.getSchemaDefinition());
            printDebugString("\n added type name : "+xsc.getSchemaName() + " type definiton " + xsc.getSchemaDefinition(),4);
        }
    }
    /**
     * Returns all of the schemas in the repository
     */
    public List getAllSchema()
    {
        String name;
        String def;
        ArrayList ret = new ArrayList();
        Enumeration myEnum = _repository.keys();
        while (myEnum.hasMoreElements())
        {
            name  = (String)myEnum.nextElement();
            def = (String) _repository.get(name);
            ret.add(new XMLSchemaContainer(name,def));
        }
        return ret;
    }
    /**
     * Adds the named {@link org.relaxng.datatype.Datatype} with the given
     * XML Schema representation to the repository
     */
    public void putSchema(String dataName, String dataSchema) {
        _repository.put(dataName, dataSchema);
        printDebugString("added type name :" + dataName +
            " type definition :" + dataSchema, 4);
    }
    
    /**
     * Returns the XML Schema representation for the named
     * {@link org.relaxng.datatype.Datatype}
     */
    public Vector getSchema(String dataName) throws org.relaxng.datatype.DatatypeException {
        String next = null;
        
        // An exact key match wins; the fallback below runs only when it misses.
        next = (String) _repository.get(dataName);
        if (next == null) {
            // Without a '#' there is no local name to search on, so the lookup fails at once.
            int ind = dataName.indexOf("#");
            if (ind == -1)
            {
                throw new org.relaxng.datatype.DatatypeException("given data type: "
                    + dataName + " not found in XML repository");
            }
            // Fallback matches any key whose local name equals the given one; when several
            // match, the last one enumerated wins, and Hashtable order is not defined.
            String check = dataName.substring(ind + 1);
            Enumeration keys = _repository.keys();
            while(keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                if (key.substring(key.indexOf("#") + 1).equals(check))
                {
                    next = (String) _repository.get(key);
                }
            }
            if (next == null)
            {
                throw new org.relaxng.datatype.DatatypeException("given data type: "
                    + dataName + " not found in XML repository");
            }
        }
        // Result order is the named type first, then each base type in turn, which is the order
        // XMLSchemaBuilderImpl.readFromSchema expects.
        Vector ret = new Vector();
        ret.addElement(next);
        int index = -1;
        while (true) {
            index = next.indexOf("base");
            if (index < 0)
            {
                break;
            }
            else {
                // Takes the text after the prefix colon up to the closing quote, e.g.
                // base="xs:decimal" gives "decimal"; that bare name is then looked up as a key.
                next = next.substring(index);
                index = next.indexOf(":") + 1;
                next = next.substring(index);
                index = next.indexOf("\"");
                next = next.substring(0, index);
                // The chain stops at the first base name with no exact key; built-in types are
                // stored under their full namespace names, so a bare name like "decimal" normally
                // ends the chain.
                next = (String)_repository.get(next);
                if (next == null)
                {
                    break;
                }
                else {
                    ret.addElement(next);
                    continue;
                }
            }
        }
        return ret;
    }
    
    /**
     * Removes the {@link org.relaxng.datatype.Datatype} with the given name
     */
    public void removeSchema(String dataName) throws org.relaxng.datatype.DatatypeException
    {
        String next = null;
        
        // The named entry is removed first, then each base it names in turn, until a base is not
        // present.
        next = (String) _repository.remove(dataName);
        if (next == null)
        {
            throw new org.relaxng.datatype.DatatypeException("given data type: "
                + dataName + " not found in XML repository");
        }
        int index = -1;
        do  {
            index = next.indexOf("base");
            if (index < 0)
                break;
            next = next.substring(index);
            index = next.indexOf(":") + 1;
            next = next.substring(index);
            index = next.indexOf("\"");
            next = next.substring(0, index);
            next = (String) _repository.remove(next);
        } while (next != null);
    }

/**
 * Method for KA to load XML schema from a text file directly
 * @param fileName the name of the file that records XML schema
 */
 public void loadSchema(String fileName)throws org.relaxng.datatype.DatatypeException {
 }
 
    private void printDebugString(String msg, int loggerDisplayLevel)   {
        _logger.logMessage("**** " + this.getClass().getName() + msg , loggerDisplayLevel);
    }

 }
