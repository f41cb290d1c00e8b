/*
 * Boots the platform's agent services. The first call to a public accessor builds the one
 * SystemBooter, which reads the platform boot file named by a system property into the static
 * defaults. The boot file is looked up first as a system class loader resource and then as a file
 * path. The accessors hand out ServiceRoot views over the shared DefaultServiceRoot singleton,
 * creating naming, directory, transport or classifier services from those properties when the
 * singleton lacks them. getProperties turns a service type's section of the boot properties into
 * the ServiceProperties that ServiceManager uses to build that service.
 */
package kaos.core.service.boot;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;

import javax.agent.service.Service;
import javax.agent.service.ServiceException;
import javax.agent.service.ServiceFailure;
import javax.agent.service.ServiceProperties;
import javax.agent.service.ServiceRoot;
import javax.agent.service.directory.AgentDirectoryService;
import javax.agent.service.naming.AgentNamingService;
import javax.agent.service.transport.TransportSystem;

import kaos.core.util.Logger;
import kaos.core.util.SimpleLogger;

import ri.service.DefaultServiceRoot;
import ri.service.ServicePropertiesImpl;
import ri.service.boot.BootProperties;
import ri.service.spi.ServiceManager;
import ri.util.HierarchialMap;

/**
 * Boot class for the System Services.
 *
 * The following system properties are read:
 * <XMP>
kaos.logger.display:                          logger display level (optional)

kaos.core.service.boot:                       boot file for the platform
kaos.core.policy.service.boot:                boot file for policy

 </XMP>
 *
 * @see kaos.core.service.boot.BootFileReader
 * @see kaos.core.util.Logger
 *
 */
public final class SystemBooter {


    /**
     * Platform boot properties, filled by the constructor or replaced by setDefaultEnvironment;
     * read by the no-argument accessors.
     */
    private static BootProperties defaults;
    /**
     * Policy boot properties, replaced by a fresh object on every initPolicyEnv call, even one
     * that later fails.
     */
    private static BootProperties __polEnv;

    private static final String FACTORY = "javax.agent.service.service-factory";
    /**
     * Service type names, used both as section keys in the boot properties and as the keys under
     * which services are registered in DefaultServiceRoot.
     */
    private static final String ANS_TYPE = "agent-naming-service";
    private static final String ADS_TYPE = "agent-directory-service";
    private static final String MTS_TYPE = "message-transport-system";
    private static final String ONT_TYPE = "classifier-service";


    /**
     * Created lazily inside the synchronized accessors, so the boot file is read at most once per
     * class load.
     */
    private static SystemBooter BOOTER;



