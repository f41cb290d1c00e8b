package kaos.core.csi.usecase.legacy;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.csi.KAoSActor;
import kaos.core.csi.KAoSActorImpl;
import kaos.core.csi.Transport;
import kaos.core.csi.TransportImpl;
import kaos.core.csi.registration.Property;
import kaos.core.csi.usecase.legacy.vocabulary.LegacySystemActionConcepts;
import kaos.core.util.KAoSConstants;

/**
 * Legacy system that also registers itself with KAoS as an actor. Every actor method below
 * delegates to the KAoSActorImpl built in init.
 */
public class KAoSWrappedLegacySystem extends LegacySystemImpl implements KAoSActor
{
	private static LegacySystemEnforcerImpl __INSTANCE;
	private static boolean __INITIALIZED = false;


	/**
	 * Returns the shared enforcer, not the wrapped system, so callers always pass the policy check
	 * before a legacy action runs. The enforcer is built on the first call only; later calls
	 * ignore args.
	 */
	public static LegacySystem getInstance(String[] args) throws Exception
	{
		if(__INITIALIZED) return __INSTANCE;

		initialize(args);
		// Set only after initialize returns. If initialize throws, the flag stays false and the
		// next call builds a new enforcer and system.
		__INITIALIZED = true;

		return __INSTANCE;
	}


	/**
		Creates the enforcer, then creates and registers the wrapped legacy system
		and hands it to the enforcer as the system it controls.
	*/
	private static void initialize(String[] args) throws Exception
	{

		__INSTANCE = new LegacySystemEnforcerImpl("LegacySystem", LegacySystemActionConcepts.LegacySystemAction());
		KAoSWrappedLegacySystem legacySystem = new KAoSWrappedLegacySystem();
		legacySystem.init(args);
		// Until this call the enforcer has no controlled system, and its actions return false even
		// when permitted.
		__INSTANCE.setControlledLegacySystem(legacySystem);

	}

	protected KAoSActorImpl _kaosActor;

	protected KAoSWrappedLegacySystem(){}

	/**
	 * Reads -transport <name> and -domains <a,b,...>, matched case-insensitively. Unknown
	 * arguments are skipped.
	 */
	private void init(String[] args) throws Exception
	{
			String transport = null;
			Vector domainNames = null;

			if(args.length > 0)
			{
				for(int i = 0 ; i < args.length; i++)
				{
					if(args[i].equalsIgnoreCase("-transport"))
					{
						// A trailing -transport with no value is fatal. Without -transport the
						// transport name stays null.
						if(i+1 >= args.length)
						{
							System.out.println("\n\t**** Must specify Agent transport with -transport");
							throw new Exception();
						}
						transport = args[i+1];
						i++;
					}
					else if(args[i].equalsIgnoreCase("-domains") && i+1 < args.length)
					{
							// A -domains with no value after it is ignored. Its value is not
							// skipped, so the next pass also tests it as an option. A later
							// -domains replaces an earlier list.
							String domainsStr = args[i+1];
							domainNames = new Vector();
							StringTokenizer tokenizer = new StringTokenizer(domainsStr,",");
							while(tokenizer.hasMoreTokens())
							{
								domainNames.add(tokenizer.nextToken());
							}
					}
				}
			}

			// The system property is read only when no -domains was given. For example, a property
			// value "A,B" gives [A, B].
			if(domainNames == null)
			{
						domainNames = new Vector();
						String domainNamesStr = System.getProperty(KAoSConstants.DOMAIN_NAMES);
						if(domainNamesStr != null) {
								java.util.StringTokenizer tokenizer = new java.util.StringTokenizer(domainNamesStr, ",");
								while(tokenizer.hasMoreTokens())
								{
										String domainName = tokenizer.nextToken();
										domainNames.addElement(domainName);
								}
						}
			}


			// Empty tokens are dropped, so "-domains ,," also ends up here. An empty -domains list
			// does not fall back to the system property.
			if (domainNames.isEmpty())
			{
				domainNames.add("TestDomain");
				System.out.println(" <>    Warning: No Domain Names specified, using default: " + domainNames);
			}

		Transport trans = new TransportImpl();
		trans.setName(transport);
		// Registration happens inside init, before initialize hands this system to the enforcer.
		_kaosActor = new KAoSActorImpl(null, "LegacySystem", domainNames, trans);
		_kaosActor.registerWithKAoS();
	}


