package kaos.policy.util;

import com.hp.hpl.jena.ontology.DatatypeProperty;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;

import java.io.OutputStreamWriter;
import java.util.Iterator;

import kaos.core.util.Logger;
import kaos.core.util.PolicyMsg;
import kaos.ontology.roleValueMap.KAoSRoleValueMapContainer;
import kaos.ontology.util.KAoSClassBuilderImpl;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.ontology.util.ValueNotSet;
import kaos.ontology.vocabulary.ConditionConcepts;
import kaos.policy.history.ActionHistoryBuilder;
import kaos.policy.history.OntologyActionHistoryContainer;
import kaos.policy.information.OntologyConditionContainer;

/**
 * This utility class defines methods to build KAoS conditions.
 *
 */

public class KAoSConditionBuilder {

    // This container is the main container for the KAoS condition builder. It contains one basic condition type.
    private SerializableOntModelImpl _currentCondition;

    /**
     * Null until setConditionClassName runs or readCondition finds a labelled class. The
     * description and pertinent history/state setters write to it, so one of those must happen
     * first.
     */
    private OntClass _conditionClass; // set by setConditionClassName or found by readCondition
    private KAoSRoleValueMapContainer _conditionRVMContainer;
    private String _conditionClassName;
    private ActionHistoryBuilder _pertinentHistory;  // builder of the pertinent action history, if any

    private KAoSClassBuilderImpl _pertinentState;
    private KAoSRoleValueMapContainer _pertinentStateRVMContainer;

    /**
     * The null check on this field doubles as the "description never set" test in
     * getConditionDesc. It is recovered from the model by readConditionProperties.
     */
    private DatatypeProperty _hasDesc; // rdfs:comment property holding the condition description
    private DatatypeProperty _hasPertinentHistory;
    private DatatypeProperty _hasPertinentState;


    /**
     * Creates a new instance of a KAoSConditionBuilder starting from scratch.
     */
    public KAoSConditionBuilder() { // new instance of actionCondition
        // Both role/value map containers start empty rather than null, so getCondition can pass
        // them on without checks.
        _currentCondition = new SerializableOntModelImpl();
        _conditionRVMContainer = new KAoSRoleValueMapContainer();
        _pertinentStateRVMContainer = new KAoSRoleValueMapContainer();
    }

    
    /**
     * Creates a KAoSConditionBuilder for the given policy message; no fields are initialized.
     *
     * @param polMsg         A Policy Msg encapsulating the domain and ID associated with a policy
     */
    public KAoSConditionBuilder(PolicyMsg polMsg) {
    }

 

    // BASIC INITIALIZATION & INFO-RETRIEVAL METHODS FOR THIS CONDITION BUILDER

    /**
     * Erases existing info re a particular policy to allow creation of a new one.
     */
    public void resetConditionBuilding() { // erase since making a new actionCondition
        // The property handles are nulled too. They belong to the discarded model, and a null
        // handle makes the next setter create a fresh property in the new model instead of
        // clobbering values on the old one.
        _currentCondition = new SerializableOntModelImpl();
        _conditionRVMContainer = new KAoSRoleValueMapContainer();
        _conditionClassName = null;
        _pertinentHistory = null;
        _pertinentState = null;
        _pertinentStateRVMContainer = new KAoSRoleValueMapContainer();

        _hasDesc = null;
        _hasPertinentHistory = null;
        _hasPertinentState = null;
    }


