package kaos.core.service.boot;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;

import javax.agent.service.ServiceProperties;
import javax.agent.service.ServiceRoot;
import javax.agent.service.transport.TransportSystem;

import kaos.core.util.SimpleLogger;

import ri.service.DefaultServiceRoot;
import ri.service.ServicePropertiesImpl;
import ri.service.boot.BootProperties;
import ri.service.spi.ServiceManager;
import ri.util.HierarchialMap;
import ri.util.KVTReader;

/** Starts up the common JAS service layer for use
 * in servlet environments. */ 
public final class ServletBooter
{
	/**
	 * Has no initializer, so the value assigned by the constructor during class initialization is
	 * kept.
	 */
	private static BootProperties defaults;
  private static final String FACTORY = "javax.agent.service.service-factory";
	private static final String MTS_TYPE = "message-transport-system";
	private static final String DEFAULT_MTS_FACTORY = "kaos.core.service.transport.grid.GridTransportSystemFactory";
	private static final String DEFAULT_TM_FACTORY = "kaos.core.service.transport.grid.GridMessageTransportServiceFactory";
	/**
	 * Created during class initialization, so the constructor runs once, on first use of
	 * ServletBooter, and fills defaults.
	 */
	private static final ServletBooter BOOTER = new ServletBooter();
	private ServletBooter()
	{
		// The property names a classpath resource. If it is absent, the whole JVM exits, not just
		// this class.
		String configFile = System.getProperty("kaos.core.service.boot");
		if (configFile == null) {
			System.out.println("ServletBooter: unable to locate the boot file for the platform!  Exiting...");
			System.exit(1);
		}
		System.out.println("\n  *** ServletBooter: loading properties from file: " +  configFile);
		String loggerDisplay = System.getProperty("kaos.logger.display");
		if (loggerDisplay !=null)
		{
			// A non-numeric value throws NumberFormatException and class initialization fails.
			SimpleLogger.setLevel(Integer.parseInt(loggerDisplay));
		}

		defaults = new BootProperties();
		ClassLoader loader = null;

		loader = ClassLoader.getSystemClassLoader();

		// If the resource is not found, defaults stays an empty BootProperties with no warning.
		InputStream is = loader.getResourceAsStream(configFile);
		if(is != null)
		{
			try
			{
				KVTReader kvtr = new KVTReader(new InputStreamReader(is));
				defaults.load(kvtr);
				kvtr.close();
			}
			catch(Exception err) {
				err.printStackTrace();
				// Read errors become an Error, so class initialization of ServletBooter fails.
				throw new Error(err.getMessage());
			}
		}
		System.out.println("\n  *** ServletBooter: after loading BootProperties: " +  defaults);
	}

  /** Allows the default BootProperties used by ServletBooter to
   * instantiate services to be overridden programmatically.
   * Note that this will take effect the next time the service
   * root is reinstantiated, not immediately.
   */
  public static synchronized void
    setDefaultEnvironment(BootProperties env)
    throws Exception
  {
		// Validated by building the root first; if that throws, defaults is left unchanged. An
		// existing transport is not rebuilt from env.
		getServiceRoot(env);
		// if an error is thrown we won't get here
		defaults = env;
	}

  /** @throws Exception Generic exception trapping for JAS. */
  public static synchronized ServiceRoot getServiceRoot()
    throws Exception
  {
		return getServiceRoot(defaults);
	}

  /** @throws Exception Generic exception trapping for JAS. */
  public static synchronized ServiceRoot getServiceRoot(BootProperties bp)
    throws Exception
  {
    // The root is a singleton. The transport is created only when missing, so bp affects only the
    // first creation.
    DefaultServiceRoot sr = (DefaultServiceRoot)DefaultServiceRoot.getInstance();
    TransportSystem mts = sr.getTransportSystem();

		// reinitialize if absent
		if(mts == null)
		{
			ServiceProperties mts_props = getProperties(MTS_TYPE, bp);
			DefaultServiceRoot.setService(MTS_TYPE, ServiceManager.getService(mts_props));
		}
		return sr;
	}

	public static ServiceProperties getDirectoryServiceProperties(String propertiesKey)
	{
		return getProperties(propertiesKey, defaults);
	}

	/**
	 * Two layouts are read. If bp has "java-agent-services" with a pf section, that section's keys
	 * are copied, each prefixed by its "key-prefix" value plus ".". Otherwise flat keys starting
	 * with pf lose pf and one separator character. For example, with pf
	 * "message-transport-system", "message-transport-system.factory" becomes "factory". When
	 * "java-agent-services" exists but lacks pf, the flat keys of bp are the ones scanned.
	 */
	private static ServiceProperties getProperties(String pf, BootProperties bp)
	{
		boolean useDefaults = false;
		HierarchialMap hm = (HierarchialMap)bp;

		if (hm.containsKey("java-agent-services")) 
		{
			hm = (HierarchialMap)hm.get("java-agent-services");
			if (hm.containsKey(pf))
			{
				hm = (HierarchialMap)hm.get(pf);
			}
			else
			{
				hm = (HierarchialMap)bp;
				useDefaults = true;
			}
		}
		else
		{
			useDefaults = true;
		}

		String prefix = "";

		if (!useDefaults)
		{
			if (hm.containsKey("key-prefix"))
			{
				prefix = (String)hm.get("key-prefix") + ".";
			}
		}

		ServiceProperties props = new ServicePropertiesImpl();

		Iterator it = hm.iterator();
		while(it.hasNext())
		{
			String key = (String)it.next();
			Object val = hm.get(key);
			if (useDefaults)
			{
				if(key.startsWith(pf))
				{
					// A key exactly equal to pf throws StringIndexOutOfBoundsException here.
					props.set(key.substring(pf.length() + 1), val);
				}
			}
			else
			{
				props.set(prefix + key, val);
			}
		}

		return props;
	}

	public static void main(String[] args)
	{
		try
		{
			ServiceRoot sr = ServletBooter.getServiceRoot();
			TransportSystem ts = sr.getTransportSystem();
			System.out.println(ts.getClass().toString());
		}
		catch(Throwable t) { t.printStackTrace(); }
	}
}
