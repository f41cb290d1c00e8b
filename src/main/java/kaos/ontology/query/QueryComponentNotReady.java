/*
 * Checked exception the query builders throw when a triple or element is unset.
 */
package kaos.ontology.query;

public class QueryComponentNotReady extends java.lang.Exception {

    public QueryComponentNotReady() {
    }

    public QueryComponentNotReady(String s) {
        super(s);
    }


}
