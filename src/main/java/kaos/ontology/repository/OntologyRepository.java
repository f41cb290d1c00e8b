package kaos.ontology.repository;

import com.hp.hpl.jena.ontology.OntModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.undo.UndoManager;

import jtp.InconsistencyException;
import jtp.ReasoningException;
import jtp.ReasoningStep;
import jtp.ReasoningStepIterator;
import jtp.context.owl.OWLReasoningContext;
import jtp.fol.CNFSentence;
import jtp.fol.Clause;
import jtp.fol.Literal;
import jtp.fol.SubstUtils;
import jtp.fol.Symbol;
import jtp.fol.Unifyable;
import jtp.fol.Variable;
import jtp.rs.RSUtils;
import jtp.undo.Snapshot;
import jtp.undo.SnapshotUndoManager;

import kaos.core.service.directory.KAoSDirectoryService;
import kaos.core.util.Logger;
import kaos.ontology.DefaultOntologies;
import kaos.ontology.management.UnknownConceptException;
import kaos.ontology.management.UnknownNamespaceException;
import kaos.ontology.util.OntModelUtils;
import kaos.ontology.util.OntologyLanguageTagSelector;
import kaos.ontology.vocabulary.OWLConcepts;

/**
 * <code>OntologyRepository</code> wraps the JTP reasoning context.
 * It converts resource names between the plain and the JTP formats,
 * enumerates the loaded ontologies and caches results of 
 * computations when queries with unbound variables are used. 
 * The idea is to minimize time of subsequent routine queries
 * to access for the same information.
 *
 */
public class OntologyRepository
{
    /**
     * To access ontology.
     */
    OWLReasoningContext myReasoningContext;

    /**
     * Class responsible for reading, updating and writing loaded domain
     * ontologies.
     */
    private OntologyLoader myOntologyLoader;

    /**
     * To install domains when notifications are received
     * after ontology loading.
     */
    KAoSDirectoryService myKAoSDirectoryService;

    /**
     * Storage variable to be used to hold the filtered namespaces.
     */
    private Set myFilteredNamespaces = new HashSet();

    /**
     * Storage variable to be used to hold the list of all classes defined.
     */
    private Set allClasses = new HashSet();

    /**
     * Filtered namespaces in effect when <code>allClasses</code> was loaded.
     */
    private Set allClassesFilter = null;

    /**
     * Storage variable to be used to hold the list of all properties defined.
     */
    private Set allProperties = new HashSet();

    /**
     * Filtered namespaces in effect when <code>allProperties</code> was loaded.
     */
    private Set allPropertiesFilter = null;

    /**
     * Storage variable to be used to hold the list of all resources defined.
     */
    private Set allConcepts = new HashSet();

    /**
     * Map for caching direct instances of classes after they were for the
     * first time calculated.
     * For each class name in the map corresponds set of its direct instances.
     */
    private Map instancesOfClasses = new HashMap();

    /**
     * Map for caching direct superclasses of classes after they were for the
     * first time calculated.
     * For each class name in the map corresponds set of its direct superclasses.
     */
    private Map superClassesOfClasses = new HashMap();

    /**
     * Map for caching direct subclasses of classes after they were for the
     * first time calculated.
     * For each class name in the map corresponds set of its direct subclasses.
     */
    private Map subClassesOfClasses = new HashMap();

    /**
     * Map for caching superproperties of properties after they were for the
     * first time calculated.
     * For each property name in the map corresponds set of its direct superproperties.
     */
    private Map superPropertiesOfProperties = new HashMap();

    /**
     * Map for caching subproperties of properties after they were for the
     * first time calculated.
     * For each property name in the map corresponds set of its direct subproperties.
     */
    private Map subPropertiesOfProperties = new HashMap();

    /**
     * Storage variable used to cache range for a given class and property 
     * as calculated by <code>getRangeOnPropertyForClass</code>. 
     * The cached relations are from class names to maps, which in turn 
     * relate property names to their ranges.
     */
    private Map foundPropertyRangesForClasses = new HashMap();

    /**
     * Storage variable used to cache classes defined in a given namespace.
     */
    private Map foundClassesDefinedInNamspaces = new HashMap();

    /**
     * Storage variable used to cache properties defined in a given namespace.
     */
    private Map foundPropertyDefinedInNamspaces = new HashMap();

    /**
     * Storage variable used to cache individuals defined in a given namespace.
     */
    private Map foundInstancesDefinedInNamspaces = new HashMap();

    /**
     * Storage variable used to cache namespaces imported by a given namespace.
     */
    private Map foundNamespacesImportedByNamspaces = new HashMap();

    /**
     * Storage variable used to cache mapping from concepts to their ontological
     * namespaces through <code>getOntologyDefinitionForConcept</code> method.
     */
    private Map foundConceptsOntologyMapping = new HashMap();

    /**
     * Maximal depth used in reasoning functions; can be specified through 
     * <code>kaos.ontology.repository.maxReasoningDepth</code> property
     * passed to Java on system startup.
     * If this property was not specified, the default value is 30.
     */
    static private int maxDepth = 30;

    /**
     * The name of the property allowing to specify the default reasoning depth
     * on the JVM starup, e.g.
     * <code>java -Dkaos.ontology.repository.maxReasoningDepth=40</code>
     */
    public final static String maxDepthProperty = 
        "kaos.ontology.repository.maxReasoningDepth";

    /**
     * Runs once when the class is loaded, so the property must be set before the first use of this
     * class.
     */
    static
    {
        String maxDepthProp = System.getProperty(maxDepthProperty);
        if(maxDepthProp != null)
        {
            // A value that is not an integer makes parseInt throw, which fails class
            // initialization.
            maxDepth = Integer.parseInt(maxDepthProp);
        }
    }

    /**
     * Constructor. Initializes reasoning engine and other necessary classes.
     */
    public OntologyRepository()
    {
        this(true);
    }

    /**
     * Constructor. Initializes reasoning engine and other necessary classes.
     */
    public OntologyRepository(boolean loadDefaultOntologies)
    {
        // A reasoning context is created only for OWL.
        if(OntologyLanguageTagSelector.isOWL())
        {
           myReasoningContext = new OWLReasoningContext();
        }
        else
        {
           printDebugString(".OntologyRepository: DAML is not supported anymore", 1);		
        }
        long tStamp = 0;
        try
        {
          printDebugString(".OntologyRepository: Initializing the reasoning context", 5); 

          tStamp = System.currentTimeMillis(); 
          // The depth is applied when this repository is built. Later changes through
          // setReasoningDepth reach only repositories created afterwards.
          myReasoningContext.setUp();
          myReasoningContext.setMaxDepth(maxDepth);

          //initialize the ontology loading capability of kAoS
          myOntologyLoader = new OntologyLoader();
          myOntologyLoader.setOntContext(this);

          //load the default KAoS ontologies
          if(loadDefaultOntologies) {
            // -1 is the depth passed for a recursive load of the default ontologies.
            myOntologyLoader.recursiveLoadKB(DefaultOntologies.genericKAoSOntology(),-1);
          }
          if(logger.isEnabledFor(4))
          {
            printDebugString(".OntologyRepository: Done; took "+(System.currentTimeMillis()-tStamp) + " ms" + '\n', 5);
          }
        }
        catch(Exception ex)
        {
            // The constructor never throws. A setup failure is only printed and logged.
            ex.printStackTrace();
            printDebugString(".OntologyRepository: setUp failed " + ex + '\n', 1);
        }
        // Runs outside the try, so the default filters are set even when setup failed.
        initFilteredNamespaces();
    }

    /**
     * Set up default depth used in reasoning functions.
     * @param depth <code>int</code> a value of default reasoning depth.
     */
    static public void setReasoningDepth(int depth)
    {
        // Changes the static depth used by constructors. Contexts already set up keep their depth.
        maxDepth = depth;
    }

    /**
     * Sets notification reference to the directory service calling this method.
     * @param kaosDirectoryService <code>KAoSDirectoryService</code>.
     */
    public void setNotificationRef(KAoSDirectoryService kaosDirectoryService)
    {
        myKAoSDirectoryService = kaosDirectoryService;
        myOntologyLoader.setNotificationRef(kaosDirectoryService);
    }

    /**
     * Return <code>myOntologyLoader</code>.
     * @return myOntologyLoader <code>OntologyLoader</code>.
     */
    public OntologyLoader getOntologyLoader()
    {
        return myOntologyLoader;
    }

    /**
     * Resets <code>myOntologyLoader</code> to a state read from a given file.
     * If the given String is <code>null</code>, creates a new one; if the
     * state cannot be read from the file successfully, keeps the old one. 
     * The file is treated as an object serialization of <code>OntologyLoader
     * </code>.
     * @param ontlogyListFileName <code>String</code> full path to the file 
     *                            where an object describing backup state of 
     *                            <code>OntologyLoader</code> is. 
     */
    public void resetOntologyLoader(String ontlogyListFileName)
    {
        OntologyLoader oldOntologyLoader = myOntologyLoader;
        try
        {
            if(ontlogyListFileName != null)
            {
                // The file must hold a serialized OntologyLoader, otherwise the cast throws and
                // the old loader is kept.
                ObjectInputStream inStream = new ObjectInputStream(
                           new FileInputStream(new File(ontlogyListFileName)));
                myOntologyLoader = (OntologyLoader)inStream.readObject();
            }
            else
            {
                myOntologyLoader = new OntologyLoader();
            }
            // Inside the try, so a failure here also restores the previous loader.
            myOntologyLoader.setOntContext(this);
        }
        catch(Exception ex)
        {
            // Any failure, including a missing file, restores the previous loader and is only
            // logged.
            myOntologyLoader = oldOntologyLoader;
            printDebugString(".resetOntologyLoader: exception " + ex,
                             2);
        }
    }

    /**
     * Initiates loading from an ontology at a given URL.
     * Invalidates all cached answers from ontologies.
     * @param url <code>URL</code> The url of the ontology to be loaded
     */
    synchronized public void loadKB(URL url) 
        throws ReasoningException, IOException 
    {
        // Caches are flushed after the knowledge base changes, so lookups made later see the new
        // content.
        myReasoningContext.loadKB(url); 
        flushCaches();
    }

    /**
     * A wrapper for JTP.tell. Adds ability to assert a statement in KIF format.
     * Invalidates all cached answers from ontologies.
     * @param assertion the sentence (in FOL) to be asserted
     * @return the number of new forward-chained assertions that resulted from
     *         this assertion 
     */
    synchronized public int tellKifString(String assertion) throws ReasoningException
    {
        // Flushed before telling, so cached answers are dropped even if the assertion throws.
        flushCaches();
        if(logger.isEnabledFor(5))
        {
            printDebugString(".tellKifString: " + convertStatementToJTPFormat(assertion), 5);
        }
        return myReasoningContext.tellKifString(convertStatementToJTPFormat(assertion));
    }

    /**
     * A wrapper for JTP untell. Retracts a statement in KIF format.
     * Invalidates all cached answers from ontologies.
     * @param assertion the sentence (in KIF) to be removed from the knowledge base
     */
    public void untellKifString(String assertion) throws ReasoningException
    {
        // Flushed before retracting, so cached answers are dropped even if the retraction throws.
        flushCaches();
        if(logger.isEnabledFor(5))
        {
            printDebugString(".untellKifString: " + convertStatementToJTPFormat(assertion), 5);
        }
        myReasoningContext.untellKifString(convertStatementToJTPFormat(assertion));
    }