    /**
     * Gets the condition and packages the relevant information together in an Ontology condition container.
     *
     * @return        the Ontology condition container containing the information necessary to describe the condition
     * @throws ConditionBuildingNotCompleted if the condition-building process is not completed
     */
    public OntologyConditionContainer getCondition() throws ConditionBuildingNotCompleted {
        // Any exception while packaging, including one from the history builder, is converted into
        // ConditionBuildingNotCompleted.
        try {
            String stateName = null;
            SerializableOntModelImpl stateModel = null;
            OntologyActionHistoryContainer history = null;
            // History and state are optional. When either is absent, nulls are passed through to
            // the container.
            if(_pertinentHistory != null){
                history = _pertinentHistory.getOntologyActionHistoryContainer();
            }
            if(_pertinentState != null){
                stateName = _pertinentState.getClassName();
                stateModel = _pertinentState.getOntClass();
            }
            OntologyConditionContainer ret = new OntologyConditionContainer(_conditionClassName, _currentCondition,
                                                                            history,stateName, stateModel);
            ret.setConditionRVM(_conditionRVMContainer);
            ret.setPertinentStateRVM(_pertinentStateRVMContainer);
            return ret;
        }
        catch (Exception e) {
            e.printStackTrace();
            String message = e.getMessage();
            // getMessage() can be null, for example on a NullPointerException, so the class name
            // keeps the wrapped message non-empty.
            if(message == null) message = e.getClass().getName();
            throw new ConditionBuildingNotCompleted(message);
        }
    }


    /**
     * Gets the condition text.
     *
     * @return        always null; condition text is not supported
     */
    public String getConditionAsText() {
        return null;
    }

    /**
     * Gets the condition model (the actual interal model).
     *
     * @return        the Serializable Ont model containing the condition description for a policy
     */
    public SerializableOntModelImpl getConditionModel() {
        return _currentCondition;
    }


    /**
     * Gives the condition class name and adds a comment of no desc yet to that class.
     *
     * @param className        the name to be given to the condition class
     */
    public void setConditionClassName(String className) {

        _conditionClassName = className;

        // link this condition to its class
        _conditionClass = _currentCondition.createClass(className);
        // This marker label is how readCondition later finds the condition class among all classes
        // in the model. The string must match the one tested there.
        _conditionClass.addLabel("coginst_" + "ConditionClassName", null);
        // Gives every named condition a placeholder comment, so getConditionDesc does not throw
        // ValueNotSet right after naming.
        setConditionDesc("description not set");
    }


    /**
     * Gets the role/value map corresponding to the condition.
     *
     * @return        the role/value map for the condition
     */
    public KAoSRoleValueMapContainer getConditionRVMContainer() {
        return _conditionRVMContainer;
    }


    /**
     * Gets the condition class name.
     *
     * @return        the condition class name, or null if no condition class name provided yet
     * @throws ValueNotSet declared but not thrown
     */
    public String getConditionClassName() throws ValueNotSet {
        if (_conditionClassName != null) {
            return _conditionClassName;
        } else {
            return null;
        }
    }

     // SIMPLE PROPERTIES FOR CONDITION CLASS

    /**
     * Sets the description or "comment" for a condition.
     *
     * @param desc        the new description for the condition
     */
    public void setConditionDesc(String desc) {

        if (_hasDesc != null) {
            // setPropertyValue with null removes all existing values, so at most one comment
            // remains after the add below.
            _conditionClass.setPropertyValue(_hasDesc, null);  // clobber old values
        } else {
            // The property is created once per model and then reused for every later description
            // change.
            _hasDesc = _currentCondition.createDatatypeProperty("http://www.w3.org/2000/01/rdf-schema#" + "comment");
        }

        try {
            // Failures are only logged. The caller is not told that the description was not
            // stored.
            _conditionClass.addProperty(_hasDesc, desc);
        } catch (Exception e) {
            printDebugString("Exception " + e, 4);
            e.printStackTrace();
        }
    }


    /**
     * Gets the description (or "comment") for a condition.
     *
     * @return        the description of the condition
     * @throws ValueNotSet if the condition comment is not set
     */
    public String getConditionDesc() throws ValueNotSet{

        if (_hasDesc != null) {
            // Only one value is expected, because setConditionDesc clears earlier ones before
            // adding.
            RDFNode rn = _conditionClass.getPropertyValue(_hasDesc);
            return rn.toString();
        }
        else {
           throw new ValueNotSet();
        }
    }

    /**
     * Removes label info associated with a given condition resource.
     *
     * @param dc        the condition resource whose relevant info needs to be removed
     */
    private void removeLableInfo(OntResource dc) {
        // A null lexical form and null language match every label, including the marker label that
        // readCondition relies on.
        dc.removeLabel(null,null);
    }


