/*
 * Bundles a QueryObject with a name, a description and a Hashtable. It stores each of them as
 * passed, in public fields, without copying or checks.
 */
package kaos.ontology.query;

import java.util.Hashtable;

public class QueryTemplateObject implements java.io.Serializable {
    public QueryObject _kifObject;
    public String _name;
    public String _description;
    public Hashtable _rangeLocationTable;

    public QueryTemplateObject(QueryObject kifObj, String name,
                               String desc, Hashtable rangeLocationTable) {
        _kifObject = kifObj;
        _name = name;
        _description = desc;
        _rangeLocationTable = rangeLocationTable;
    }

}