	/////////////////////////
	// KAOS ACTOR METHODS
	/////////////////////////

	/**
	 * Returns the name of the domain concept describing this KAoSActor
	 *
	 * @return the name of the domain concept describing this KAoSActor
	 */
	public String getConceptMappingName() { return _kaosActor.getConceptMappingName();}

	/**
	 * Returns the domain names of this KAoSActor
	 *
	 * @return the domain names of this KAoSActor
	 */
	public List getDomainNames(){ return _kaosActor.getDomainNames();}

	/**
	 * Returns the GUID of this KAoSActor
	 *
	 * @return the GUID of this KAoSActor
	 */
	public String getGUID(){ return _kaosActor.getGUID();}

	/**
	 * Returns the name of this KAoSActor
	 *
	 * @return the name of this KAoSActor
	 */
	public String getName(){ return _kaosActor.getName();}

	/**
	 * Returns the names of the entity's OntologicalTypes keyed by their qualified names as a Map
	 *
	 * @return the names of the entity's OntologicalTypes keyed by their qualified names as a Map
	 */
	public Map getEntityOntologicalTypes()
	{ return _kaosActor.getEntityOntologicalTypes();}


	/**
	 * Returns an enumeration of the names of the entity's OntologicalTypes
	 *
	 * @return an enumeration of the names of the entity's OntologicalTypes
	 */
	public Enumeration getEntityOntologicalTypeNames()
	{ return _kaosActor.getEntityOntologicalTypeNames();}

	/**
	 * Returns whether this entity is being KAoS-guarded
	 *
	 * @return true if being guarded, false otherwise
	 */
	public boolean isGuarded(){ return _kaosActor.isGuarded();}

	/**
	 * Returns whether the entity represented by this object has registered with KAoS
	 *
	 * @return true if the entity represented by this object has registered with KAoS, false otherwise
	 */
	public boolean isRegistered(){ return _kaosActor.isRegistered();}

	/**
	 * Sets the registration state of this entity with KAoS to the specified Boolean value
	 *
	 * @param registered the specified boolean value
	 */
	public void setRegistered(boolean registered){ _kaosActor.setRegistered(registered);}

	/**
	 * Returns the Java representations of the capabilities of the entity this KAoSActor represents
	 *
	 * @return the Java representations of the capabilities of the entity this KAoSActor represents
	 */
	public List getCapabilities(){ return _kaosActor.getCapabilities();}




	/**
	 * Returns the properties of this KAoSActor as a Hashtable
	 *
	 * @return the properties of this KAoSActor as a Hashtable
	 */
	public Hashtable getProperties(){ return _kaosActor.getProperties();}



	/**
	 * Returns the property object associated with the specified friendly name
	 *
	 * @param name
	 * @return the property object associated with the specified name
	 */
	public Property getProperty(String name){ return _kaosActor.getProperty(name);}

	/**
	 * Returns the value of the specified property
	 *
	 * @param property
	 * @return the value of the specified property
	 */
	public Object getPropertyValue(Property property){ return _kaosActor.getPropertyValue(property);}



	/**
	 * Sends a message from this KAoSActor to the specified KAoSActor
	 *
	 * @param messageContent
	 * @param receiver
	 */
	public void sendMessage(Serializable messageContent, KAoSActor receiver) throws NotLocatableException,TransportFailure
	{_kaosActor.sendMessage(messageContent, receiver);}


	/**
	 * Receives the specified message
	 *
	 * @param messageContent
	 * @param sender
	 */
	public void receiveMessage(Serializable messageContent, KAoSActor sender)
	{System.out.println("\nReceived: " + messageContent +"\nfrom: " +sender);}

	/**
	 * Returns all of this KAoSActor's transports as a List
	 *
	 * @return all of this KAoSActor's transports as a List
	 */
	public List getTransports() { return _kaosActor.getTransports();}

	/**
	 * Returns the transport by the specified name
	 *
	 * @param name name of transport
	 * @return the transport by the specified name
	 */
	public Transport getTransport(String name) { return _kaosActor.getTransport(name);}


	public static void main(String[] args)
    {
    }
}