    /**
     * Loads the platform boot file into defaults; a missing property or an unreadable file ends
     * the JVM with exit code 1.
     */
    private SystemBooter() {

	printDebugString("initializing", 4);

	String configFile = System.getProperty("kaos.core.service.boot");

	if(configFile == null) {
	    printDebugString("initializing: unable to locate the boot file for the platform!  Exiting...", 1);
	    System.exit(1);
	}

	printDebugString("initializing: found kaos.core.service.boot - " + configFile, 4);

	// A non-numeric value throws NumberFormatException out of the constructor and through the
	// accessor that triggered it.
	String loggerDisplay = System.getProperty("kaos.logger.display");
	if(loggerDisplay != null)
	    SimpleLogger.setLevel(Integer.parseInt(loggerDisplay));

	// Keeps properties set by setDefaultEnvironment before the first boot so they win over the
	// file loaded below.
	BootProperties preset = defaults;
	defaults = new BootProperties();

	InputStream is = null;

	try {

            // If the resource is absent, getResourceAsStream returns null and the reader
            // constructor throws, which sends control to the file-path branch.
            ClassLoader loader = null;

            // -1- Try to load resource from system class loader

            loader = ClassLoader.getSystemClassLoader();
            is = loader.getResourceAsStream(configFile);
            // Reads the whole stream one char at a time only to echo it to the debug log; this
            // uses up the stream.
            InputStreamReader myIS = new InputStreamReader(is);
            int myTest = 0;
            StringBuffer buf = new StringBuffer();
            while (myTest != -1) {
                myTest = myIS.read();
 		if (myTest != -1) {
                    buf.append((char)myTest);
		}
 	    }
	    printDebugString("initializing: config file  -\n" + buf.toString(), 4);
            // The resource is opened again because the echo above left the first stream at its
            // end.
            loader = null;
            loader = ClassLoader.getSystemClassLoader();
            is = loader.getResourceAsStream(configFile);

        } catch (Exception ex) {
	    printDebugString("initializing: problem loading config file as a resource from - " + configFile, 4);
	    printDebugString("initializing: got exception - " + ex, 4);

	    // -2- Try to load resource using the path specified in configFile
	    printDebugString("initializing: will try to use the config file name as absolute path: " + configFile, 4);

	    // Same echo-then-reopen sequence, using configFile as a file system path.
	    try {
		is = new FileInputStream(configFile);
		InputStreamReader myIS = new InputStreamReader(is);
		int myTest = 0;
		StringBuffer buf = new StringBuffer();
		while (myTest != -1) {
		    myTest = myIS.read();
 		    if (myTest != -1) {
			buf.append((char)myTest);
                    }
 		}
		printDebugString("initializing: config file  -\n" + buf.toString(), 4);
		is = new FileInputStream(configFile);
		printDebugString("initializing: config file LOADED\n", 4);
	    } catch (FileNotFoundException ex1) {
		printDebugString("initializing: Have not found configuration file - " + configFile, 2);
		System.exit(1);
	    } catch (IOException ex2) {
		printDebugString("initializing: Configuration file not correct - " + configFile, 2);
		System.exit(1);
	    }
        }

	// If parsing fails, the error is logged and defaults stays the empty object created above,
	// unless a preset replaces it.
	if(is != null) {
	    try {

		// HashCharConvertorReader sits between the raw reader and BootFileReader, so every
		// character the parser sees has passed through it.
		BootFileReader kvtr = new BootFileReader(new HashCharConvertorReader(new InputStreamReader(is)));
		defaults.load(kvtr);
		kvtr.close();

	    } catch (Exception err) {
		printDebugString("initializing: problem loading  - " + configFile, 3);
	    }
	}

	// A preset replaces the file contents entirely; the file is still read and logged but not
	// used.
	if(preset != null)
	    defaults = preset;
	printDebugString("initializing: my boot properties  - " + defaults, 4);
    }