    /**
     * Sets the pertinent history ActionHistoryBuilder for the condition.
     *
     * @param history        the pertinent history class to associate with the condition
     */
    public void setPertinentHistoryClass(ActionHistoryBuilder history) {
        // The builder is stored before the model is touched. A null history is therefore kept, and
        // the resulting failure on getClassName is caught and logged below.
        _pertinentHistory = history;
        // clobber prior stuff
        if (_hasPertinentHistory != null) {
            _conditionClass.setPropertyValue(_hasPertinentHistory, null);
        } else {
            _hasPertinentHistory = _currentCondition.createDatatypeProperty(ConditionConcepts.hasPertinentHistory());
        }
        try{
            _conditionClass.addProperty(_hasPertinentHistory, history.getClassName());
        }
        catch(Exception e){
            printDebugString("Exception " + e, 4);
            e.printStackTrace();
        }
    }


    /**
     * Gets the pertinent history class for the condition.
     *
     * @return        the ActionHistoryBuilder containing the action history builder for this condition
     */
    public ActionHistoryBuilder getPertinentHistoryClass() {
        return _pertinentHistory;
    }

     /**
     * Sets role/value map container for roles shared by all instances of the pertinent history class.
     *
     * @param container        the role/value map container to associate with the condition
     */
    public void setPertinentHistoryRVMContainer(KAoSRoleValueMapContainer container) {
        // Delegates to the pertinent history builder, so setPertinentHistoryClass must have been
        // called first.
        _pertinentHistory.setRegisteredActionRVMContainer(container);
    }


    /**
     * Gets the role/value map container corresponding to the pertinent history.
     *
     * @return        the role/value map for the pertinent history class shared by all instances
     */
    public KAoSRoleValueMapContainer getPertinentHistoryRVMContainer() {
        // Also requires a pertinent history to be set.
        return _pertinentHistory.getRegisteredActionRVMContainer();
    }

    /**
     * Sets the Pertinent state class for the condition.
     *
     * @param state        the pertinent state class to associate with the condition
     */
    public void setPertinentStateClass(KAoSClassBuilderImpl state) {
        // Same order as the history setter: stored first, and a null state is kept while the
        // getClassName failure is only logged.
        _pertinentState = state;
        // clobber prior stuff
        if (_hasPertinentState != null) {
            _conditionClass.setPropertyValue(_hasPertinentState, null);
        } else {
            _hasPertinentState = _currentCondition.createDatatypeProperty(ConditionConcepts.hasPertinentState());
        }
        try{
            _conditionClass.addProperty(_hasPertinentState, state.getClassName());
        }
        catch(Exception e){
            printDebugString("Exception " + e, 4);
            e.printStackTrace();
        }
    }


    /**
     * Gets the pertinent state class for the condition.
     *
     * @return        the KAoSClassBuilderImpl containing the pertinent class to describe this condition
     */
    public KAoSClassBuilderImpl getPertinentStateClass() {
        return _pertinentState;
    }

     /**
     * Gets role/value map container for roles shared by all instances of the pertinent state class.
     *
     * @return        the role/value map container associated with this condition
     */
    public KAoSRoleValueMapContainer getPertinentStateRVMContainer() {
        return _pertinentStateRVMContainer;
    }


    /**
     * Sets role/value map container for roles shared by all instances of the pertinent state class.
     *
     * @param container        the role/value map container to associate with this condition
     */
    public void setPertinentStateRVMContainer(KAoSRoleValueMapContainer container) {
         // The given object is kept as-is and later handed to the container returned by
         // getCondition.
         _pertinentStateRVMContainer = container;
    }


    /**
     * Shows all the details of the current condition.
     */
    public void showCondition() {
        try {
            printDebugString("\n\n \n\n ### the condition class ", 4);

            // The model is written straight to standard output rather than through the logger.
            _currentCondition.write(new OutputStreamWriter(System.out), "RDF/XML-ABBREV");

            if (_pertinentHistory != null) {
                printDebugString("\n\n \n\n ### the pertinent history class :", 4);
                _pertinentHistory.showClass(_logger, 5);
            }
            if (_pertinentState != null) {
                printDebugString("\n\n \n\n ### the pertinent state class :", 4);
                _pertinentState.showClass(_logger, 5);
            }

        } catch (Exception e) {
            printDebugString("\n unable to show policy " + e, 4);
            e.printStackTrace();
        }
    }


