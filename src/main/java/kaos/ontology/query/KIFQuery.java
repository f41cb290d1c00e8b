/*
 * Models a KIF query of up to two KIFTriple objects joined by a connector, and renders it as KIF
 * text. Callers fill triples 1 and 2 and the connector through the setters, then call
 * getQueryAsText. That method asks each triple for its text, and each triple in turn asks its
 * elements. With the connector "none" only triple 1 is used. An unset part surfaces as
 * QueryComponentNotReady, and its message gains a prefix at each level, such as "Triple 2, Element
 * 3".
 */
package kaos.ontology.query;

import java.util.Vector;

import kaos.core.util.Logger;

public class KIFQuery
        implements java.io.Serializable {
    private static final long serialVersionUID = 4771846104802209044L;
    public static final String KIF_AND = "and";
    public static final String KIF_OR = "or";
    public static final String KIF_NONE = "none";


    private Vector myKIFTriples; // slots 1 and 2 hold the two KIFTriples, slot 0 is unused
    private String myKIFTriplesConnector;

    private String myQueryDescription;

    private Logger _logger;


    public KIFQuery() {
        _logger = Logger.getLogger(this);
        // we create a void KIF query. all components, set to 'null'
        myKIFTriples = new Vector();
        // Null slots are added so setKIFTriple can use Vector.set, which fails on an index not yet
        // present; slot 0 only pads the numbering.
        myKIFTriples.add(0, null);
        myKIFTriples.add(1, null);
        myKIFTriples.add(2, null);
        // Starting with "none" means a fresh query renders triple 1 alone.
        myKIFTriplesConnector = KIF_NONE;
    }


    public String getQueryDescription() {
        return (myQueryDescription);
    }

    public void setQueryDescription(String newDescription) {
        myQueryDescription = newDescription;
    }


    /**
     * Only 1 and 2 are valid; any other number returns null rather than throwing, so null may mean
     * an unset triple or a bad index.
     */
    public KIFTriple getKIFTriple(int tripleNumber) {
        if ((tripleNumber == 1) || (tripleNumber == 2)) {
            return ((KIFTriple) myKIFTriples.get(tripleNumber));
        } else {
            return (null);
        }
    }

    public void setKIFTriple(int tripleNumber, KIFTriple tripleArg) {
        // Other numbers are ignored silently; null is accepted and clears the slot, which later
        // makes getQueryAsText throw.
        if ((tripleNumber == 1) || (tripleNumber == 2)) {
            myKIFTriples.set(tripleNumber, tripleArg);
        }
    }

    public String getKIFTripleConnector(int tripleConnectorNumber) {
        if (tripleConnectorNumber == 1) {
            return (myKIFTriplesConnector);
        } else {
            return (null);
        }
    }

    /**
     * Only the three constants are accepted, compared with equals so case matters; any other
     * value, including null, leaves the connector unchanged.
     */
    public void setKIFTripleConnector(int tripleConnectorNumber, String _tripleConector) {
        if ((KIF_AND.equals(_tripleConector))
                || (KIF_OR.equals(_tripleConector))
                || (KIF_NONE.equals(_tripleConector))) {
            myKIFTriplesConnector = _tripleConector;
        }
    }

    /**
     * Example: connector "and", triple 1 text "(p a b)" and triple 2 text "(q ?x c)" give "(and (p
     * a b) (q ?x c))"; with "none" the result is just "(p a b)" and triple 2 is never examined.
     */
    public String getQueryAsText() throws QueryComponentNotReady {
        String myQuery = "";

        if (myKIFTriplesConnector.equals(KIF_NONE)) {
            try {
                // A null slot becomes an exception here so the catch below reports "Triple 1, not
                // set"; an error from getTripleAsText gets the same prefix.
                if (myKIFTriples.get(1) == null) {
                    throw new QueryComponentNotReady("not set");
                }
                myQuery = ((KIFTriple) myKIFTriples.get(1)).getTripleAsText();
            } catch (QueryComponentNotReady ex) {
                throw new QueryComponentNotReady("Triple 1, " + ex.getMessage());
            }
        } else {
            myQuery = '(' + myKIFTriplesConnector + ' ';
            try {
                if (myKIFTriples.get(1) == null) {
                    throw new QueryComponentNotReady("not set");
                }
                myQuery = myQuery + ((KIFTriple) myKIFTriples.get(1)).getTripleAsText();
            } catch (QueryComponentNotReady ex) {
                throw new QueryComponentNotReady("Triple 1, " + ex.getMessage());
            }

            myQuery = myQuery + ' ';
            try {
                if (myKIFTriples.get(2) == null) {
                    throw new QueryComponentNotReady("not set");
                }
                myQuery = myQuery + ((KIFTriple) myKIFTriples.get(2)).getTripleAsText();
            } catch (QueryComponentNotReady ex) {
                throw new QueryComponentNotReady("Triple 2, " + ex.getMessage());
            }
            myQuery = myQuery + ')';
        }
        return (myQuery);
    }


    protected void printDebugString(String msg, int loggerDisplayLevel) {
        _logger.logMessage("**** " + this.getClass().getName()
                + "\n                " + msg, loggerDisplayLevel);
    }
}