    /**
     * Loads the policy boot file into __polEnv using the same two lookups as the constructor, but
     * reports failure by returning false instead of exiting.
     */
    private boolean initPolicyEnv() {

	String configFile = System.getProperty("kaos.core.policy.service.boot");

	if(configFile == null) {
	    printDebugString("initPolicyEnv: Unable to locate the boot file for policy, property - kaos.core.policy.service.boot has not been specified!", 3);
	    return false;
	}

	printDebugString("initPolicyEnv: found kaos.core.policy.service.boot - " + configFile, 4);
	// Assigned before loading, so a failed attempt leaves __polEnv empty or partly filled.
	__polEnv = new BootProperties();
	InputStream is = null;

	try {

            ClassLoader loader = null;

            // -1- Try to load resource from system class loader

            loader = ClassLoader.getSystemClassLoader();
            is = loader.getResourceAsStream(configFile);
            InputStreamReader myIS = new InputStreamReader(is);
            int myTest = 0;
            StringBuffer buf = new StringBuffer();
            while (myTest != -1) {
                myTest = myIS.read();
 		if (myTest != -1) {
                    buf.append((char)myTest);
                }
 	    }
	    printDebugString("initPolicyEnv: policy config file: \n" + buf.toString(), 4);
            loader = null;
            loader = ClassLoader.getSystemClassLoader();
            is = loader.getResourceAsStream(configFile);

        } catch (Exception ex) {
	    printDebugString("initPolicyEnv: problem loading policy config file as a resource from - " + configFile, 4);
	    printDebugString("initPolicyEnv: got exception - " + ex, 4);

	    // -2- Try to load resource using the path specified in configFile
	    printDebugString("initPolicyEnv: will try to use the policy config file name as absolute path - " + configFile, 4);

	    try {
		is = new FileInputStream(configFile);
		InputStreamReader myIS = new InputStreamReader(is);
		int myTest = 0;
		StringBuffer buf = new StringBuffer();
		while (myTest != -1) {
		    myTest = myIS.read();
 		    if (myTest != -1) {
			buf.append((char)myTest);
                    }
 		}
		printDebugString("initPolicyEnv: policy config file  -\n" + buf.toString(), 4);
		is = new FileInputStream(configFile);
		printDebugString("initPolicyEnv: policy config file LOADED\n", 4);
	    } catch (FileNotFoundException ex1) {
		printDebugString("initPolicyEnv: Have not found policy configuration file - " + configFile, 5);
		return false;
	    } catch (IOException ex2) {
		printDebugString("initPolicyEnv: Policy configuration file not correct - " + configFile, 5);
		return false;
	    }
        }

	// A parse error here returns false, unlike the constructor, which logs the error and goes on.
	if(is != null) {
	    try {
		BootFileReader kvtr = new BootFileReader(new HashCharConvertorReader(new InputStreamReader(is)));
		__polEnv.load(kvtr);
		kvtr.close();
	    } catch (Exception err) {
		printDebugString("initPolicyEnv: problem loading - " + configFile, 5);
		return false;
	    }
	}
	printDebugString("initPolicyEnv: policy boot properties - \n" + __polEnv, 4);
	return true;
    }



    /**
     * Used to reflect changes in the boot properties
     * into the default ServiceRoot.
     *
     * @param env a <code>BootProperties</code> <b>value</b>
     * @exception Exception if an error occurs
     */
    public synchronized static void setDefaultEnvironment(BootProperties env) throws Exception {

	// Get the service root first, so that the old defaults
	// are kept if this throws.

	getServiceRoot(env);

        // have received env - replace defaults

        defaults = env;
    }




    /**
     * Return the disconnected service root for the system,
     * setting up the naming service and transport system if they are missing.
     *
     * @return a <code>ServiceRoot</code> <b>value</b>
     * @exception Exception if an error occurs
     */
    public synchronized static ServiceRoot getDSServiceRoot() throws Exception {
	// Building the booter loads defaults, so defaults is set before it is passed on below.
	if(BOOTER == null)
	    BOOTER = new SystemBooter();
	return getDSServiceRoot(defaults);
    }




    /**
     * Return the disconnected service root for the system,
     * setting up the naming service and transport system if they are missing.
     *
     * @param bp a <code>BootProperties</code> <b>value</b>
     * @return a <code>ServiceRoot</code> <b>value</b>
     * @exception Exception if an error occurs
     */
    public synchronized static ServiceRoot getDSServiceRoot(BootProperties bp) throws Exception {

        // Both checks work on the process-wide singleton, so services created here are seen by
        // every ServiceRoot handed out by this class; a failure in ServiceManager.getService
        // propagates to the caller.
        DefaultServiceRoot sr = (DefaultServiceRoot)DefaultServiceRoot.getInstance();
        TransportSystem mts = sr.getTransportSystem();
        AgentNamingService ans = sr.getAgentNamingService();

	// Only naming and transport are created eagerly; the directory service is left to
	// MyServiceRoot's lazy getter.
	if(ans == null) {
	    ServiceProperties ans_props = SystemBooter.getProperties(ANS_TYPE, bp);
	    DefaultServiceRoot.setService(ANS_TYPE, ServiceManager.getService(ans_props));
	}

	if(mts == null) {
	    ServiceProperties mts_props = SystemBooter.getProperties(MTS_TYPE, bp);
	    DefaultServiceRoot.setService(MTS_TYPE, ServiceManager.getService(mts_props));
	}
	return sr;
    }




