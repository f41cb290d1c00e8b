/*
 * Describes one triple element as a concept or a variable, with a name and a namespace. A concept
 * prints its name and a variable prints "?" plus its name.
 */
package kaos.ontology.query;

public class KIFTripleElement
        implements java.io.Serializable {
    private static final long serialVersionUID = -66547542717447902L;

    // constant strings

    public final static String KIF_CONCEPT = "concept";
    public final static String KIF_VARIABLE = "variable";

    private String myElementType;
    private String myNamespace;
    private String myName;


    public String getType() {
        return (myElementType);
    }

    /**
     * Values other than the two constants are ignored, and a null argument throws
     * NullPointerException because equals is called on it.
     */
    public void setType(String tripleElementType) {
        if ((tripleElementType.equals(KIF_CONCEPT)) || (tripleElementType.equals(KIF_VARIABLE)))
            myElementType = tripleElementType;
    }


    public String getName() {
        return (myName);
    }

    public void setName(String elementName) {
        myName = elementName;
    }


    public String getNamespace() {
        return (myNamespace);
    }

    public void setNamespace(String elementNamespace) {
        myNamespace = elementNamespace;
    }

    public String getTripleElementAsText() throws QueryComponentNotReady {

        // Type and name must both be set; the namespace plays no part in the text.
        if ((myElementType == null) || (myName == null)) {
            throw (new QueryComponentNotReady());
        } else {
            if (myElementType.equals(KIF_CONCEPT)) {
                return (myName);
            } else if (myElementType.equals(KIF_VARIABLE)) {
                return ('?' + myName);
            }
        }
        return ("");
    }


}