    /**
     * A wrapper for JTP.tell. Adds ability to assert a statement in OWL format.
     * Invalidates all cached answers from ontologies.
     * @param assertion the sentence (in FOL) to be asserted
     * @return the number of new forward-chained assertions that resulted from
     *         this assertion 
     */
    public int tellOwlString(String assertion) throws ReasoningException
    {
        // Flushed before telling, so cached answers are dropped even if the assertion throws.
        flushCaches();
        if(logger.isEnabledFor(5))
        {
            printDebugString(".tellOwlString: " + convertStatementToJTPFormat(assertion), 5);
        }
        return myReasoningContext.tellOwlString(convertStatementToJTPFormat(assertion));
    }

    /**
     * A wrapper for JTP untell. Retracts a statement in OWL format.
     * Invalidates all cached answers from ontologies.
     * @param assertion the statement to be removed from the knowledge base
     */
    public void untellOwlString(String assertion) throws ReasoningException
    {
        // Flushed before retracting, so cached answers are dropped even if the retraction throws.
        flushCaches();
        if(logger.isEnabledFor(5))
        {
            printDebugString(".untellOwlString: " + convertStatementToJTPFormat(assertion), 5);
        }
        myReasoningContext.untellOwlString(convertStatementToJTPFormat(assertion));
    }

    /**
     * Returns the undo manager of the reasoning context.
     * @return an UndoManager instance
     */
    public UndoManager getUndoManager() {
      return myReasoningContext.getUndoManager();
    }

    /**
     * Returns list of the namespaces that were loaded to ontologies.
     * @return <code>Set</code> of <code>String</code> names.
     */
    public Set getListOfLoadedOntologies()
    {
        return myOntologyLoader.getListOfLoadedOntologies();
    }

    /**
     * Returns list of the namespaces that were loaded to ontologies plus
     * default ontologies.
     * @return <code>Set</code> of <code>String</code> names.
     */
    public Set getAllNamespaces()
    {
        Set myResult = getListOfLoadedOntologies();
        // Drops the final character, so "urn:KAoS#" is stored as "urn:KAoS", matching namespaces
        // cut before '#'.
        myResult.add("urn:KAoS#".substring(0, "urn:KAoS#".length()-1));
        myResult.add("urn:KAoS#".substring(0, "urn:KAoS#".length()-1));
        myResult.add("urn:KAoS#".substring(0, "urn:KAoS#".length()-1));

        try
        {
            // The OWL-S loader is looked up by name, so that class need not be present. Its
            // absence or failure is only logged. ExceptionInInitializerError must be caught before
            // LinkageError because it is a subclass.
            Class owlsLoaderCls =
               Class.forName("kaos.owls.ontology.OwlsOntClassLoader");
            Class[] constructorParamTypes = {};
            Constructor owlsLoaderConstructor =
                owlsLoaderCls.getConstructor(constructorParamTypes);
            Object[] constructorParams = {};
            // An instance is created before the static field is read below.
            owlsLoaderConstructor.newInstance(constructorParams);
            Field KAOS_OWLS_NAMESPACEField = 
                owlsLoaderCls.getField("KAOS_OWLS_NAMESPACE");
            // The field is static, so the object passed to get is ignored.
            String kaosOWLSNAMESPACE = (String)KAOS_OWLS_NAMESPACEField.get(owlsLoaderCls);
            if(kaosOWLSNAMESPACE != null)
            {
                // The last character of the namespace is dropped, as for the fixed namespace
                // above.
                myResult.add(
                    kaosOWLSNAMESPACE.substring(0,
                                                kaosOWLSNAMESPACE.length()-1));
            }
            else if(logger.isEnabledFor(2))
            {
                printDebugString(".getAllNamespaces: obtained an empty OWL-S namespace",
                                 2);
            }
        }
        catch(ClassNotFoundException e1)
        {
            if(logger.isEnabledFor(5))
            {
                printDebugString(".getAllNamespaces: exception: " + e1,
                                 5);
            }
        }
        catch(ExceptionInInitializerError e2)
        {
            if(logger.isEnabledFor(5))
            {
                printDebugString(".getAllNamespaces: exception: " + e2,
                                 5);
            }
        }
        catch(LinkageError e3)
        {
            if(logger.isEnabledFor(5))
            {
                printDebugString(".getAllNamespaces: exception: " + e3,
                                 5);
            }
        }
        catch(Exception e4)
        {
            if(logger.isEnabledFor(5))
            {
                printDebugString(".getAllNamespaces: exception: " + e4,
                                 5);
            }
        }

        if(logger.isEnabledFor(5))
        {
            printDebugString(".getAllNamespaces:" + myResult,
                             5);
        }
        return myResult;
    }
        
    /**
     * Initiates initial content for the filtered namespaces storage variable.
     */
    private void initFilteredNamespaces()
    {
        // Filtering starts with the default ontologies plus one fixed namespace.
        myFilteredNamespaces.addAll(
           OntologyLanguageTagSelector.getDefaultOntologies());
        myFilteredNamespaces.add("http://www.time-ontology.example/damltime/time-entry.owl");
    }

    /**
     * Returns the filtered namespaces.
     * @return myFilteredNamespaces
     */
    public Set getFilteredNamespaces()
    {
	return myFilteredNamespaces;
    }
	
    /**
     * Adds a namespace to filtered list.
     */
    public void addFilteredNamespace(String namespace)
    {
        myFilteredNamespaces.add(namespace);
        // Cached answers were filtered with the old set, so they are dropped.
        flushCaches();
    }

    /** Remove one of filtered namespaces
     * @param namespace String.
     */
    public void removeFilteredNamespace(String namespace){
        myFilteredNamespaces.remove(namespace);
        // Cached answers were filtered with the old set, so they are dropped.
        flushCaches();
    }

    /**
     * Test if a given concept lies within filtered namespaces.
     */
    public boolean filterConcept(String inputConcept)
    {
        if(logger.isEnabledFor(5)){
            printDebugString(".filterConcept: filtered concept - " + inputConcept, 5);
        }
	
        // True means the concept is filtered out. The namespace is the text before the first '#'.
        // A name without '#' is filtered only when the empty namespace is filtered and the name
        // starts with "Anon". A null concept throws NullPointerException here.
        int hashIndex = inputConcept.indexOf('#');
 	
        if(hashIndex >= 0){
            String currentConceptNameSpace = inputConcept.substring(0, hashIndex);
            if(logger.isEnabledFor(5)){
                printDebugString(".filterConcepts: current concept namespace - " + currentConceptNameSpace, 5);
            }
            if(myFilteredNamespaces.contains(currentConceptNameSpace)){
                return true;
            }else{
                return false;
            }
        }else{
            //check if the empty string is filtered
            if(myFilteredNamespaces.contains("") && inputConcept.startsWith("Anon"))
            {
                return true;
            }
            return false;
        }

    }

    /**
     * Filters out the set  of concepts based on the concept namespace.
     * If the namespace is present in the filteredNamespaces, the concept is taken out.
     * @param inputConcepts the set of concepts to be filtered, type String in Jena-format
     * @return the resulted set of concepts
     */
    public Set filterConcepts(Set inputConcepts)
    {
        // Returns a new set. The input set is not changed.
        Set myResults = new HashSet();
        Iterator inputConceptsIT = inputConcepts.iterator(); 

        while(inputConceptsIT.hasNext()){//check all current concepts in concept list
            String inputConcept = (String)inputConceptsIT.next(); 
            if(logger.isEnabledFor(5)){
                printDebugString(".filterConcepts: current concept - " + inputConcept, 5);
            }

            //if the namespace isn't filtered out, we have a valid concept, add it
            if(!filterConcept(inputConcept)){
                myResults.add(inputConcept);
            }
        }
        return myResults;
    }

    /**
     * Loads the ontology at a given URL through the ontology loader,
     * recursively if requested, and returns the loaded namespaces.
     */
    public Set loadOntology(String myURL, boolean recursiveLoad) throws ReasoningException,IOException
    {
        // The empty namespace is unfiltered while loading and filtered again afterwards only if it
        // was filtered before.
        boolean emptyNamespaceFiltered = false;
        if(myFilteredNamespaces.contains(""))
        {
            emptyNamespaceFiltered = true;
            myFilteredNamespaces.remove("");
        }
        Set myNamespaces;
        if(recursiveLoad)
        {
           // A recursive load passes -1 as the depth and a single load passes 0, as the
           // constructor does for the default ontologies.
           myNamespaces = myOntologyLoader.recursiveLoadKB(myURL, -1);
        }
        else
        {
           myNamespaces = myOntologyLoader.recursiveLoadKB(myURL, 0);
        }
        if(emptyNamespaceFiltered)
        {
            myFilteredNamespaces.add("");
        }
        return myNamespaces;
    }

    /**
     * Method to be invoked by ontology loader for a specific KB.
     */
    public void loadOntology(OntModel myOWLModel, boolean recursiveLoad) 
        throws ReasoningException, IOException
    {
        // Taken before anything is asserted so a failed load can be rolled back. The undo manager
        // must be a SnapshotUndoManager or this cast throws.
        Snapshot preModelState = 
            ((SnapshotUndoManager)myReasoningContext.getUndoManager()).getSnapshot();
        try
        {
            String untrimmedModelString = OntModelUtils.deconstructDAMLModel(myOWLModel);
            Set allLoadedOntologies = getListOfLoadedOntologies();
            if(logger.isEnabledFor(5))
            {
               printDebugString(".loadOntology: asserting ontological model before trimmer:\n\n" +
                                          untrimmedModelString,
                                5);
            }
            // The textual model is trimmed against the ontologies already loaded before it is
            // asserted.
            String myOWLModelString = OntModelUtils.trimDAMLModel(untrimmedModelString,
                                                                  allLoadedOntologies);
            if(logger.isEnabledFor(4))
            {
               printDebugString(".loadOntology: asserting ontological model:\n\n" +
                                          myOWLModelString,
                                4);
            }
            // The whole model is asserted in one tellString call. A failure anywhere rolls it all
            // back below.
            int numberOfAssertion = myReasoningContext.tellString(myOWLModelString);
            if(logger.isEnabledFor(4))
            {
               printDebugString(".loadOntology: the number of forward-chained assertions that resulted from this load  - " +
                                numberOfAssertion + "\n", 4);
            }
        }
        catch(Exception ex)
        {
            String errorString = "OWL Model not loaded correctly into JTP: " + ex;
            ex.printStackTrace();
            // For an inconsistency the proof is added to the logged message.
            if(ex instanceof InconsistencyException)
            {
               InconsistencyException icx = (InconsistencyException)ex;
               errorString += "\nAn inconsistency occurred while asserting the model. See the proof above.\n"
                              + icx.getProof();
            }
            printDebugString(".loadOntology: " + errorString, 2);

            // Restores the reasoner to the snapshot taken before this load.
            try
            {
              ((SnapshotUndoManager)myReasoningContext.getUndoManager()).revertToSnapshot(preModelState);
              printDebugString(".loadOntology: Successfully returned the JTP to the state before loading the inconsistent model.\n", 4);
            }
            catch(Exception exInternal)
            {
                printDebugString(".loadOntology: Attempt to return the JTP to the state" + 
                             " before loading the inconsistent model FAILD.\n", 1);
                printDebugString(".loadOntology: State of the JTP is not consistent, probably unusable.\n", 1);
                // If the rollback itself fails, the exception says the reasoner state may be
                // unusable.
                throw new ReasoningException("OWL Model not loaded correctly into JTP: " + ex + 
                  "\nState of the JTP is not consistent, probably unusable: " + exInternal);
            }
            // A failed but rolled-back load still throws, and the caches are left as they were.
            throw new ReasoningException(errorString);
        }
        // Caches are flushed only after a successful assertion.
        flushCaches();
    }

