package kaos.xmlschema.util;

import com.sun.msv.datatype.xsd.DatatypeFactory;
import com.sun.msv.datatype.xsd.TypeIncubator;
import com.sun.msv.datatype.xsd.XSDatatype;

import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.relaxng.datatype.DatatypeException;

/**
 * A simple implementation of {@link XMLSchemaBuilder} which uses
 * support classes from the Multischema package.
 *
 */public class XMLSchemaBuilderImpl implements XMLSchemaBuilder, Serializable
{
    private static final long serialVersionUID = 6658182234239377944L;
    private XSDatatype _baseType;
    private TypeIncubator _incubator;
    private XSDatatype _currentType;
    private String _nameSpace;
    private String _localName;
    
    /**
     * Constructs an instance of XMLSchemaBuilderImpl with the given
     * {@link XSDatatype}
     */
    public XMLSchemaBuilderImpl(XSDatatype baseType)
    {
        _baseType = baseType;
        _incubator = new TypeIncubator(_baseType);
    }
    
    /**
     * Constructs an instance of XMLSchemaBuilderImpl from the given
     * vector representing a {@link XSDatatype} in XMLSchema format
     */
    public XMLSchemaBuilderImpl(Vector types) throws DatatypeException {
        readFromSchema(types);
    }
    
    /**
     * Sets the current data type of the XMLSchemaBuilderImpl
     * to the given {@link XSDatatype}
     */
    public void setCurrentDataType(XSDatatype currentType)
    {
        _currentType = currentType;
        _nameSpace = _currentType.getNamespaceUri();
        _localName = _currentType.getName();
        // A built-in type has no incubator; callers that need to derive from it must set a base
        // type afterwards.
        _baseType=null;
        _incubator=null;
    }
    
    /**
     * Sets the base data type of the XMLSchemaBuilderImpl
     * to the {@link XSDatatype} corresponding to the given name
     */
    public void setBaseDataType(String baseTypeName) throws DatatypeException
    {
        // If the name is unknown, the previous incubator is kept while _baseType becomes null.
        _baseType = DatatypeFactory.getTypeByName(baseTypeName);
        if(_baseType!=null)
            _incubator = new TypeIncubator(_baseType);
    }
    
    /**
     * Sets the base data type of the XMLSchemaBuilderImpl
     * to the given {@link XSDatatype}
     */
    public void setBaseDataType(XSDatatype baseType)
    {
        _baseType = baseType;
        _incubator = new TypeIncubator(_baseType);
    }
    
    /**
     * Returns the base datatype of the current datatype being defined
     */
    public XSDatatype getBaseDataType()
    {
        return _baseType;
    }
    
    /**
     * Returns the name of the base datatype of the current type being
     * defined
     */
    public String getBaseDataTypeName()
    {
        if(_baseType==null)
        {
            return null;
        }
        return _baseType.getNamespaceUri() + "#" + _baseType.getName();
    }
    
    /**
     * Returns the name of the current type being defined
     */
    public String getCurrentDataTypeName()
    {
        // Uses '#' as separator, matching repository keys; getDataCurrentType uses ':' instead.
        return _nameSpace + "#" + _localName;
    }
    
    /**
     * Returns the current data type of the XMLSchemaBuilderImpl as a
     * String expression
     */
    public String getDataCurrentType()
    {
        return _nameSpace + ":" + _localName;
    }
    
    /**
     * Derives a new datatype from the base type.
     */
    public void deriveDataType(String nameSpace, String localName) throws DatatypeException
    {
        _nameSpace = nameSpace;
        _localName = localName;
        // Derivation needs a base type set first; otherwise a bare DatatypeException is thrown.
        if (_incubator == null)
            throw new DatatypeException();
        _currentType =  _incubator.derive(_nameSpace, _localName);
    }
    
    /**
     * Sets a restriction on a datatype, where the restriction is given
     * by its name and the value as a String expression
     */
    public void setRestrictionValue(String restrictionName, String value)
    throws DatatypeException
    {
        if (_incubator == null)
            throw new DatatypeException();
        _incubator.addFacet(restrictionName, value, false, null);
    }
    
    /**
     * Returns the value of a given restriction of the current data type
     */
    public String getRestrictionValue(String restrictionName)
    {
        // Assumes an incubator exists; after setCurrentDataType it is null.
        Object val = _incubator.getFacet(restrictionName);
        
        if(val==null)
        {
            return null;
        }
        else
        {
            return val.toString();
        }
    }
    
    /**
     * Returns a vector of the restrictions applied to current data type
     */
    public Vector getCurrentRestrictionNames()
    {
        String temp = _incubator.getFacetNames();
        Vector ret = new Vector();
        
        if (temp == null) {
            return ret;
        }
        else {
            StringTokenizer tokenizer =
            new StringTokenizer(temp, " ,");
            while (tokenizer.hasMoreTokens()) {
                ret.addElement(tokenizer.nextToken());
            }
            return ret;
        }
    }
    
    /**
     * Returns whether the given String expression of a value is valid
     * for the current data type
     */
    public boolean isValid(String value)
    {
        if (_currentType == null)
            return false;
        return _currentType.isValid(value, null);
    }
    
    /**
     * Returns an XMLSchema description of the current datatype
     */
    public String convertToSchema()
    {
        try{
            // If the local name resolves as a built-in type, only its namespace#name form is
            // returned and no schema text is produced.
            DatatypeFactory.getTypeByName(_localName);
            return (_nameSpace+"#"+_localName);
            
        } catch (Exception e) {
            
            String output = new String();
            
            output += ("<xs:element name=\"" + _nameSpace +":" +
                _localName + "\">\n");
            output += ("<xs:simpleType>\n");
            output += ("    <xs:restriction base=\"xs:" + _baseType.getName() +
                "\">\n");
            if (_incubator == null)
                return null;
            String arr = _incubator.getFacetNames();
            int ind = 0;
            while (arr != null && (ind = arr.indexOf(" ")) > 0) {
                // Facet names are taken as space-separated with a trailing separator character
                // dropped (ind - 1).
                String temp = arr.substring(0, ind - 1);
                
                arr = arr.substring(ind + 1);
                Object val = _incubator.getFacet(temp);
                
                output += ("\t<xs:" + temp + " " + "value=\"" + val +
                    "\"/>\n");
            }
            if (arr != null) {
                Object val = _incubator.getFacet(arr);
                
                output += ("\t<xs:" + arr + " " + "value=\"" + val + "\"/>\n");
            }
            output += ("    </xs:restriction>\n");
            output += ("</xs:simpleType>\n");
            output += ("</xs:element>");
            return output;
        }
    }
    
    /**
     * Constructs an instance of the XMLSchemaBuilderImpl class from
     * its XMLSchema representation
     */
    public void readFromSchema(Vector types) throws DatatypeException {
        if (types == null) {
            throw new DatatypeException(" no types found in schema!");
        }
        if (types.size() > 0) {
            String xsd = new String((String) types.elementAt(0));
            String nameSpace = null;
            String localName = null;
            
            // A leading entry of the form namespace#name is taken as a built-in type, so no facets
            // are parsed.
            int ind = xsd.indexOf("#");
            
            if (ind > 0) {
                String name = xsd.substring(ind + 1);
                try {
                    XSDatatype dt = DatatypeFactory.getTypeByName(name);
                    setCurrentDataType(dt);
                    setBaseDataType(dt);
                    return;
                    
                } catch (Exception e) {e.printStackTrace();}
            }
            // For derived types, the base named in the first (most derived) entry seeds the first
            // incubator; each later entry is derived on top of the previous result.
            ind = xsd.indexOf("base") + 4;
            xsd = xsd.substring(ind);
            ind = xsd.indexOf(":") + 1;
            xsd = xsd.substring(ind);
            ind = xsd.indexOf("\"");
            
            String temp = xsd.substring(0, ind);
            
            ind = xsd.indexOf(">");
            xsd = xsd.substring(ind + 1);
            XSDatatype baseType = DatatypeFactory.getTypeByName(temp);
            TypeIncubator incubator = null;
            XSDatatype parent = null;
            
            for (int i = 0; i < types.size(); i++) {
                incubator = new TypeIncubator(baseType);
                // The namespace defaults to a single space when the element name has no prefix.
                nameSpace = " ";
                xsd = (String) types.elementAt(i);
                ind = xsd.indexOf("name");
                xsd = xsd.substring(ind + 4);
                ind = xsd.indexOf("\"") + 1;
                xsd = xsd.substring(ind);
                ind = xsd.indexOf("\"");
                temp = xsd.substring(0, ind);
                xsd = xsd.substring(ind + 1);
                ind = temp.lastIndexOf(":");
                if (ind > 0) {
                    nameSpace = temp.substring(0, ind);
                    localName = temp.substring(ind + 1);
                }
                else {
                    localName = temp;
                }
                ind = xsd.indexOf("base") + 4;
                xsd = xsd.substring(ind);
                ind = xsd.indexOf(">") + 1;
                xsd = xsd.substring(ind);
                // Facet elements are read one tag at a time until a closing "/xs" tag; each must
                // have the form <xs:facet value="...">.
                while (true) {
                    ind = xsd.indexOf("<");
                    int ind2 = xsd.indexOf(">");
                    
                    temp = xsd.substring(ind, ind2);
                    if (temp.indexOf("/xs") >= 0)
                        break;
                    xsd = xsd.substring(ind2 + 1);
                    ind = temp.indexOf(":") + 1;
                    ind2 = temp.indexOf(" ");
                    String res = temp.substring(ind, ind2);
                    
                    temp = temp.substring(ind2 + 1);
                    ind = temp.indexOf("value") + 5;
                    temp = temp.substring(ind);
                    ind = temp.indexOf("\"") + 1;
                    temp = temp.substring(ind);
                    ind2 = temp.indexOf("\"");
                    String value = temp.substring(0, ind2);
                    
                    incubator.addFacet(res, value, false, null);
                }
                // After the loop, parent is the type just before the last derivation, and
                // incubator holds the facets of the last entry.
                parent = baseType;
                baseType = incubator.derive(nameSpace, localName);
            }
            _baseType = parent;
            _currentType = baseType;
            _incubator = incubator;
            _nameSpace = nameSpace;
            _localName = localName;
        }
        else {
            throw new DatatypeException(" no types found in schema!");
        }
    }
}
