package kaos.kpat.applet;

import kaos.ontology.util.SerializableOntModelImpl;

/**
 * Any class <TT>implement</TT>ing this interface will be notified of events
 * relating to the loading of an ontology.
 */
public interface OntologyListener
{
    /**
     * Called when an ontology is loaded.
     */
    public void ontologyLoaded(String ontologyName);
    /**
     * Overload that passes the loaded model itself instead of only its name.
     */
    public void ontologyLoaded(SerializableOntModelImpl ontologyModel);

}