    /**
     * Checks if the given statement is true, false otherwise.
     * @param <code>statement</code> statement to be proved.
     * @return result <code>boolean</code> result of the proof.
     * @throws ReasoningException if inference mechanism throws exception.
     */
    synchronized public boolean testTrue(String statement)
        throws ReasoningException 
    {
        //transfrom to JTP format the subject
        String statementJTP = convertStatementToJTPFormat(statement);
        if(logger.isEnabledFor(5))
        {
            printDebugString(".testTrue: tested statement - " + statementJTP, 5); 
        }
 
        ReasoningStepIterator rsi = myReasoningContext.ask(statementJTP);
        // Proved when the reasoner yields at least one step; only that first step is produced.
        return rsi.next() != null;
    }

    /**
     * Gets the first value of the <code>property</code> in which the 
     * resource is the <code>subject</code>.
     * @param property <code>String</code> that is a property name 
     *        in Jena format.
     * @param subject <code>String</code> is a resource name in Jena format on 
     *        which the property is defined.
     * @return resource <code>String</code> in Jena 
     *                  format that is a resource name of the value,
     *                  or <code>null</code> if none is found or it is filtered.
     * @throws ReasoningException if inference mechanism throws exception.
     */
    synchronized public String getUniqueValueForProperty(String property, 
        String subject) throws ReasoningException
    {
        ReasoningStepIterator rsi = 
            myReasoningContext.ask("(" + convertStringToJTPFormat(property) + 
                      " " + convertStringToJTPFormat(subject) + " ?val)"); 
        // Only the first answer is considered. If its value is filtered, null is returned even
        // when later answers exist.
        ReasoningStep rs = rsi.next();
        if(rs != null)
        {
            // For a query "(property subject ?val)" the value is argument 1 of the answered
            // literal.
            Literal lit = SubstUtils.deReferenceLiteral((Literal)rs.getGoal());
            //the value is in the 2nd position
            String possibleReturnVale = 
                convertJTPFormatToString(String.valueOf(lit.getArgs().get(1)));
            if(!filterConcept(possibleReturnVale))
              return possibleReturnVale;
            else
              return null;
              
        }
        
        return null;
    }

    /**
     * Gets all values of the <code>property</code> in which the 
     * resource is the <code>subject</code>.
     * @param property <code>String</code> that is a property name 
     *        in Jena format.
     * @param subject <code>String</code> is a resource name in Jena format on 
     *        which the property is defined.
     * @return resources <code>Set</code> of <code>String</code>s in Jena 
     *                   format that is resource names that are values.
     * @throws ReasoningException if inference mechanism throws exception.
     */
    synchronized public Set getValuesForProperty(String property, 
        String subject) throws ReasoningException
    {
        Set values = new HashSet();

        if(logger.isEnabledFor(5))
        {
           printDebugString(".getValuesForProperty: (" + convertStringToJTPFormat(property) +
                     " " + convertStringToJTPFormat(subject) + " ?val)", 5);
        }

        ReasoningStepIterator rsi = 
            myReasoningContext.ask('('+ convertStringToJTPFormat(property) + 
                      ' ' + convertStringToJTPFormat(subject) + " ?val)");
        ReasoningStep rs;
        while((rs = rsi.next()) != null)
        {
            Literal lit = SubstUtils.deReferenceLiteral((Literal)rs.getGoal());
            //object must be in the 2nd position
            values.add(
                convertJTPFormatToString(String.valueOf(lit.getArgs().get(1))));
        }
        // Values are converted before filtering because filterConcept expects plain names.
        Set filteredValues = filterConcepts(values);
        return filteredValues;
    }

    /**
     * Gets all resources with assigned a given <code>property</code> <code>value</code>.
     * @param property <code>String</code> that is a property name 
     *        in Jena format.
     * @param value <code>String</code> in Jena format that is resource name
     *                                 that is value. 
     * @return resources <code>Set</code> of <code>String</code>s in Jena     
     *                   format that is resource names that are subjets.
     * @throws ReasoningException if inference mechanism throws exception.
     */
    synchronized public Set getResourcesWithValueForProperty(String property, 
        String value) throws ReasoningException
    {
        Set resources = new HashSet();
        ReasoningStepIterator rsi = 
            myReasoningContext.ask('(' + convertStringToJTPFormat(property) + 
            " ?subj " + convertStringToJTPFormat(value) + ')'); 
        ReasoningStep rs;
        while((rs = rsi.next()) != null)
        {
            // For a query "(property ?subj value)" the subject is argument 0 of the answered
            // literal.
            Literal lit = SubstUtils.deReferenceLiteral((Literal)rs.getGoal());
            //subject must be in the 1st position
            resources.add(
                convertJTPFormatToString(String.valueOf(lit.getArgs().get(0))));
        }
        Set filteredResources = filterConcepts(resources);
        return filteredResources;
    }

    /**
     * Asks query with multiply bound variables.
     * Returns the values found for the variable <code>variableName</code>
     * in the <code>multiplyVariablesQuery</code>.
     * @param variableName <code>String</code> the name of the unbound variable
     *                      for which the results must be returned.
     * @param multiplyVariablesQuery <code>String</code> the multiply bounded
     *                               variable query to answer.
     */
    public Set askQuery(String variableName,String multiplyVariablesQuery) throws ReasoningException
    {
        if(logger.isEnabledFor(5))
        {
            printDebugString(".askQuery: query is - " + multiplyVariablesQuery + "\n", 5);
        }
        if(logger.isEnabledFor(5))
        {
            printDebugString(".askQuery: asked variable is - " + variableName + "\n", 5);
        }

        long timeBegin = System.currentTimeMillis();
        // The timing covers the whole query, including conversion and filtering.
        Map allValues = getValuesForMultiplyVariablesQuery(multiplyVariablesQuery);

        if(logger.isEnabledFor(5))
        {
            printDebugString(".askQuery: duration: " + (System.currentTimeMillis() - timeBegin) + "ms\n", 5);
        }

        if(allValues.containsKey(variableName))
        {
            // The variable name must match the name under which its values were collected. An
            // unknown name gives a new empty set.
            return (Set)allValues.get(variableName);
        }
        else
        {
            return new HashSet();
        }
    }

    /**
     * Asks query with multiply bound variables.
     * @param multiplyVariablesQuery <code>String</code> the multiply bounded
     *                               variable query to answer.
     */
    synchronized public Map getValuesForMultiplyVariablesQuery(String multiplyVariablesQuery) throws ReasoningException
    {
        String multiplyVariablesQueryJTP = convertStatementToJTPFormat(multiplyVariablesQuery);
        if(logger.isEnabledFor(5))
        {
            printDebugString(".getValuesForMultiplyVariablesQuery: query is - " + multiplyVariablesQueryJTP + "\n", 5);
        }

        Map values = new HashMap(5);
        ReasoningStepIterator rsi = myReasoningContext.ask(multiplyVariablesQueryJTP);
  
        ReasoningStep rs;
        while((rs = rsi.next()) != null)
        {
            // Only variables that appear in the query itself are kept. Bindings of variables
            // introduced inside the proof are dropped.
            Map bindings = getTopLevelBindings(rs);
            Set keyVariables = bindings.keySet();
            if(logger.isEnabledFor(5))
            {
               printDebugString(".getValuesForMultiplyVariablesQuery: keyVariables of the bindings - " + keyVariables, 5);
            } 
            if(logger.isEnabledFor(5))
            {
               printDebugString(".getValuesForMultiplyVariablesQuery: entries of the bindings - " + bindings.entrySet(),
                                5);
            }
            Iterator keyVariablesIterator = keyVariables.iterator();
            while(keyVariablesIterator.hasNext())
            {
                // Binding keys are Variable objects; results are grouped by their names. askQuery
                // looks its variable up under that same name.
                Object currentKeyObject = keyVariablesIterator.next();
                String currentKey = ((Variable)currentKeyObject).getName();

                if(logger.isEnabledFor(5))
                {
                   printDebugString(".getValuesForMultiplyVariablesQuery: key - " + currentKey, 5);
                }
                String currentValue;
                // getTopLevelBindings maps a query variable the proof left unbound to null, so
                // that variable is skipped for this answer.
                Object tempCurrentValue = bindings.get(currentKeyObject);
                //no binding present for that variable - skip
                if(tempCurrentValue == null)
                {
                    continue;
                }
                //binding is present for that variable
                if(!(tempCurrentValue instanceof Symbol))
                {
                    if(logger.isEnabledFor(4))
                    {
                       printDebugString(".getValuesForMultiplyVariablesQuery: current value - " + tempCurrentValue + " is not a Symbol", 4);
                    }
                    if(logger.isEnabledFor(4))
                    {
                       printDebugString(".getValuesForMultiplyVariablesQuery: is of class - " + tempCurrentValue.getClass().getName(), 4); 
                    }
                    // Values that are not Symbols are kept through their toString form. They are
                    // converted and filtered with the others below.
                    currentValue = tempCurrentValue.toString();
                }
                else
                {
                    Symbol currentSymbol = (Symbol)bindings.get(currentKeyObject);
                    //binding is not present for that variable
                    if(currentSymbol == null)
                    {
                        //no bindings found - skip
                        continue;
                    }
                    currentValue = currentSymbol.toString();
                }

                convertJTPFormatToString(currentValue);
                if(logger.isEnabledFor(5))
                {
                   printDebugString(".getValuesForMultiplyVariablesQuery: value - " + currentValue, 5);
                }
                // Each variable collects its values from all answers. Duplicate values across
                // answers collapse in the set.
                if(values.containsKey(currentKey))
                {
                    ((Set)values.get(currentKey)).add(currentValue);
                }
                else
                {
                    Set currentValuesSet = new HashSet(20);
                    currentValuesSet.add(currentValue);
                    values.put(currentKey, currentValuesSet);
                }
            }
        }
        //convert the collected values and filter them
        Iterator valuesKeyIT = values.keySet().iterator();
        while(valuesKeyIT.hasNext())
        {
            // Putting a new set under a key that already exists does not structurally change the
            // HashMap, so iterating its key set here does not throw
            // ConcurrentModificationException.
            String currentKey = (String)valuesKeyIT.next();
            Set currentSet = (Set)values.get(currentKey);
            if(currentSet != null)
            {
                Set convertedSet = new HashSet();
                Iterator currentSetIT = currentSet.iterator(); 
                while(currentSetIT.hasNext())
                { 
                    convertedSet.add(convertJTPFormatToString((String)currentSetIT.next())); 
                } 
                // Each set is replaced by its converted, filtered copy. A variable whose values
                // are all filtered still maps to an empty set.
                values.put(currentKey, filterConcepts(convertedSet)); 
            }
        }
        return values;
    }

