/*
 * Holds the built-in XML Schema type names and facet names, and builds full type URIs by appending
 * a local name to the schema namespace.
 */
package kaos.xmlschema.util;

/**
 * This class defines the supported XMLSchema data types
 */
public class XMLSchemaSupportedTypes
{
    /**
     * Ends in "#", so appending a local name like "integer" gives a key whose text after "#" is
     * that local name.
     */
    public static final String XMLSchemaNamespace = "http://www.w3.org/2001/XMLSchema#";
    public static final String XMLSchemaRootType = XMLSchemaNamespace +"anyType";    
    
    /**
     * The repository constructor registers every entry of every row, so grouping does not affect
     * lookup.
     */
    public static final String _dataTypes[][] = {
          { // integer types
            "integer",
            "decimal",
            "positiveInteger",
            "nonNegativeInteger",
            "float"
            },
          { // string types
            "string"
          }
      };

    public static final String _restrictions[][] = {
          { // numeric restrictions
            "minExclusive",
            "maxExclusive",
            "minInclusive",
            "maxInclusive"
            },
          { // string restrictions
              "minLength",
              "maxLength",
              "length",
              "pattern"
          }
      };

    /**
     * For example, "string" yields the namespace followed by "string".
     */
    static public String getDatatypeURL(String type)
    {
        return XMLSchemaNamespace + type;
    }
}
