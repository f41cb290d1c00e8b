package kaos.ontology.repository;

import java.io.IOException;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import jtp.ReasoningException;

import kaos.core.service.directory.KAoSDirectoryService;
import kaos.core.util.Logger;
import kaos.ontology.management.UnknownNamespaceException;
import kaos.ontology.util.OntologyLanguageTagSelector;

/**
 * This class is responsible for recursively loading ontologies together with
 * the ontologies they import.
 */

public class OntologyLoader implements java.io.Serializable
{
    /**
     * Passing this value means no depth limit. Each level subtracts one, so the count never
     * reaches 0 and recursion stops only at imports already recorded as loaded.
     */
    public static final int MaxLoadingDepth = -1;

    KAoSDirectoryService myKAoSDirectoryService = null;

    // Holds the set of ontologies that are loaded
    private Set loadedURLs = new HashSet();

    private OntologyRepository myContext;

    public OntologyLoader()
    {
        // Default ontologies count as already loaded, so imports of them are never fetched, and
        // they never appear in a returned namespace set.
        loadedURLs.addAll(OntologyLanguageTagSelector.getDefaultOntologies());
    }
    
    public void setOntContext(OntologyRepository context)
    {
        myContext = context;
    }
    
    public void setNotificationRef(KAoSDirectoryService _myKAoSDirectoryService)
    { myKAoSDirectoryService = _myKAoSDirectoryService; }
    
    /**
     * Returns the set of loaded ontologies.
     */
    public Set getListOfLoadedOntologies()
    {
        if (_logger.isEnabledFor(5))
            printDebugString(".getListOfLoadedOntologies: " + loadedURLs, 5);
        // A copy is returned, so callers cannot change the loader's record.
        return new HashSet(loadedURLs);
    }

    /**
     * Loads an ontology into the ontology repository, and loads the other
     * ontologies that are imported by the specified ontology
     * 
     * @param myURL
     *            The URL of the ontology that is to be loaded
     * @param maxLoadingDepth
     *            The maximum number of levels of imported ontologies that should
     *            be loaded
     * @return set of namespaces loaded in this recursive call
     */
    public Set recursiveLoadKB(String myURL, int maxLoadingDepth)
            throws IOException, ReasoningException
    {
        if (_logger.isEnabledFor(5))
            printDebugString(".recursiveLoadKB: maxLoadingDepth - "
                    + maxLoadingDepth, 5);

        Set namespacesLoadedInThisCall = new HashSet();
        
        if (_logger.isEnabledFor(4))
            printDebugString("Loading: " + myURL, 4);
        if (myKAoSDirectoryService != null)
            myKAoSDirectoryService.sendStatusUpdate("loadOntology","Loading: " + myURL);

        long timeBeginLoading = System.currentTimeMillis();
        
        Set importedOntologies;
        try 
        {
            // The KB is loaded even if the URL was seen before. Only a URL that is new to
            // loadedURLs is reported as loaded in this call.
            myContext.loadKB(new URL(myURL));
            if (_logger.isEnabledFor(4))
                printDebugString(".recursiveLoadKB: loading time - " + (System.currentTimeMillis() - timeBeginLoading) + "ms\n", 4);
            if (myKAoSDirectoryService != null)
                myKAoSDirectoryService.sendStatusUpdate("loadOntology", " - loading time: " + (System.currentTimeMillis() - timeBeginLoading) + "ms\n");
            if (!loadedURLs.contains(myURL)){
                // The URL is recorded before its imports are followed, so import cycles end at the
                // check below.
                loadedURLs.add(myURL);
                namespacesLoadedInThisCall.add(myURL);
            }
                
        }
        catch (Exception ioEx) 
        {
            printDebugString(".recursiveLoadKB: loading of " + myURL + " unsuccesful - " + ioEx, 2);
            if (myKAoSDirectoryService != null)
                myKAoSDirectoryService.sendStatusUpdate("loadOntology", " - loading of " + myURL + " unsuccesful - " + ioEx);
            return namespacesLoadedInThisCall;
        }
        // Figure out which ontologies this one imports and load these ones
        if (maxLoadingDepth == 0)
            return namespacesLoadedInThisCall;
        if (_logger.isEnabledFor(5))
            printDebugString(".recursiveLoadKB: Ontology URL - " + myURL, 5);
        
        importedOntologies = new HashSet();

        try
        {
            importedOntologies = myContext.getNamspacesImportedByNamespace(myURL);
        } catch (UnknownNamespaceException ex) {
            //no current ontologies are imported by this ontology
        }
        
        if (_logger.isEnabledFor(5))
            printDebugString(".recursiveLoadKB: Imports ontologies - "
                    + importedOntologies + "\n", 5);

        Iterator it = importedOntologies.iterator();
        String currentImportedOntology;
        while (it.hasNext())
        {
            currentImportedOntology = (String) it.next();
            if (!loadedURLs.contains(currentImportedOntology))
                namespacesLoadedInThisCall.addAll(recursiveLoadKB(currentImportedOntology, maxLoadingDepth - 1));
        }

        return namespacesLoadedInThisCall;
    }

    // Only the set of loaded ontologies is serialized
    private void writeObject(java.io.ObjectOutputStream out) throws IOException
    {
        if (_logger.isEnabledFor(5))
            printDebugString(".writeObject: loadedURLs - " + loadedURLs, 5);
        
        out.writeObject(loadedURLs);
    }

    private void readObject(java.io.ObjectInputStream in) throws IOException,
            ClassNotFoundException
    {
        _logger = Logger.getLogger(this);
        loadedURLs = (HashSet) in.readObject();

        if (_logger.isEnabledFor(5))
            printDebugString(".readObject : loadedURLs - " + loadedURLs, 5);        
    }
    
    private void printDebugString(String msg, int loggerDisplayLevel) {
        _logger.logMessage("**** " + this.getClass().getName() + "\n                " + msg, loggerDisplayLevel);
    }
    
    // Loggers
    private Logger _logger = Logger.getLogger(this);
}