    /**
     * Gets properties applicable the class <code>className</code>.
     * Skips properties defined in the default ontology namespaces.
     * @param className <code>String</code> in Jena query format that is 
     *        the name of the class for which properties are requested.
     * @return resultVector <code>Vector</code> or <code>String</code>-s 
     *                      that are names of properties.
     * @throws ReasoningException if inference mechanism throws exception.
     */
    public Vector getPropertiesApplicableTo(String className) throws ReasoningException
    {
        if(logger.isEnabledFor(5))
        {
           printDebugString(".getPropertiesApplicableTo: called for - " + className, 5); 
        }
        Vector classPropertiesVector = new Vector();

        //get all super and sub classes of className, including itself
        Set classNameSubClasses = getResourcesWithValueForProperty(
                                    "http://www.w3.org/2000/01/rdf-schema#subClassOf",
                                    className);
        Set classNameSuperClasses = getValuesForProperty(
                           "http://www.w3.org/2000/01/rdf-schema#subClassOf",
                           className);
        // The candidate set holds the class, its superclasses and its subclasses, so a domain on
        // any of them makes the property applicable.
        classNameSuperClasses.add(className);
        classNameSuperClasses.addAll(classNameSubClasses);

        if(logger.isEnabledFor(5))
        {
           printDebugString(".getPropertiesApplicableTo: all superclasses of - " + 
                                      classNameSuperClasses + " - " + classNameSuperClasses, 5); 
        }

        // Every rdf:Property is a candidate. The result order follows this set's iteration and is
        // not fixed.
        Set classProperties = getResourcesWithValueForProperty(
            "http://www.w3.org/1999/02/22-rdf-syntax-ns#type",
            "http://www.w3.org/1999/02/22-rdf-syntax-ns#Property");

        Iterator classPropertiesIT = classProperties.iterator();
        while(classPropertiesIT.hasNext())
        {
            String currentProperty = (String)classPropertiesIT.next();
            if(logger.isEnabledFor(5))
            {
               printDebugString(".getPropertiesApplicableTo: current property - " + currentProperty, 5);
            }

            //get current property's namespace
            int hashIndex = currentProperty.indexOf('#');				
            String currentPropertyNameSpace;
            // The namespace is the text before the first '#', or else before the first '/'. A
            // property with neither is skipped.
            if(hashIndex >= 0)
            {
                currentPropertyNameSpace = currentProperty.substring(0,
                                                                     hashIndex);
            }
            else
            {
                printDebugString(".getPropertiesApplicableTo: current property has not correct fomat, lacks #; see - " +
                                 currentProperty, 2);
                if(logger.isEnabledFor(4))
                {
                   printDebugString(".getPropertiesApplicableTo: " +
                                 " tries to use / as a delimeter betwent namespace and local name", 4);
                }
                int slashIndex = currentProperty.indexOf('/');
                if(slashIndex >= 0)
                {
                    currentPropertyNameSpace = currentProperty.substring(0,
                                                                     slashIndex);
                }
                else
                {
                    if(logger.isEnabledFor(4))
                    {
                       printDebugString(".getPropertiesApplicableTo: lacks / as well; will skip this property", 4);
                    }
                    //the property does not belong to any namespace, skip it
                    continue;
                }
            }

            //take a property as aplicable of it is not in namespaces used by KAoS,
            //which are treated as the default ones
            if(logger.isEnabledFor(5))
            {
               printDebugString(".getPropertiesApplicableTo: current property namespace - " +
                       OntologyLanguageTagSelector.getDefaultOntologies(),
                       5);
            }

            // Properties from the default ontologies are never reported as applicable.
            if(OntologyLanguageTagSelector.getDefaultOntologies().contains(currentPropertyNameSpace))
            {
               continue;
            }

            //get property domain
            String propertyDomain = getUniqueValueForProperty(
                             "http://www.w3.org/2000/01/rdf-schema#domain", currentProperty);

            //property has domain defined and
            //it is among/the instance of
            //the classes applicable to the class
            if(propertyDomain != null)
            {
                if(logger.isEnabledFor(5))
                {
                   printDebugString(".getPropertiesApplicableTo: property has domain defined in its definition - " + propertyDomain, 5);
                }
            }
            else //no information about the domain found, use owl:Thing
            {
                if(logger.isEnabledFor(5))
                {
                   printDebugString(".getPropertiesApplicableTo: no information about the domain found - return the most generic one - " + OWLConcepts.Thing(), 5);
                }

                // A property without a usable domain is applicable only if owl:Thing is in the
                // class set.
                propertyDomain = OWLConcepts.Thing();
            }

            //the property is aplicable to the current class
            if(classNameSuperClasses.contains(propertyDomain))
            {
               if(logger.isEnabledFor(5))
               {
                  printDebugString(".getPropertiesApplicableTo: the property is applicable to the class.", 5);
               }
               // The property is added when its domain is in the class set.
               classPropertiesVector.add(currentProperty);

            }
        }
        if(logger.isEnabledFor(5))
        {
          printDebugString(".getPropertiesApplicableTo for " + className +
                        " result - > " + classPropertiesVector, 5); 
        }
        return classPropertiesVector;
    }

    /**
     * Gets the range of a given <code>properyName</code> on a given <code>className</code>.
     * @param className <code>String</code> in Jena query format that is the name
     *                  of the class on which the range is requested.
     * @param propertyName <code>String</code> in Jena query format that is 
     *        the name of the property for which the range is requested.
     * @return Range <code>String</code> in Jena query format that is the name
     *               of the range.
     * @throws ReasoningException if inference mechanism throws exception.
     */
    public String getRangeOnPropertyForClass(String className,
                                             String propertyName)
        throws ReasoningException
    {
        if(logger.isEnabledFor(5))
        {
           printDebugString(".getRangeOnPropertyForClass: called for - " + className + " and property " + propertyName, 5);
        }

        String myRangeResult = null;
        long tStamp = System.currentTimeMillis();

        //check if result is in the cache
        if(foundPropertyRangesForClasses.containsKey(className))
        {
            Map classNameMap = (Map)foundPropertyRangesForClasses.get(className);
            if(classNameMap.containsKey(propertyName))
            {
                if(logger.isEnabledFor(5))
                {
                   printDebugString(".getRangeOnPropertyForClass: found result in the cache for - " + className + " and property " + propertyName, 5);
                }
                return (String)classNameMap.get(propertyName);
            }
        }

        if(myRangeResult == null)
        {
            // Looks for an owl restriction on the property among the superclasses of the class.
            // The query binds ?val to the restriction and ?rangeSet to its class. Only ?rangeSet
            // is read back.
            Set rangeSet = askQuery(
              "rangeSet",
              "(and (and" +
              " (http://www.w3.org/2000/01/rdf-schema#subClassOf " + className +
                              " ?val)" +
              " (" + OWLConcepts.onProperty() + " ?val " + propertyName + "))" +
              " (" + OWLConcepts.toClass() + " ?val ?rangeSet))");

            Iterator it = rangeSet.iterator();
            if(it.hasNext())
            {
                // When several restrictions match, whichever the set yields first is used, so the
                // choice among them is not fixed.
                String propertyRange = (String)it.next();
                if(logger.isEnabledFor(5))
                {
                    printDebugString(
                    ".getRangeOnPropertyForClass: property is restricted in the class itself to the range of - " + propertyRange, 5);
                }
                myRangeResult = propertyRange ;
            }
        }

        // A restriction found on the class takes precedence over the rdfs:range declared on the
        // property.
        if(myRangeResult == null)
        {
            //try to get the range defined directly in the property definition
            String propertyRange = getUniqueValueForProperty(
                              "http://www.w3.org/2000/01/rdf-schema#range", propertyName);
            if(propertyRange != null)
            {
                if(logger.isEnabledFor(5))
                {
                   printDebugString(".getRangeOnPropertyForClass: property has range defined in its definition - " + propertyRange, 5);
                }
                myRangeResult = propertyRange;
            }
        }

        // Fallback order is restriction, then declared range, then a generic default. A property
        // not proved to be a datatype property gets owl:Thing; a datatype property gets
        // xsd:string.
        if(myRangeResult == null)
        {
            //no information about the range found, use the most generic one

            if(!testTrue("(http://www.w3.org/1999/02/22-rdf-syntax-ns#type " +
                         propertyName + " " +
                         OWLConcepts.DatatypeProperty() + ")"))
            {
                //use object property range
                if(logger.isEnabledFor(5))
                {
                   printDebugString(".getRangeOnPropertyForClass: no information about the range found - return the most generic range for object property -\n" + OWLConcepts.Thing(), 5);
                }
                myRangeResult = OWLConcepts.Thing();
            }
            else
            {
                //use data property range
                if(logger.isEnabledFor(5))
                {
                   printDebugString(".getRangeOnPropertyForClass: no information about the range found - return the most generic range for datatype property -\n" +
                                    "http://www.w3.org/2001/XMLSchema#string", 5);
                }
                myRangeResult = "http://www.w3.org/2001/XMLSchema#string";
            }
        }

        //update the cache
        Map classNameMap = new HashMap();
        classNameMap.put(propertyName, myRangeResult);
        foundPropertyRangesForClasses.put(className, classNameMap);
        if(logger.isEnabledFor(5))
        {
            printDebugString(".getRangeOnPropertyForClass: Done; took "+
                             (System.currentTimeMillis()-tStamp) + " ms",
                             5);
        }
        return myRangeResult;
    }