    /**
     * Return the service root for the system.
     * @return a <code>ServiceRoot</code> <b>value</b>
     * @exception Exception if an error occurs
     */
    public synchronized static ServiceRoot getServiceRoot() throws Exception {
	if(BOOTER == null)
	    BOOTER = new SystemBooter();
	return getServiceRoot(defaults);
    }




    /**
     * Return the connected service root for the system.
     * @param bp a <code>BootProperties</code> <b>value</b>
     * @return a <code>ServiceRoot</code> <b>value</b>
     * @exception Exception if an error occurs
     */
    public synchronized static ServiceRoot getServiceRoot(BootProperties bp) throws Exception {
	// Returns a new wrapper on each call; no service is created until one of its getters runs.
	return new MyServiceRoot(bp);
    }


    /**
     * Returns null when the policy boot file cannot be loaded. The policy file is read again on
     * every call.
     */
    public synchronized static ServiceRoot getPolicyServiceRoot() throws Exception {

	if(BOOTER == null)
	    BOOTER = new SystemBooter();

	if(!BOOTER.initPolicyEnv()) {
	    return null;
	} else {
	    // The platform root uses defaults, while the classifier service is configured from the
	    // policy properties.
	    ServiceRoot root = getServiceRoot(defaults);
	    ServiceProperties ont_props = getProperties(ONT_TYPE, __polEnv);
	    MyServiceRoot dsr = (MyServiceRoot) root;
	    // setService registers through the static DefaultServiceRoot.setService, so the classifier
	    // replaces any earlier one for all callers.
	    dsr.setService(ONT_TYPE, ServiceManager.getService(ont_props));

	    return root;
	}
    }






    /**
     * ServiceRoot view over the DefaultServiceRoot singleton that creates missing services from
     * its own boot properties on first request.
     */
    private static class MyServiceRoot implements ServiceRoot {

	private BootProperties _bp;
	private DefaultServiceRoot _dsr;



	/**
	 * The singleton is captured once; the cast throws ClassCastException if getInstance returns
	 * another ServiceRoot type.
	 */
	public MyServiceRoot(BootProperties bp) {
	    _bp = bp;
	    _dsr = (DefaultServiceRoot)DefaultServiceRoot.getInstance();
	}



	/**
	 * If the singleton has no naming service, this builds one from _bp, registers it and reads it
	 * back. Errors are logged and the result may then be null; the other two getters follow the
	 * same pattern.
	 */
	public AgentNamingService getAgentNamingService() {

	    AgentNamingService ans = _dsr.getAgentNamingService();

	    if(ans == null) {
                try {
		    ServiceProperties ans_props = SystemBooter.getProperties(ANS_TYPE, _bp);
                    DefaultServiceRoot.setService(ANS_TYPE, ServiceManager.getService(ans_props));
                    ans = _dsr.getAgentNamingService();
                } catch (Exception xcp) {
                    _logger.logMessage("error getting AgentNamingService", xcp, 2);
                }
	    }
	    return ans;
	}



	public AgentDirectoryService getAgentDirectoryService() {

	    AgentDirectoryService ads = _dsr.getAgentDirectoryService();

	    if(ads == null) {
                try {
		    ServiceProperties ads_props = SystemBooter.getProperties(ADS_TYPE, _bp);
                    DefaultServiceRoot.setService(ADS_TYPE, ServiceManager.getService(ads_props));
                    ads = _dsr.getAgentDirectoryService();
                } catch (Exception xcp) {
                    _logger.logMessage("error getting AgentDirectoryService", xcp, 2);
                }
	    }
	    return ads;
	}



