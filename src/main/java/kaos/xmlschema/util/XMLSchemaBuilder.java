package kaos.xmlschema.util;

import java.util.Vector;

import org.relaxng.datatype.DatatypeException;

/**
 * This interface specifies all the methods needed to build an XMLSchema datatype. 
 * New datatypes can be defined by extending built-in XMLSchema datatypes through 
 * the setting of restrictions as constraining facets on the datatype values.
 *
 */public interface XMLSchemaBuilder {
    
    /**
     * Returns the base datatype of the current datatype being defined
     */     
    public String getBaseDataTypeName();
    
    /**
     * Returns the current datatype being defined
     */     
    public String getCurrentDataTypeName();
    
    /**
     * Derives a new datatype from the base type.
     */     
    public void deriveDataType(String nameSpace, String localName) throws DatatypeException;
    
    /**
     * Sets a restriction on a datatype.
     */     
    public void setRestrictionValue(String restrictionName, String value) throws DatatypeException;
    
    /**
     * Returns the value of a given restriction of the current data type
     */     
    public String getRestrictionValue(String restrictionName);
    
    /**
     * Returns a vector of the restrictions applied to current data type
     */     
    public Vector getCurrentRestrictionNames();
    
    /**
     * Returns whether the given value is valid for the data type
     */     
    public boolean isValid(String value);
    
    /**
     * Returns an XMLSchema description of the current datatype
     */     
    public String convertToSchema();
    
    /**
     * Constructs an instance of the XMLSchemaBuilder class from
     * its XMLSchema representation
     */     
    public void readFromSchema(Vector schemaList) throws DatatypeException;
    
}