    /**
     * Gets the set of the most specific ontology-types of the individual with
     * a given URL among the loaded ontologies; owl:Thing is always included.
     * @param individualName individual url
     * @returns type set, throws an exception if the individual is not known
     */
    public Set getUltimateOntologyTypesOfIndividual(String individualName) throws UnknownConceptException
    {
      if(logger.isEnabledFor(5))
      {
          printDebugString(".getUltimateOntologyTypesOfIndividual: invoked for - " + individualName, 5); 
      }
      Set myOntTypes = new HashSet();
      myOntTypes.add(OWLConcepts.Thing());
      try
      {
        // Anything not provable as an rdfs:Resource is rejected before any type is collected.
        if(!testTrue("(http://www.w3.org/1999/02/22-rdf-syntax-ns#type " + individualName + " " +
                 "http://www.w3.org/2000/01/rdf-schema#Resource" + ")"))
        {//this is not an individual we know about
          throw new UnknownConceptException(individualName);
        }
        // Keeps only types that are themselves OWL classes, so non-class values of rdf:type are
        // left out.
        String myQuery = "(and (http://www.w3.org/1999/02/22-rdf-syntax-ns#type " + individualName + " ?val) (" +
                                    "http://www.w3.org/1999/02/22-rdf-syntax-ns#type" + " ?val " +
                                    OWLConcepts.OntologyClass() + "))";

        Set ontClassesOfIndividual = askQuery("val", myQuery );

        Set individualNameOntClasses = new HashSet();
        Set allLoadedOntologies = getListOfLoadedOntologies();
        if(logger.isEnabledFor(5))
        {
            printDebugString(".getUltimateOntologyTypesOfIndividual: all Loaded Ontologies " + allLoadedOntologies, 5); 
        }

        //narrow the list ontClassesOfIndividual to the ontologies loaded
        Iterator ontClassesIT = ontClassesOfIndividual.iterator();
        while(ontClassesIT.hasNext())
        {
          String currentClass = (String)ontClassesIT.next();
          //extract namespace
          String currentClassNamespace = "";
          // The namespace is the part before the first '#'. A class without '#' has the empty
          // namespace and is kept only if that is a loaded ontology.
          if (currentClass.indexOf('#') != -1)
          {
            currentClassNamespace = currentClass.substring(0, currentClass.indexOf('#'));
          }
          if(logger.isEnabledFor(5))
          {
              printDebugString(".getUltimateOntologyTypesOfIndividual: current namespace " + currentClassNamespace, 5); 
          }

          if(allLoadedOntologies.contains(currentClassNamespace))
          {
              individualNameOntClasses.add(currentClass);
          }
        }

        if(logger.isEnabledFor(5))
        {
            printDebugString(".getUltimateOntologyTypesOfIndividual: all Ont types of the individual - " + individualNameOntClasses, 5); 
        }

        //now check for each if it is a superclass of any other of the ontClasses
        Iterator individualNameOntClassesIT1 = individualNameOntClasses.iterator();
        while(individualNameOntClassesIT1.hasNext())
        {
          String currentClass1 = (String)individualNameOntClassesIT1.next();
          // A candidate is kept only if it is not a superclass of any candidate. For example types
          // {A, B} with B a subclass of A give {owl:Thing, B}.
          boolean toBeAdded = true;
          if(logger.isEnabledFor(5))
          {
            printDebugString(".getUltimateOntologyTypesOfIndividual: analysing  - " + currentClass1, 5); 
          }
          Iterator individualNameOntClassesIT2 = individualNameOntClasses.iterator();
          while(toBeAdded && individualNameOntClassesIT2.hasNext())
          {
            String currentClass2 = (String)individualNameOntClassesIT2.next();
            if(logger.isEnabledFor(5))
            {
                printDebugString(".getUltimateOntologyTypesOfIndividual: checking if it is a superClass of  - " + currentClass2, 5); 
            }
            // Each pair costs one superclass lookup. The results are cached, so repeats within one
            // call and across calls are cheap until the next flush.
            Set currentClass2SuperClasses = getSuperClassesOf(currentClass2);
            if(logger.isEnabledFor(5))
            {
                printDebugString(".getUltimateOntologyTypesOfIndividual: superClasses  of currentClass2 - " + currentClass2SuperClasses, 5); 
            }
            if(currentClass2SuperClasses.contains(currentClass1))
            {
              toBeAdded = false;
            }
          }
          if(toBeAdded)
          {
              myOntTypes.add(currentClass1);
              if(logger.isEnabledFor(5))
              {
                  printDebugString(".getUltimateOntologyTypesOfIndividual: current class is a one of the ultimate types ", 5); 
              }
          }
          else
          {
              if(logger.isEnabledFor(5))
              {
                  printDebugString(".getUltimateOntologyTypesOfIndividual: current class is a NOT one of the ultimate types ", 5); 
              }
          }
        }

      }
      catch (ReasoningException e)
      {
          //something went wrong
          throw new UnknownConceptException(individualName);
      }

      // owl:Thing is always in the result, even when no loaded ontology type survives.
      if(logger.isEnabledFor(5))
      {
          printDebugString(".getUltimateOntologyTypesOfIndividual: result - " + myOntTypes + " for " + individualName, 5); 
      }
      return myOntTypes;
    }

    /**
     * Returns direct instances of the concept,
     * The <code>conceptName</code> in Jena format.
     * @param conceptName <code>String</code> the name of the concept for 
     *        which instances are requested.
     */
    public Set getInstancesOf(String conceptName) throws UnknownConceptException
    {
        if(logger.isEnabledFor(5))
        {
           printDebugString(".getInstancesOf invoked for: " + conceptName, 5); 
        }

        if(instancesOfClasses.containsKey(conceptName))
        {
            if(logger.isEnabledFor(5))
            {
                printDebugString(".getInstancesOf found result in the cache for: " + conceptName, 5); 
            }
            // The cached set itself is returned, so a caller that changes it changes later answers
            // too.
            return (Set)instancesOfClasses.get(conceptName);
        }
        else
        {
            // A resource that is an instance of owl:Thing and not an rdfs:Class counts as its own
            // only instance. Otherwise the instances are the resources typed with it.
            Set myInstances = new HashSet();
            //try getting direct types of thing
            try{
                //retrieve the direct types of the object
                Set allConceptTypes = getValuesForProperty("http://www.w3.org/1999/02/22-rdf-syntax-ns#type", conceptName);
                if(logger.isEnabledFor(5))
                {
                   printDebugString(".getInstancesOf: types of the concept - " + allConceptTypes, 5); 
                }

                //concept expression is an instance of Thing, not a class
                if(testTrue("(http://www.w3.org/1999/02/22-rdf-syntax-ns#type " +
                           conceptName + " " + OWLConcepts.Thing() + ")")
                   && !testTrue("(http://www.w3.org/1999/02/22-rdf-syntax-ns#type " +
                           conceptName + " " + "http://www.w3.org/2000/01/rdf-schema#Class" + ")") )
                {
                    //consider it as an instance of it self
                    myInstances.add(conceptName);
                }
                else
                {
                    Set myPossibleInstances = new HashSet();
                    myInstances = getResourcesWithValueForProperty(
                                                "http://www.w3.org/1999/02/22-rdf-syntax-ns#type",
                                                conceptName);
                }
            }
            catch(ReasoningException e)
            {
               // Any reasoning failure is reported as an unknown concept.
               throw new UnknownConceptException(conceptName);
            }
            // Results are cached per name, including empty ones, until the next flush.
            instancesOfClasses.put(conceptName, myInstances);
            return myInstances;
        }
    }

    /**
     * Returns direct superclasses of the given <code>className</code>.
     * @param className <code>String</code> that is the name of of the 
     *                  class for which super classes are asked.
     * @return resultSet <code>Set</code> of <code>String</code>s in Jena format
     *                   that are resource names that are super classes of the
     *                   <code>className</code> class.
     */
    public Set getSuperClassesOf(String className)
        throws UnknownConceptException
    {
        if(superClassesOfClasses.containsKey(className))
        {
            if(logger.isEnabledFor(5))
            {
                printDebugString(".getSuperClassesOf found result in the cache for: " + className, 5); 
            }
            // The cached set itself is returned; callers share it until the next flush.
            return (Set)superClassesOfClasses.get(className);
        }
        else
        {
            Set classNameSuperClasses = new HashSet();
            try
            {
              classNameSuperClasses =
                 getValuesForProperty("http://www.w3.org/2000/01/rdf-schema#subClassOf",
                                      className);
            }
            catch(ReasoningException e)
            {
               throw new UnknownConceptException(className);
            }

            // The result is copied into a fresh set before it is cached and returned.
            Set classNameSuperClassesJenaFormat = new HashSet();
            Iterator classNameSuperClassesIT =
                     classNameSuperClasses.iterator();
            while(classNameSuperClassesIT.hasNext())
            {
                classNameSuperClassesJenaFormat.add(
                    (String)classNameSuperClassesIT.next());
            }
            superClassesOfClasses.put(className, classNameSuperClassesJenaFormat);
            return classNameSuperClassesJenaFormat;
        }
    }

    /**
     * Returns direct subclasses of a class with the given <code>className</code>.
     * @param className <code>String</code> that is the name of of the 
     *                  class for which sub classes are asked.
     * @return resultSet <code>Set</code> of <code>String</code>s in Jena format
     *                   that are resource names that are sub classes of the
     *                   <code>className</code> class.
     */
    public Set getSubClassesOf(String className)
        throws UnknownConceptException
    {
        if(subClassesOfClasses.containsKey(className))
        {
            if(logger.isEnabledFor(5))
            {
                printDebugString(".getSubClassesOf found result in the cache for: " + className, 5); 
            }
            return (Set)subClassesOfClasses.get(className);
        }
        else
        {
            Set classNameSubClasses = new HashSet();
            try
            {
               classNameSubClasses =
                  getResourcesWithValueForProperty(
                     "http://www.w3.org/2000/01/rdf-schema#subClassOf", className);
            }
            catch(ReasoningException e)
            {
               throw new UnknownConceptException(className);
            }

            // The result is copied into a fresh set before it is cached and returned.
            Set classNameSubClassesJenaFormat = new HashSet();
            Iterator classNameSubClassesIT =
                     classNameSubClasses.iterator();
            while(classNameSubClassesIT.hasNext())
            {
                classNameSubClassesJenaFormat.add(
                    (String)classNameSubClassesIT.next());
            }
            subClassesOfClasses.put(className, classNameSubClassesJenaFormat);
            if(logger.isEnabledFor(5))
            {
                printDebugString(".getSubClassesOf results for class: " + className + " are " + classNameSubClassesJenaFormat, 5); 
            }
            return classNameSubClassesJenaFormat;
        }
    }

    /**
     * Returns direct superproperties of the given <code>propertyName</code>.
     * @param propertyName <code>String</code> that is the name of of the 
     *                  property for which super properties are asked.
     * @return resultSet <code>Set</code> of <code>String</code>s in Jena format
     *                   that are resource names that are super properties of the
     *                   <code>propertyName</code> property.
     */
    public Set getSuperPropertiesOf(String propertyName)
        throws UnknownConceptException
    {
        if(superPropertiesOfProperties.containsKey(propertyName))
        {
            if(logger.isEnabledFor(5))
            {
                printDebugString(".getSuperPropertiesOf found result in the cache for: " + propertyName, 5); 
            }
            return (Set)superPropertiesOfProperties.get(propertyName);
        }
        else
        {
            Set propertyNameSuperProperties = new HashSet();
            try
            {
              propertyNameSuperProperties =
                 getValuesForProperty(
                     "http://www.w3.org/2000/01/rdf-schema#subPropertyOf", propertyName);
            }
            catch(ReasoningException e)
            {
               throw new UnknownConceptException(propertyName);
            }

            // The result is copied into a fresh set before it is cached and returned.
            Set propertyNameSuperPropertiesJenaFormat = new HashSet();
            Iterator propertyNameSuperPropertiesIT =
                     propertyNameSuperProperties.iterator();
            while(propertyNameSuperPropertiesIT.hasNext())
            {
                propertyNameSuperPropertiesJenaFormat.add(
                    (String)propertyNameSuperPropertiesIT.next());
            }
            superPropertiesOfProperties.put(propertyName, propertyNameSuperPropertiesJenaFormat);
            return propertyNameSuperPropertiesJenaFormat;
        }
    }

    /**
     * Returns direct subproperties of a property with the given <code>propertyName</code>.
     * @param propertyName <code>String</code> that is the name of of the 
     *                     property for which subproperties are asked.
     * @return resultSet <code>Set</code> of <code>String</code>s in Jena format
     *                   that are resource names that are subproperties of the
     *                   <code>propertyName</code> property.
     */
    public Set getSubPropertiesOf(String propertyName)
        throws UnknownConceptException
    {
        if(subPropertiesOfProperties.containsKey(propertyName))
        {
            if(logger.isEnabledFor(5))
            {
                printDebugString(".getSubPropertiesOf found result in the cache for: " + propertyName, 5); 
            }
            return (Set)subPropertiesOfProperties.get(propertyName);
        }
        else
        {
            Set propertyNameSubProperties = new HashSet();
            try
            {
               propertyNameSubProperties =
                  getResourcesWithValueForProperty(
                     "http://www.w3.org/2000/01/rdf-schema#subPropertyOf", propertyName);
            }
            catch(ReasoningException e)
            {
               throw new UnknownConceptException(propertyName);
            }

            // The result is copied into a fresh set before it is cached and returned.
            Set propertyNameSubPropertiesJenaFormat = new HashSet();
            Iterator propertyNameSubPropertiesIT =
                     propertyNameSubProperties.iterator();
            while(propertyNameSubPropertiesIT.hasNext())
            {
                propertyNameSubPropertiesJenaFormat.add(
                    (String)propertyNameSubPropertiesIT.next());
            }
            subPropertiesOfProperties.put(propertyName, propertyNameSubPropertiesJenaFormat);
            return propertyNameSubPropertiesJenaFormat;
        }
    }

