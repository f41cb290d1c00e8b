/*
 * Holds six query strings in public fields, set once by the constructor with no checks.
 */
package kaos.ontology.query;

public class QueryObject implements java.io.Serializable {
    public String _kifQuery;
    public String _t1Str;
    public String _t2and;
    public String _t2or;
    public String _connector;
    public String _variable;

    public QueryObject(String kifQuery, String t1, String t2and, String t2or,
                       String connector, String variable) {
        _kifQuery = kifQuery;
        _t1Str = t1;
        _t2and = t2and;
        _t2or = t2or;
        _connector = connector;
        _variable = variable;
    }

    /**
     * Builds a new QueryObject from the same field values; the strings are shared, which is
     * harmless since String is immutable.
     */
    @Override
    public Object clone() {
        QueryObject cloneObject =
                new QueryObject(_kifQuery, _t1Str, _t2and, _t2or, _connector, _variable);
        return cloneObject;
    }

}
