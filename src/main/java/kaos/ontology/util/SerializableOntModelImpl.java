package kaos.ontology.util;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;

import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.ontology.impl.OntModelImpl;
import com.hp.hpl.jena.rdf.model.Model;

/**
 * An ontology model that survives Java serialization, so it can cross the tunnel, be kept by the
 * directory and be persisted with configurations. Jena's OntModelImpl cannot be serialized (it has
 * no no-argument constructor), so the model is written as its RDF/XML text together with its
 * ontology structure id, and is read back into a new model when deserialized.
 */
public class SerializableOntModelImpl extends OntModelImpl implements Serializable {

    /**
     * Id under which the directory indexes this structure; null when not set.
     */
    private String _ontologyStructureId = null;

    /**
     * An empty model without inference (OWL_MEM), so listing classes or restrictions shows only
     * what was written into it.
     */
    public SerializableOntModelImpl()
    {
        // OWL_MEM is also the spec readResolve uses, so a rebuilt model matches one made by this
        // constructor.
        this(OntModelSpec.OWL_MEM, null);
    }

    /**
     * A model of the given specification over the given base model; a null base model gives a
     * fresh empty one.
     */
    public SerializableOntModelImpl(OntModelSpec spec, Model model)
    {
        super(spec, model);
    }

    public void setOntologyStructureId(String ontologyStructureId)
    {
        _ontologyStructureId = ontologyStructureId;
    }

    public String getOntologyStructureId()
    {
        return _ontologyStructureId;
    }

    /**
     * Serialization writes the base model's statements as RDF/XML in place of this object.
     * Statements of imported documents are not written; their owl:imports statements are, and
     * the imports are read again when the model is rebuilt.
     */
    protected Object writeReplace() throws ObjectStreamException
    {
        StringWriter writer = new StringWriter();
        // Written as RDF/XML because readResolve reads without naming a language, and Jena then
        // parses RDF/XML.
        getBaseModel().write(writer, "RDF/XML");
        // The stream holds SerializedForm in place of this object, so no OntModelImpl state is
        // written.
        return new SerializedForm(writer.toString(), _ontologyStructureId);
    }

    /**
     * The serialized form: the RDF/XML text of the base model and the structure id.
     */
    private static class SerializedForm implements Serializable {
        private String _modelText;
        private String _ontologyStructureId;

        SerializedForm(String modelText, String ontologyStructureId)
        {
            _modelText = modelText;
            _ontologyStructureId = ontologyStructureId;
        }

        /**
         * Rebuilds an OWL_MEM model from the text, with the same structure id.
         */
        private Object readResolve() throws ObjectStreamException
        {
            // A rebuilt model is always OWL_MEM, whatever spec the written model had.
            SerializableOntModelImpl model = new SerializableOntModelImpl();
            // An empty base means relative URIs in the text are resolved against no document
            // address.
            model.read(new StringReader(_modelText), "");
            // Set after reading; a null id stays null.
            model.setOntologyStructureId(_ontologyStructureId);
            return model;
        }
    }
}