    /**
     * Returns all classes defined in the namespace.
     * @param namespaceName <code>String</code> Jena format of the namespace
     *                      for which the request is processed.
     * @return resultSet <code>Set</code> of <code>String</code>s in Jena format
     *                   that are class names that are defined in the
     *                   <code>namespaceName</code> namespace.
     */
    public Set getClassesDefInNamespace(String namespaceName)
        throws UnknownNamespaceException
    {
        if(logger.isEnabledFor(5))
        {
           printDebugString(".getClassesDefInNamespace: called for  - " + namespaceName, 5); 
        }

        if(foundClassesDefinedInNamspaces.containsKey(namespaceName))
        {
            if(logger.isEnabledFor(5))
            {
               printDebugString(".getClassesDefInNamespace: found result in the cache for - " + namespaceName, 5); 
            }
            return (Set)foundClassesDefinedInNamspaces.get(namespaceName);
        }
        else
        {
            //namespaceName is not defined among and is not imported by
            //the namespaces under the control of KAoS
            if(!getAllNamespaces().contains(namespaceName))
            {
                if(logger.isEnabledFor(5))
                {
                   printDebugString(".getClassesDefInNamespace: namespaceName unknown  - " + namespaceName, 2); 
                }
                throw new UnknownNamespaceException(namespaceName);
            }

            //temporarily unfilter current namespace to be able to obtain result
            boolean currentNamespaceFiltered = false;
            // The lookups below drop concepts in filtered namespaces. This namespace is unfiltered
            // for the duration so its own classes are not lost.
            if(myFilteredNamespaces.contains(namespaceName))
            {
                currentNamespaceFiltered = true;
                myFilteredNamespaces.remove(namespaceName);
            }

            Set classesResult = new HashSet();
            // The list of all classes is loaded when a flush has reset it to null or the
            // filtered namespaces differ from those it was loaded with. Otherwise the held list
            // is reused.
            if(allClasses == null || !myFilteredNamespaces.equals(allClassesFilter))
            {
               try
               {
                  allClasses = getResourcesWithValueForProperty(
                      "http://www.w3.org/1999/02/22-rdf-syntax-ns#type",
                      "http://www.w3.org/2000/01/rdf-schema#Class");
                  allClassesFilter = new HashSet(myFilteredNamespaces);
               }
               catch(ReasoningException e)
               {
                  printDebugString(".getClassesDefInNamespace: exception  - " + e, 2); 
                  throw new UnknownNamespaceException(namespaceName);
               }
            }
            if(logger.isEnabledFor(5))
            {
               printDebugString(".getClassesDefInNamespace: allClasses  - " + allClasses, 5); 
            }
            Iterator allClassesIT = allClasses.iterator();
            while(allClassesIT.hasNext())
            {
                String currentClassURL = (String)allClassesIT.next();
                //find a namespace for the current class
                int namespaceEndIndex = currentClassURL.lastIndexOf('#');

                String currentClassNamespace;
                // The namespace is cut at the last '#'. A '#' at index 0 or no '#' at all gives
                // the empty namespace.
                if(namespaceEndIndex > 0)
                {
                    currentClassNamespace = currentClassURL.substring(0,
                                                                namespaceEndIndex);
                }
                else
                {
                    //associate current class name with empty namespace
                    currentClassNamespace = "";
                }
                if(currentClassNamespace.equals(namespaceName))
                {
                    classesResult.add(currentClassURL);
                }
            }
            foundClassesDefinedInNamspaces.put(namespaceName, classesResult);
            if(logger.isEnabledFor(5))
            {
               printDebugString(".getClassesDefInNamespace: classesResult  - " + classesResult, 5); 
            }
            //return original filtered namespaces state
            if(currentNamespaceFiltered)
            {
                // Puts back the filter removed above; namespaces that were not filtered stay
                // unfiltered.
                myFilteredNamespaces.add(namespaceName);
            }
            return classesResult;
        }
    }

    /**
     * Returns all properties defined in the namespace.
     * @param namespaceName <code>String</code> Jena format of the namespace
     *                      for which the request is processed.
     * @return resultSet <code>Set</code> of <code>String</code>s in Jena format
     *                   that are property names that are defined in the
     *                   <code>namespaceName</code> namespace.
     */
    public Set getPropertiesDefInNamespace(String namespaceName)
        throws UnknownNamespaceException
    {
        if(logger.isEnabledFor(5))
        {
           printDebugString(".getPropertiesDefInNamespace: called for  - " + 
                                      namespaceName, 5); 
        }

        if(foundPropertyDefinedInNamspaces.containsKey(namespaceName))
        {
            if(logger.isEnabledFor(5))
            {
                printDebugString(
                      ".getPropertiesDefInNamespace: found result in the cache for - " +
                      namespaceName, 5); 
            }
            return (Set)foundPropertyDefinedInNamspaces.get(namespaceName);
        }
        else
        {
            //namespaceName is not defined among and is not imported by
            //the namespaces under the control of KAoS
            if(!getAllNamespaces().contains(namespaceName))
            {
                if(logger.isEnabledFor(5))
                {
                   printDebugString(".getPropertiesDefInNamespace: namespaceName unknown  - " + namespaceName, 2); 
                }
                throw new UnknownNamespaceException(namespaceName);
            }

            //temporarily unfilter current namespace to be able to obtain result
            boolean currentNamespaceFiltered = false;
            if(myFilteredNamespaces.contains(namespaceName))
            {
                currentNamespaceFiltered = true;
                myFilteredNamespaces.remove(namespaceName);
            }

            Set propertiesResult = new HashSet();

            // The list of all properties is loaded when a flush has reset it to null or the
            // filtered namespaces differ from those it was loaded with. Otherwise the held list
            // is reused.
            if(allProperties == null || !myFilteredNamespaces.equals(allPropertiesFilter))
            {
               try
               {

                  allProperties = getResourcesWithValueForProperty(
                       "http://www.w3.org/1999/02/22-rdf-syntax-ns#type",
                       "http://www.w3.org/1999/02/22-rdf-syntax-ns#Property");
                  allPropertiesFilter = new HashSet(myFilteredNamespaces);
               }
               catch(ReasoningException e)
               {
                  printDebugString(".getPropertiesDefInNamespace: exception  - " + e, 2); 
                  throw new UnknownNamespaceException(namespaceName);
               }
            }
            Iterator allPropertiesIT = allProperties.iterator();
            while(allPropertiesIT.hasNext())
            {
                String currentPropertyURL = (String)allPropertiesIT.next();
                //find a namespace for the current property, cut it after #
                int namespaceEndIndex = currentPropertyURL.lastIndexOf('#');

                String currentPropertyNamespace;
                // As for classes, the cut is at the last '#', and a '#' at index 0 or none gives
                // the empty namespace.
                if(namespaceEndIndex > 0)
                {
                    currentPropertyNamespace = currentPropertyURL.substring(0,
                                                                namespaceEndIndex);
                }
                else
                {
                    //associate current property name with empty namespace
                    currentPropertyNamespace = "";
                }
                if(currentPropertyNamespace.equals(namespaceName))
                {
                    propertiesResult.add(currentPropertyURL);
                }
            }
            foundPropertyDefinedInNamspaces.put(namespaceName, propertiesResult);
            if(logger.isEnabledFor(5))
            {
                printDebugString(".getPropertiesDefInNamespace: propertiesResult  - " + propertiesResult, 5); 
            }

            //return original filtered namespaces state
            if(currentNamespaceFiltered)
            {
                myFilteredNamespaces.add(namespaceName);
            }
            return propertiesResult;
        }
    }

    /**
     * Returns all individuas defined in the namespace.
     * @param namespaceName <code>String</code> Jena format of the namespace
     *                      for which the request is processed.
     * @return resultSet <code>Set</code> of <code>String</code>s in Jena format
     *                   that are individual names that are defined in the
     *                   <code>namespaceName</code> namespace.
     */
    public Set getInstancesDefInNamespace(String namespaceName)
        throws UnknownNamespaceException
    {
        Set instancesResult = new HashSet();
        // This local set shadows the field of the same name, so the cached list of all resources
        // is neither read nor filled here.
        Set allConcepts = new HashSet();

        if(logger.isEnabledFor(5))
        {
           printDebugString(".getInstancesDefInNamespace: called for  - " + namespaceName, 5); 
        }

        if(foundInstancesDefinedInNamspaces.containsKey(namespaceName))
        {
            if(logger.isEnabledFor(5))
            {
                printDebugString(".getInstancesDefInNamespace: found result in the cache for - " + namespaceName, 5); 
            }
            return (Set)foundInstancesDefinedInNamspaces.get(namespaceName);
        }
        else
        {
            //check if the namespaceName is defined among and is not imported by
            //the namespaces under the control of KAoS
            if(!getAllNamespaces().contains(namespaceName))
            {
                printDebugString(".getInstancesDefInNamespace: namespaceName unknown  - " + namespaceName, 2); 
                throw new UnknownNamespaceException(namespaceName);
            }

            //temporarily unfilter current namespace to be able to obtain result
            boolean currentNamespaceFiltered = false;
            if(myFilteredNamespaces.contains(namespaceName))
            {
                currentNamespaceFiltered = true;
                myFilteredNamespaces.remove(namespaceName);
            }

            try
            {
                //use owl:thing - this is not general enough!
                allConcepts = getResourcesWithValueForProperty(
                    "http://www.w3.org/1999/02/22-rdf-syntax-ns#type", OWLConcepts.Thing());

                Iterator allConceptsIT = allConcepts.iterator();
                while(allConceptsIT.hasNext())
                {
                    String currentConceptURL = (String)allConceptsIT.next();
                    //find a namespace for the current concept, cut it after #
                    int namespaceEndIndex = currentConceptURL.lastIndexOf('#');

                    String currentConceptNamespace;
                    if(namespaceEndIndex > 0)
                    {
                        currentConceptNamespace = currentConceptURL.substring(0,
                                                                    namespaceEndIndex);
                    }
                    else
                    {
                        //associate current concept name with empty namespace
                        currentConceptNamespace = "";
                    }
                    if(currentConceptNamespace.equals(namespaceName))
                    {
                        instancesResult.add(currentConceptURL);
                    }
                }
            }
            catch(ReasoningException e)
            {
                printDebugString(".getInstancesDefInNamespace: exception  - " + e, 2); 
                throw new UnknownNamespaceException(namespaceName);
            }

            //exclude individuals whithin the namespace that are classes or properties
            //note that they do not include instances imported from other namespaces
            instancesResult.removeAll(getPropertiesDefInNamespace(namespaceName));
            instancesResult.removeAll(getClassesDefInNamespace(namespaceName));

            foundInstancesDefinedInNamspaces.put(namespaceName, instancesResult);
            if(logger.isEnabledFor(5))
            {
               printDebugString(".getInstancesDefInNamespace: instancesResult  - " + instancesResult, 5); 
            }

            //return original filtered namespaces state
            if(currentNamespaceFiltered)
            {
                myFilteredNamespaces.add(namespaceName);
            }
            return instancesResult;
        }
    }