    public void readFromOntologyConditionContainer(OntologyConditionContainer occ){
        // Condition fields are rebuilt from the container's condition model before history and
        // state are taken from the container.
        readConditionFromModel(occ.getConditionModel());
        OntologyActionHistoryContainer oahc = occ.getPertinentHistoryContainer();
        if(oahc != null){
            try{
                // A failure here is only printed. _pertinentHistory may then hold a builder that
                // was only partly read.
                _pertinentHistory = new ActionHistoryBuilder(oahc.getHistoryBuilderClassName());
                _pertinentHistory.readFromActionHistoryContainer(oahc);
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
        // The state class name decides whether a pertinent state exists. The state role/value map
        // is replaced only in that case.
        if(occ.getPertinentStateClassName() != null){
            _pertinentState = new KAoSClassBuilderImpl(occ.getPertinentStateModel(), occ.getPertinentStateClassName());
            _pertinentStateRVMContainer = occ.getPertinentStateRVM();
        }
    }


    /**
     * Reads the condition information from the specified model.
     * @param om        the condition model containing required information
     */
    private void readConditionFromModel(SerializableOntModelImpl om) {
        // A null model is stored, but the class and property fields are left as they were.
        _currentCondition = om;
        if (om != null) {
            readCondition();
            readConditionProperties();
        }
    }


    /**
     * Gets the condition information
     */
    private void readCondition() {
        if (_currentCondition == null) {
            return;
        }
        OntClass oc;
        Iterator it = _currentCondition.listClasses();
        // Every class is scanned. If several carry the marker label, the last one listed wins.
        while (it.hasNext()) {
            oc = (OntClass) it.next();
            if (oc.hasLabel("coginst_" + "ConditionClassName", null)) {
                _conditionClassName = oc.getURI();
                _conditionClass = oc;
                printDebugString("****  condition class name " + _conditionClassName, 4);
            }
        }

    }


    /**
     * Reads the condition properties from the specified model.
     */
    private void readConditionProperties() {

        if (_currentCondition == null) { return; }
        if (_conditionClass == null) { return;}

        try {
            // Recovers the existing property handles by URI, so later setters clobber the stored
            // values instead of creating duplicates.
            StmtIterator sti = _conditionClass.listProperties();
            while (sti.hasNext()) {
                Statement s = sti.nextStatement();
                Property dp = s.getPredicate();
                if (dp.getURI().equals("http://www.w3.org/2000/01/rdf-schema#comment")) {
                    _hasDesc = (DatatypeProperty)dp.as(DatatypeProperty.class);
                }
                else if (dp.getURI().equals(ConditionConcepts.hasPertinentHistory())){
                    _hasPertinentHistory = (DatatypeProperty)dp.as(DatatypeProperty.class);
                }
                else if (dp.getURI().equals(ConditionConcepts.hasPertinentState())){
                    _hasPertinentState = (DatatypeProperty)dp.as(DatatypeProperty.class);
                }
            }
        } catch (Exception e) {
            printDebugString("\n unable to read instance properties from model", 4);
            e.printStackTrace();
        }

    }



    // DEBUGGING

    /**
     * Debugging utility to print string based on debugLevel (smaller numbers have higher priority).
     * @param msg                     the message to be printed
     * @param loggerDisplayLevel      the level for which this should be considered important
     */
    private void printDebugString(String msg, int loggerDisplayLevel) {
        // The message is appended directly to the class name with no separator. A lower level
        // number means higher priority.
        _logger.logMessage("**** " + getClass().getName() + msg, loggerDisplayLevel);
    }

    /**
     * Field initializers run before either constructor's body, so logging works even after the
     * PolicyMsg constructor, which sets nothing else.
     */
    private Logger _logger = Logger.getLogger(this);
}
