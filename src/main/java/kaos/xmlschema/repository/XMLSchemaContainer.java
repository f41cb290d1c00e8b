package kaos.xmlschema.repository;

import java.io.Serializable;

/**
 * This class represents a container for KAoS XMLRepository specific Data Type
 * Schema and Data Type schema names
 */public class XMLSchemaContainer implements Serializable {
    
    /**
     * Instances are built by getAllSchema and may be passed between processes, so the serial form
     * must stay stable.
     */
    private static final long serialVersionUID = -4906421168153283496L;
    private String _schemaName;
    private String _schemaDef;
    
    public XMLSchemaContainer (String name, String def)
    {
        _schemaName=name;
        _schemaDef=def;
    }
    
    public String getSchemaName()
    {
        return _schemaName;
    }
    public String getSchemaDefinition()
    {
        return _schemaDef;
    }
}