    /**
     * Returns all namespaces imported by the given namespace.
     * @param namespaceName <code>String</code> Jena format of the namespace
     *                      for which the request is processed.
     * @return resultSet <code>Set</code> of <code>String</code>s in Jena format
     *                   that are namespace names that are imported by the
     *                   <code>namespaceName</code> namespace.
     */
    public Set getNamspacesImportedByNamespace(String namespaceName)
        throws UnknownNamespaceException
    {
        if(logger.isEnabledFor(5))
        {
           printDebugString(".getNamspacesImportedByNamespace: called for  - " + namespaceName, 5); 
        }

        if(foundNamespacesImportedByNamspaces.containsKey(namespaceName))
        {
            if(logger.isEnabledFor(5))
            {
               printDebugString(".getNamspacesImportedByNamespace: found result in the cache for - " + namespaceName, 5); 
            }
            return (Set)foundNamespacesImportedByNamspaces.get(namespaceName);
        }
        else
        {
            //check if the namespaceName is defined among and is not imported by
            //the namespaces under the control of KAoS
            if(!getAllNamespaces().contains(namespaceName))
            {
                printDebugString(".getNamspacesImportedByNamespace: namespaceName unknown  - " + namespaceName, 2); 
                throw new UnknownNamespaceException(namespaceName);
            }

            //temporarily unfilter current namespace to be able to obtain result
            boolean currentNamespaceFiltered = false;
            if(myFilteredNamespaces.contains(namespaceName))
            {
                currentNamespaceFiltered = true;
                myFilteredNamespaces.remove(namespaceName);
            }

            //temporarily unfilter the empty namespace as well
            boolean emptyNamespaceFiltered = false;
            // Imported values are ontology names, which may have no '#' and so fall in the empty
            // namespace. That namespace is unfiltered too while they are read.
            if(myFilteredNamespaces.contains(""))
            {
                emptyNamespaceFiltered = true;
                myFilteredNamespaces.remove("");
            }

            Set importedOntologies = new HashSet();
            //retrieve the values of owl:imports for the namespace
            try
            {
                // The namespace name itself is the subject of owl:imports, and the values are the
                // imported ontologies.
                importedOntologies = getValuesForProperty(OWLConcepts.imports(),
                                                          namespaceName);
            }
            catch(ReasoningException e)
            {
                printDebugString(".getNamspacesImportedByNamespace: exception  - " + e, 2); 
                throw new UnknownNamespaceException(namespaceName);
            }

            foundNamespacesImportedByNamspaces.put(namespaceName, importedOntologies);

            if(logger.isEnabledFor(5))
            {
               printDebugString(".getNamspacesImportedByNamespace: importedOntologies  - " + importedOntologies, 5); 
            }

            //return original filtered namespaces state
            if(currentNamespaceFiltered)
            {
                myFilteredNamespaces.add(namespaceName);
            }
            //return original filtered namespaces state
            if(emptyNamespaceFiltered)
            {
                // Restores the empty-namespace filter only when it was set before the call.
                myFilteredNamespaces.add("");
            }
            return importedOntologies;
        }
    }

    /**
     * Returns all ontological namespaces where a concept with a
     * given name is defined.
     * @param conceptName <code>String</code> local name of the concept
     *                    for which the request is processed.
     */
    public Set getOntologyDefinitionForConcept(String conceptName)
    {
        long tStamp = System.currentTimeMillis();
        if(logger.isEnabledFor(5))
        {
           printDebugString(".getOntologyDefinitionForConcept: called for  - " + conceptName, 5); 
        }

        if(foundConceptsOntologyMapping.containsKey(conceptName))
        {
            if(logger.isEnabledFor(5))
            {
               printDebugString(
                 ".getOntologyDefinitionForConcept: found result in the cache for - " +
                 conceptName, 5); 
            }
            return (Set)foundConceptsOntologyMapping.get(conceptName);
        }
        else
        {
            Set conceptResult = new HashSet();
            // The list of all resources is loaded only when a flush has reset it to null.
            if(allConcepts == null)
            {
               try
               {

                  allConcepts = getResourcesWithValueForProperty(
                       "http://www.w3.org/1999/02/22-rdf-syntax-ns#type",
                       "http://www.w3.org/2000/01/rdf-schema#Resource");
               }
               catch(ReasoningException e)
               {
                  printDebugString(
                    ".getOntologyDefinitionForConcept: exception  - " + e,
                     2); 
                  // On a reasoning failure an empty set is returned and nothing is cached, so the
                  // next call tries again.
                  return conceptResult;
               }
            }
            if(logger.isEnabledFor(5))
            {
               printDebugString(".getOntologyDefinitionForConcept: allConcepts  - " + allConcepts,
                                5); 
            }
            Iterator allConceptsIT = allConcepts.iterator();
            while(allConceptsIT.hasNext())
            {
                String currentConceptURL = (String)allConceptsIT.next();
                //find the local name of the current concept, cut it after #
                int namespaceEndIndex = currentConceptURL.lastIndexOf('#');

                String currentLocalName;
                // The local name is the text after the last '#'. A URL without '#' past index 0
                // gets an empty local name.
                if(namespaceEndIndex > 0)
                {
                    currentLocalName = currentConceptURL.substring(
                                   namespaceEndIndex+1,
                                   currentConceptURL.length());
                }
                else
                {
                    //no namespace, use an empty local name
                    currentLocalName = "";
                }
                // Matching ignores case, so "agent" finds both "ns#Agent" and "other#AGENT".
                if(currentLocalName.equalsIgnoreCase(conceptName))
                {
                    conceptResult.add(currentConceptURL);
                }
            }
            foundConceptsOntologyMapping.put(conceptName, conceptResult);
            if(logger.isEnabledFor(5))
            {
               printDebugString(".getOntologyDefinitionForConcept: conceptResult  - " +
                                conceptResult, 5); 
            }
            if(logger.isEnabledFor(4))
            {
                printDebugString(".getOntologyDefinitionForConcept: Done; took "+
                                 (System.currentTimeMillis()-tStamp) + " ms",
                                 4);
            }

            return conceptResult;
        }
    }

    /**
     * Tests if difference of two sets, according to
     * their definition in TheKB, is empty.
     * I.e. if for every element in the <code>set1</code>
     * there is the same element or its superclass
     * in the <code>set2</code>.
     * NOTE: the <code>set1</code> will be changed after the methos is executed!!!.
     */
    public boolean testIfSetsDifferenceEmpty(Vector set1, Vector set2)
        throws ReasoningException
    {
        // Matches are collected and removed after both loops, because removing from set1 while
        // iterating it would throw ConcurrentModificationException.
        Vector removedFromSet1 = new Vector();
        //take each entry for the processing
        Iterator set1IT = set1.iterator();
        while(set1IT.hasNext())
        {
            String currentSet1Concept = (String)set1IT.next();
            if(logger.isEnabledFor(5))
            {
               printDebugString(".testIfSetsDifferenceEmpty: currentSet1Concept - " +
                             currentSet1Concept, 5);
            }
  
            //check set2 on each element present in current entry of the set1
            Iterator set2IT = set2.iterator();
            while(set2IT.hasNext())
            {
                String currentSet2Concept = (String)set2IT.next();
                if(logger.isEnabledFor(5))
                {
                   printDebugString(".testIfSetsDifferenceEmpty: currentSet2Concept - " +
                                currentSet2Concept, 5);
                }
  
                //test if the current set2 element is the same as the
                //currentSet1Concept: remove that element form set1
                //as drop of the no more neccessary element
                if(currentSet1Concept.equals(currentSet2Concept))
                {
                    // One set1 element may be recorded several times. removeAll below drops every
                    // copy.
                    removedFromSet1.add(currentSet1Concept);
                    if(logger.isEnabledFor(5))
                    {
                       printDebugString(".testIfSetsDifferenceEmpty: " + currentSet1Concept +
                              " equal to " + currentSet2Concept + " removed from set1." , 5);
                    }
                }
                else if(testTrue("(http://www.w3.org/2000/01/rdf-schema#subClassOf " + currentSet1Concept + " " +
                             currentSet2Concept + ")"))
                {//if current entry of the set2 is a parent then the set1 element can be removed
                    removedFromSet1.add(currentSet1Concept);
                    if(logger.isEnabledFor(5))
                    {
                       printDebugString(".testIfSetsDifferenceEmpty: " + currentSet1Concept + " subclass of " + 
                                   currentSet2Concept + " removed from set1.", 5); 
                    }
  
                }
  
            }
  
        }
        // set1 is changed in place: only elements neither equal to nor a subclass of any set2
        // element remain. For example set1 [A, B], set2 [C] with A a subclass of C leaves [B] and
        // returns false.
        set1.removeAll(removedFromSet1);
  
        if(logger.isEnabledFor(5))
        {
           printDebugString(".testIfSetsDifferenceEmpty: set1 after check - " + set1, 5);
        }
  
        // An empty set1 always gives true.
        if(set1.isEmpty())
        {
            return true;
        }
        return false;
    }

    /**
     * Tests if intersection of two sets is empty.
     * Now just tests disjointWith.
     */
    public boolean testIfIntersectionsDisjoint(Vector set1, Vector set2)
        throws ReasoningException
    {
        Iterator set1IT = set1.iterator();
  
        while(set1IT.hasNext())
        {
  
            String currentSet1Concept = (String)set1IT.next();
  
            if(logger.isEnabledFor(5))
            {
               printDebugString(".testIfSetsDifferenceEmpty: currentSet1Concept - " +
                             currentSet1Concept, 5);
            }
  
            Iterator set2IT = set2.iterator();
  
            while(set2IT.hasNext())
            {
                String currentSet2Concept = (String)set2IT.next();
                if(logger.isEnabledFor(5))
                {
                   printDebugString(".testIfSetsDifferenceEmpty: currentSet2Concept - " + currentSet2Concept, 5);
                }
  
                // Returns true as soon as any one pair is proved disjoint. An empty set1 or set2
                // gives false.
                if(testTrue("(" + OWLConcepts.disjointWith() + " " + currentSet1Concept + " " +
                            currentSet2Concept + ")"))
                {
                    return true;
                }
  
            }
  
        }
         
        return false;
    }

    /**
     * Computes the intersection of two sets.
     */
    public Set computeSetsIntersection(Set set1, Set set2)
    {
        Set myIntersection = new HashSet();
        Set smallerSet, largerSet;
        // Walking the smaller set keeps lookups low. Sets of 3 and 1000 elements need 3 contains
        // calls. Neither input is modified.
        if(set1.size() > set2.size())
        {
            //set1 is the larger one
            smallerSet = set2;
            largerSet = set1;
        }
        else
        {
            //set2 is the larger one
            smallerSet = set1;
            largerSet = set2;
        }

        //check all present in the smaller set elements
        Iterator smallerSetIT = smallerSet.iterator();
        while(smallerSetIT.hasNext())
        {
            Object currentElement = smallerSetIT.next();
            //if the current element is in the largerSet
            if(largerSet.contains(currentElement))
            {
                //add it up
                myIntersection.add(currentElement);
            }
        }
        return myIntersection;
    }

  //---------------------------The private methods---------------------------