	public TransportSystem getTransportSystem() {

	    TransportSystem mts = _dsr.getTransportSystem();

	    if(mts == null) {
                try {
		    ServiceProperties mts_props = SystemBooter.getProperties(MTS_TYPE, _bp);
                    DefaultServiceRoot.setService(MTS_TYPE, ServiceManager.getService(mts_props));
                    mts = _dsr.getTransportSystem();
                } catch (Exception xcp) {
                    _logger.logMessage("error getting TransportSystem", xcp, 2);
                }
	    }
	    return mts;
	}


	/**
	 * Plain delegation to the singleton, with no lazy creation.
	 */
	public Service getService(ServiceProperties serviceProperties) throws ServiceException, ServiceFailure {
	    return _dsr.getService(serviceProperties);
	}


	public void setService(String type, Service service) {
	    DefaultServiceRoot.setService(type, service);
	}


	public Service getService(String str) {
	    return _dsr.getService(str);
	}
    }



    /** Returns the ServiceProperties for the given service type, taken from the boot properties. **/

    private static ServiceProperties getProperties(String pf, BootProperties bp) {

    	// Chooses between two layouts. With a java-agent-services section containing pf, every key
    	// of that subsection is copied, prefixed by key-prefix plus a dot if present. For example,
    	// with key-prefix x and class Foo, this gives x.class=Foo and also x.key-prefix=x.
    	// Otherwise the top-level keys starting with pf are copied with pf and one following
    	// separator character removed, so agent-naming-service.class becomes class.
    	boolean useDefaults = false;
	HierarchialMap hm = bp;

	// Both the section and the subsection values are cast to HierarchialMap, so a non-map value
	// there throws ClassCastException.
	if(hm.containsKey("java-agent-services")) {
	    hm = (HierarchialMap)hm.get("java-agent-services");
	    // A java-agent-services section without this service type falls back to the flat top-level
	    // lookup, and hm is reset to bp so the top-level keys are scanned.
	    if(hm.containsKey(pf))
		hm = (HierarchialMap)hm.get(pf);
	    else {
		hm = bp;
		useDefaults = true;
	    }
	} else
	    useDefaults = true;


	String prefix = "";
	// key-prefix is honoured only in the sectioned layout; in the flat layout it is treated as an
	// ordinary key.
	if(!useDefaults && hm.containsKey("key-prefix")) {
	    prefix = (String)hm.get("key-prefix") + ".";
	}


        // The iterator yields keys, which are cast to String and used to fetch each value.
        ServiceProperties props = new ServicePropertiesImpl();
        Iterator it = hm.iterator();

        while(it.hasNext()) {
            String key = (String)it.next();

            Object val = hm.get(key);

	    // In the flat layout, keys not starting with pf are skipped, so other services' settings
	    // are not copied.
	    if(useDefaults) {
		if(key.startsWith(pf))
		    props.set(key.substring(pf.length() + 1), val);
	    } else
		props.set(prefix + key, val);
	}
        return props;
    }







    /** main method **/

    public static void main(String[] args) {

        // Prints the class of each service. A service that could not be created comes back null,
        // and the resulting NullPointerException is caught and printed with the other errors.
        try {
            ServiceRoot sr = getServiceRoot();
            AgentNamingService ns = sr.getAgentNamingService();
            AgentDirectoryService ds = sr.getAgentDirectoryService();
            TransportSystem ts = sr.getTransportSystem();
            System.out.println(ns.getClass().toString());
            System.out.println(ds.getClass().toString());
            System.out.println(ts.getClass().toString());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    /**
     * Adds a trailing newline and passes the given display level to the shared logger.
     */
    private void printDebugString(String msg, int loggerDisplayLevel) {
	_logger.logMessage(msg + "\n", loggerDisplayLevel);
    }

    /**
     * Set during class initialisation, before any method can run, so it is available to both the
     * constructor and MyServiceRoot.
     */
    private static Logger _logger =  Logger.getLogger(SystemBooter.class.getName());
}
