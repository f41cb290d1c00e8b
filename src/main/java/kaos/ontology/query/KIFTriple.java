/*
 * Holds three KIFTripleElement slots and renders them as a parenthesised KIF triple, putting
 * "holds" before a variable in the first position. Each element's text comes from its
 * getTripleElementAsText.
 */
package kaos.ontology.query;

import java.util.Vector;

public class KIFTriple
        implements java.io.Serializable {
    private static final long serialVersionUID = 2610898418652986867L;

    private Vector myKIFTripleElements; // slots 1 to 3 hold the elements, slot 0 is unused

    public KIFTriple() {
        myKIFTripleElements = new Vector();
        // Four null slots let set() work by index 1 to 3; slot 0 only pads.
        myKIFTripleElements.add(0, null);
        myKIFTripleElements.add(1, null);
        myKIFTripleElements.add(2, null);
        myKIFTripleElements.add(3, null);
    }


    /**
     * Indices outside 1 to 3 return null instead of throwing.
     */
    public KIFTripleElement getKIFTripleElement(int tripleElementNumber) {
        if ((tripleElementNumber > 0) && (tripleElementNumber < 4))
            return ((KIFTripleElement) myKIFTripleElements.get(tripleElementNumber));
        else
            return (null);
    }


    public void setKIFTripleElement(int tripleElementNumber, KIFTripleElement tripleElementArg) {
        if ((tripleElementNumber > 0) && (tripleElementNumber < 4))
            myKIFTripleElements.set(tripleElementNumber, tripleElementArg);
    }


    /**
     * Example: concept "p", concept "a", variable "x" give "(p a ?x)"; with a variable "r" first
     * the result is "(holds ?r a ?x)". A missing element, or one with no type or name, throws with
     * the message "Element n".
     */
    public String getTripleAsText() throws QueryComponentNotReady {
        String builtTriple = "(";
        KIFTripleElement firstElement = (KIFTripleElement) myKIFTripleElements.get(1);
        if ((firstElement == null) || (firstElement.getType() == null)) {
            throw new QueryComponentNotReady("Element 1");
        }
        if (firstElement.getType().equals(KIFTripleElement.KIF_VARIABLE)) {
            // a variable as first element needs the "holds" form
            builtTriple = builtTriple + "holds ";
        }
        // i is increased only after an element is appended, so when an exception occurs i still
        // names the failing element for the catch.
        int i = 1;
        while (i < 4) {
            try {
                if (myKIFTripleElements.get(i) == null) {
                    throw new QueryComponentNotReady();
                }
                builtTriple = builtTriple + ((KIFTripleElement) myKIFTripleElements.get(i)).getTripleElementAsText();
                if (i < 3) {
                    builtTriple = builtTriple + ' ';
                }
                i++;
            } catch (QueryComponentNotReady ex) {
                throw new QueryComponentNotReady("Element " + i);
            }
        }
        return (builtTriple + ')');
    }
}