    /**
     * Extracts bindings from the reasoning step produced by the <code>ask</code>.
     * @params <code>ReasoningStep</code> to extract bindings from.
     * @return a bindings <code>Map</code>.
     */
    private Map getTopLevelBindings(ReasoningStep rs)
    {
        Map bindings = getBindings(rs);
        if(logger.isEnabledFor(5))
        {
           printDebugString(".getTopLevelBindings: keyVariables of the bindings - " + bindings.keySet(),
                         5);
        }
        if(logger.isEnabledFor(5))
        {
           printDebugString(".getTopLevelBindings: entries of the bindings - " + bindings.entrySet(),
                            5);
        }
        // Every query variable gets an entry, even when the proof bound no value for it. The value
        // is then null, which the caller skips.
        Map retBindings = new HashMap(bindings.size());
        //filter out vars not from the query
        Set topLevelVars = getQueryVariables(rs);
        Iterator it = topLevelVars.iterator();
        while(it.hasNext())
        {
            Object v = it.next();
            retBindings.put(v, bindings.get(v));
        }
        return retBindings;
    }

    /**
     * Extracts recursive bindings from the given rs.
     * The latter comes from the usual ask run.
     */
    private Map getBindings(ReasoningStep rs) {
        // When the goal is a plain String, the real proof is the first sub-proof. That proof must
        // exist or get(0) throws.
        if(rs.getGoal() instanceof String)
        {
            rs = (ReasoningStep)rs.getSubProofs().get(0);
        }
        return RSUtils.getRecursiveBindings(rs, null);
    }

    /**
     * Extracts set of variables specific to the query goal.
     * The latter comes from the usual ask run.
     */
    private Set getQueryVariables(ReasoningStep rs)
    {
        Object goal = rs.getGoal();
        if(goal instanceof CNFSentence)
        {
           return getQueryVariables((CNFSentence)goal);
        }
        else
        {
           // Mirrors getBindings: the sub-proof's goal must be a CNFSentence, otherwise the cast
           // throws ClassCastException.
           ReasoningStep subRS = (ReasoningStep)rs.getSubProofs().get(0);
           return getQueryVariables((CNFSentence)subRS.getGoal());
        }
    }
    private Set getQueryVariables(CNFSentence sent)
    {
       Set vars = new HashSet(10);
  
       Iterator i = sent.clauses().iterator();
       while(i.hasNext())
       {
          Clause cl = (Clause)i.next();
          Iterator j = cl.literals().iterator();
          while(j.hasNext())
          {
             Literal lit = (Literal)j.next();
             // Only literals whose argument list is Unifyable contribute variables. The set
             // removes repeats across clauses.
             if(lit.getArgs() instanceof Unifyable)
             {
                vars.addAll(
                    ((Unifyable)lit.getArgs()).getVariables(null));
             }
          }
       }
       return vars;
    }

    /**
     * Invalidates all cached results.
     */
    private void flushCaches()
    {
        // The three full lists are set to null so the namespace and concept lookups reload them on
        // next use. Each cache map is replaced with an empty one.
        allClasses = null;
        allProperties = null;
        allConcepts = null;
        instancesOfClasses = new HashMap();
        superClassesOfClasses = new HashMap();
        subClassesOfClasses = new HashMap();
        superPropertiesOfProperties = new HashMap();
        subPropertiesOfProperties = new HashMap();
        foundPropertyRangesForClasses = new HashMap();
        foundClassesDefinedInNamspaces = new HashMap();
        foundPropertyDefinedInNamspaces = new HashMap();
        foundInstancesDefinedInNamspaces = new HashMap();
        foundNamespacesImportedByNamspaces = new HashMap();
        foundConceptsOntologyMapping = new HashMap();
    }

    /**
     * Converts the name of the resource into the format that are used in JTP.
     * The name is split into namespace and local name at the first '#',
     * or else at the last '+' or '/'.
     */
    public String convertStringToJTPFormat(String convertedString)
    {
         // A null name is passed through unchanged rather than converted.
         if (convertedString == null) {
             return convertedString;
         }
         // The split point is the first '#'. Only when there is none is it the last '+', and only
         // when that is missing too, the last '/'.
         int indexOfConvertedStr = convertedString.indexOf('#');
         if(indexOfConvertedStr == -1){
             indexOfConvertedStr = convertedString.lastIndexOf('+');
         }
         if (indexOfConvertedStr == -1)
         {
             indexOfConvertedStr = convertedString.lastIndexOf('/');
         }

         String resultedString;

         // The delimiter stays with the namespace part. For example "ns#A" becomes local name "A"
         // in namespace "ns#", and "a/b/C" becomes "C" in "a/b/".
         if(indexOfConvertedStr != -1)
         {
             resultedString = Symbol.newSymbol(
                convertedString.substring(
                  indexOfConvertedStr+1),
                convertedString.substring(0,
                  indexOfConvertedStr+1)).toString();
         }
         else
         {
            // With no '#', '+' or '/' the whole string is the local name and "#" is used as its
            // namespace.
            resultedString = Symbol.newSymbol(convertedString, "#").toString();
         }
         return resultedString;

    }

    /**
     * Converts a resource name from the JTP format back to
     * a plain resource name in Jena format.
     */
    public String convertJTPFormatToString(String convertedString)
    {
   // Returns delimiters as tokens so pipes and colons can be dropped one by one. Worked example:
   // "|ns#|:A" gives "|", "ns#", "|", ":", "A". The first pipe sets the flag, "ns#" is kept and
   // clears it, the second pipe sets it, the colon is dropped, and "A" is kept, so the result is
   // "ns#A".
   StringTokenizer myTokenizer = new StringTokenizer(convertedString, "|:", true);

   String resultString = new String("");

   // True only between a pipe and the next token that is kept. A colon seen while it is true is
   // dropped. A colon anywhere else, as in "a:b", stays in the result.
   boolean skipNextColon = false;
  while(myTokenizer.hasMoreTokens())
   {
      String currentToken = myTokenizer.nextToken();
      //skip '|' delimeters and embracing them colons
      if(currentToken.equals("|"))
      {
         // A pipe toggles the flag instead of always setting it. Two pipes in a row therefore
         // leave no colon to skip.
         if(!skipNextColon)
         {
            skipNextColon = true;
         }
        else
        {
           skipNextColon = false;
        }
         continue;
      }

      // A dropped colon leaves the flag set, so "|::" loses both colons. Any kept token clears the
      // flag below.
      if(currentToken.equals(":") && skipNextColon)
      {
         continue;
      }
      resultString += currentToken;
      skipNextColon = false;
   }

   // Checked first because charAt(0) below would throw on an empty result.
   if(resultString.length() == 0)
   {
    return resultString;
   }
   else if (resultString.charAt(0) == '#') {
            // convertStringToJTPFormat gives names with no delimiter the namespace "#". Here a
            // leading '#' is cut off.
            resultString = resultString.substring(1);
   }
   //replace %7E
   int indexOfTild = resultString.indexOf("%7E");
   // Only the first "%7E" is replaced. For example "a%7Eb%7Ec" becomes "a~b%7Ec".
   if(indexOfTild >= 0)
   {
      resultString = resultString.substring(0,indexOfTild) +
                     '~' +
                     resultString.substring(indexOfTild+3,resultString.length());
   }
   return resultString;
    }

    /**
     * Callback to return a String that corresponds to a statement
     * that is convenient for passing to the reasoner.
     */
    public String convertStatementToJTPFormat(String convertedStatement)
    {
        // '?' is a splitter so that a variable marker always comes back as a token of its own. It
        // is deliberately not in the delimiter list checked below.
        String querySplitters = "?() \t\n\r\f";
        StringTokenizer myTokenizer = new StringTokenizer(convertedStatement,
                                                  querySplitters, true);

        String resultStatement = new String("");

        while(myTokenizer.hasMoreTokens())
        {
            String currentToken = myTokenizer.nextToken();
            //'?' is not among these, it is handled as a variable below
            int index = "() \t\n\r\f".indexOf(currentToken);
            //if it is a delimeter, keep it as it is
            if(index >= 0)
            {
               // Parentheses and whitespace are copied unchanged, so the statement keeps its
               // structure. For example "(p ?x C)" keeps "(", the spaces and ")" and converts only
               // "p" and "C".
               resultStatement += currentToken;
               if(logger.isEnabledFor(5))
               {
                   printDebugString(".convertStatementToJTPFormat: found delim - " + currentToken, 5);
               }
            }
            else
            {
                //next token is a variable, skip it
                if(currentToken.indexOf('?') >= 0)
                {
                    // The token after '?' is the variable name and is copied without conversion. A
                    // statement ending in a bare '?' makes nextToken throw NoSuchElementException.
                    resultStatement += currentToken;
                    if(logger.isEnabledFor(5))
                    {
                        printDebugString(".convertStatementToJTPFormat: found delim - " + currentToken, 5);
                    }
                    resultStatement += myTokenizer.nextToken();
                }
                else if (currentToken.equals("and") || currentToken.equals("or") ||
                         currentToken.equals("holds"))
                {
                    // Only these three words are kept as they are; every other word is treated as
                    // a resource name.
                    resultStatement += currentToken;
                }
                else
                {
                    if(logger.isEnabledFor(5))
                    {
                        printDebugString(".convertStatementToJTPFormat: converting - " + currentToken, 5);
                    }
                    // Any other token is a resource name and goes through the same split as
                    // convertStringToJTPFormat.
                    resultStatement += convertStringToJTPFormat(currentToken);
                }
            }
        }
        return resultStatement;
    }

    /**
     * Gets the name of the resource, cutted of the namespace part,
     * but in JTP format, for example new String("name");
     */
    public String getLocalNameFromJTPString(String jtpString)
    {
        // The pipes, '#' and the colon come back as tokens so the local name can be found after
        // the namespace.
        String querySplitters = "|#:";
        StringTokenizer myTokenizer = new StringTokenizer(jtpString,
                                                  querySplitters, true);

        String resultName = new String("");
        boolean foundHash = false;
        while(myTokenizer.hasMoreTokens())
        {
            String currentToken = myTokenizer.nextToken();
            if(currentToken.equals("#"))
            {
               foundHash = true;
            }
            //the local name is the first token after a colon following '#'
            if(currentToken.equals(":") && foundHash)
            {
               // The result is the first token after a colon that follows a '#', skipping further
               // colons and pipes. For example "|ns#|:|A|" returns "A". If no such token exists,
               // the empty string is returned.
               while(myTokenizer.hasMoreTokens())
               {
                  currentToken = myTokenizer.nextToken();
                  if(!currentToken.equals(":") && !currentToken.equals("|"))
                  {
                    return currentToken;
                  }
               }
            }
        }
        return resultName;
    }

    /**
     * Allows to print with using Logger's notation the displayLevel.
     * @param msg <code>String</code> the debug information.
     * @param loggerDisplayLevel <code>int</code> one of the levels
     *                                           described in <code>Logger</code>
     */
    protected void printDebugString(String msg, int loggerDisplayLevel)
    {
       // Every message is prefixed with the runtime class name and an indented second line.
       logger.logMessage("**** " + getClass().getName() + '\n' +
                         "                " + msg,
                         loggerDisplayLevel);
    }

    /**
     * Instance field initializers run before the constructor body, so the logger is already set
     * when the constructor logs.
     */
    private Logger logger = Logger.getLogger(this);
}
