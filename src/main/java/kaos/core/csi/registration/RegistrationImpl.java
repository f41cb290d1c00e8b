package kaos.core.csi.registration;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.agent.AgentName;
import javax.agent.JasBean;
import javax.agent.Locator;
import javax.agent.service.directory.AgentDescription;
import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.NotRegisteredException;
import javax.agent.service.naming.AgentNamingService;

import kaos.core.csi.CSIFactory;
import kaos.core.csi.policy.enforcement.EnforcerInstantiationException;
import kaos.core.csi.transport.TransportSupport;
import kaos.core.service.KAoSServiceRoot;
import kaos.core.service.boot.KAoSBootstrapper;
import kaos.core.service.directory.DefaultDomainDescription;
import kaos.core.service.directory.DefaultKAoSAgentDescription;
import kaos.core.service.directory.DefaultKAoSEntityDescription;
import kaos.core.service.directory.DomainDescription;
import kaos.core.service.directory.EntityHostEnvDescription;
import kaos.core.service.directory.HasParentException;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.service.directory.KAoSAgentDirectoryServiceProxy;
import kaos.core.service.directory.KAoSEntityDescription;
import kaos.core.service.directory.ModificationException;
import kaos.core.service.naming.KAoSAgentNamingService;
import kaos.core.util.KAoSConstants;
import kaos.core.util.Logger;
import kaos.ontology.management.UnknownConceptException;
import kaos.ontology.vocabulary.PlaceConcepts;
import kaos.policy.guard.Guard;
import kaos.policy.guard.GuardInstantiationException;
import kaos.policy.guard.GuardRetriever;
import kaos.spatial.Block3D;
import kaos.spatial.Location3D;
import kaos.spatial.Orientation3D;
import kaos.spatial.SpatialReasoner;
import kaos.spatial.vocabulary.PhysicalAddressConcepts;

import ri.acr.AcrAgentName;

////////////////////////////////////////////////////////////
//
//  EXTERNAL CLASS
//
////////////////////////////////////////////////////////////

/**
 *  Singleton used to register, modify and deregister entities (and their
 *  spatial properties) with the KAoS Directory Service for a transport.
 */

public class RegistrationImpl implements Registration {
    
    ////////////////////////////////////////////////////////////
    //
    //  PRIVATE STATIC DATA - singleton
    //
    ////////////////////////////////////////////////////////////

    private static final RegistrationImpl __INSTANCE = new RegistrationImpl();

    /**
     * Not volatile and not synchronized: two threads calling getInstance at the same time may both
     * run initialize.
     */
    private static boolean __INITIALIZED = false;

    ////////////////////////////////////////////////////////////
    //
    //  PRIVATE INSTANCE DATA
    //
    ////////////////////////////////////////////////////////////

    private KAoSAgentDirectoryServiceProxy _dirProxy;
    
    /**
     * Set only by initialize, and only after the proxy lookup succeeds.
     */
    private String _transportName;

    private Logger _logger = Logger.getLogger(this);
  
    ////////////////////////////////////////////////////////////
    //
    //  CONSTRUCTORS - singleton
    //
    ////////////////////////////////////////////////////////////
    
    /** 
     * Returns the single instance of the class.  If it is not yet initialized it
     * will be initialized for the given transport.
     * @param transportName the transport to be used
     * @exception Exception Thrown if an error occurs initializing the class
     */
    public static Registration getInstance(String transportName) throws Exception {
        // Once initialized, later calls ignore their transportName and return the instance bound
        // to the first transport.
        if (__INITIALIZED == true) {
            return __INSTANCE;
        }
        // If initialize throws, the flag stays false, so the next call tries again with whatever
        // transport it is given.
        __INSTANCE.initialize(transportName);
        __INITIALIZED = true;
        return __INSTANCE;
    }
    
    /** 
     * Attempt to default to the transport type set by the system property: directory.transport
     * @exception Exception Thrown if an error occurs initializing the class
     */
    public static Registration getInstance() throws Exception {
        if (__INITIALIZED == true) {
            return __INSTANCE;
        }
        // The system property is read only while uninitialized; changing it afterwards has no
        // effect.
        String transportName = System.getProperty(KAoSConstants.DIRECTORY_TRANSPORT);
        if (transportName == null) {
            throw (new Exception("System property: directory.transport is null, unable to connect to the Directory Service!"));
        }
        return getInstance(transportName);    	
    }


    /** Constructor taking no parameters.
     */
    private RegistrationImpl() {
        
    }
    
    
   ////////////////////////////////////////////////////////////
   //
   //   PUBLIC METHODS
   //
   ////////////////////////////////////////////////////////////
    
    
    /** Registration for a domain. 
     * @param  domainName the name of the domain
     */ 
    public void registerDomain(String domainName) throws DirectoryFailure, AlreadyRegisteredException {
        // Domains always register unguarded and never replace, so a second registration of the
        // same domain raises AlreadyRegisteredException.
        DefaultDomainDescription desc = new DefaultDomainDescription();
        desc.setDomainName(domainName);
        try {
            registerEntity(desc, false, false);
        } catch (DirectoryFailure df) {
            throw df;
        } catch (AlreadyRegisteredException are) {
            throw are;
        } catch (GuardInstantiationException gie) {
            // cannot be thrown by an unguarded registerEntity
        }
    }
    
    
    /**
     * <code>registerEntity</code> asserts its arg into the permanent ContentBase
     * of the KAoS Directory Service.
     *
     * @param <AgentDescription> entityDescription that is an instance of a SeT Service Description
     * @param <boolean> - guarded true - indicates that the associated Property Guard will be invoked to
     *                    determine if the registration request is allowable and if so which if any Properties
     *                    may be set for the entity being registered. Otherwise, no Property Guard is involved
     *                    and the registration request is simply asserted into the KAoS Directory Service
     * @param <boolean> - replace true - specifies that an existing registration for the same entity
     *                    within the KAoS Directory Service will be replaced if one exists
     */
    public void registerEntity(
            AgentDescription entityDescription,
            boolean guarded,
            boolean replace)
        throws DirectoryFailure, AlreadyRegisteredException, GuardInstantiationException {

        // Sets the replace flag before either path runs, so both the guard and the plain directory
        // proxy see it; the description itself is changed even if registration later fails.
        entityDescription.set("REPLACE-REGISTRATION-INFO", new Boolean(replace));
        if (guarded == true) {
            Guard guard = GuardRetriever.getGuard();
            KAoSAgentDescription desc = null;
            if (entityDescription instanceof KAoSAgentDescription) {
                desc = (KAoSAgentDescription) entityDescription;
            }
            else {
                // Only a guarded registration needs a KAoSAgentDescription, because the guard
                // reads its domain names; unguarded registration accepts any AgentDescription.
                throw (new IllegalArgumentException("AgentDescription not instance of KAoSAgentDescription - Guard unable to register entity!"));
            }
            if (guard == null) {
		// With no guard yet available, one is built for this transport from the entity's own
		// domain names; a null list becomes an empty Vector rather than being passed on as null.
		List domainNames = null;
                domainNames = desc.getDomainNames();
		Vector domainNamesV;
		if (domainNames == null) {
                   domainNamesV = new Vector ();
		}
		else {
                    domainNamesV = new Vector (domainNames);
		}
                // need to instantiate a guard to enact the registration
		guard = KAoSBootstrapper.instantiateGuard(_transportName, domainNamesV);
	
            }
	    try {
                // AlreadyRegisteredException and DirectoryFailure reach the caller; enforcer
                // and unknown-concept failures are printed and then reported to the caller
                // as a DirectoryFailure.
                guard.newAgent(desc, null);
            } catch (AlreadyRegisteredException are) {
                throw are;
        } catch (DirectoryFailure df) {
            throw df;
        } catch (EnforcerInstantiationException eie) {
            eie.printStackTrace();
            throw(new DirectoryFailure ("Guard unable to register entity: "+eie));
        } catch (UnknownConceptException uce) {
            uce.printStackTrace();
            throw(new DirectoryFailure ("Guard unable to register entity: "+uce));
        }
        }
        else {
            // Unguarded path: the description goes straight to the directory proxy, so the
            // singleton must have been initialized first or _dirProxy is null.
            _dirProxy.register(entityDescription);
        }
    }
    
    /**
     * <code>registerEntityWithSpatialProperties</code> asserts its arg into the permanent ContentBase
     * of the KAoS Directory Service.  Also, registers spatial properties for an agent if any supplied.
     *
     * @param <AgentDescription> entityDescription that is an instance of a SeT Service Description
     * @param <boolean> - guarded true - indicates that the associated Property Guard will be invoked to
     *                    determine if the registration request is allowable and if so which if any Properties
     *                    may be set for the entity being registered. Otherwise, no Property Guard is involved
     *                    and the registration request is simply asserted into the KAoS Directory Service
     * @param <boolean> - replace true - specifies that an existing registration for the same entity
     *                    within the KAoS Directory Service will be replaced if one exists
     * @param <Location3D> object to be regstered with Spatial Landmark server
     * @param <Orientation3D> object to be regstered with Spatial Landmark server
     */
     public void registerEntityWithSpatialProperties (
            AgentDescription entityDescription, 
            Location3D objectLocation,
            Orientation3D objectOrientation,
            Block3D objectOccupiedSpace,
            boolean guarded,
            boolean replace) 
    throws DirectoryFailure, AlreadyRegisteredException, GuardInstantiationException {

       Property locationProp = null;
       Property orientationProp = null;
       Property blockProp = null;
 
       ArrayList aList = null;
 
       // The list is created only when at least one spatial object is given; with all three null
       // it stays null and the plain registerEntity path below is taken instead.
       if (objectLocation != null || objectOrientation != null || objectOccupiedSpace != null) {
          aList = new ArrayList();
       }
       if (objectLocation != null) {
          locationProp = new PropertyImpl();
          // Each spatial property is keyed by its concept name, with the object's id as value and
          // the object itself attached, so a later entityDescription.set with the same name
          // replaces it.
          locationProp.setName(PhysicalAddressConcepts.hasLocation());
          locationProp.setValue(objectLocation.getMyId());
          locationProp.setPropertyObject(objectLocation);
          aList.add(locationProp);
       }
       if (objectOrientation != null) {
          orientationProp = new PropertyImpl();
          orientationProp.setName(PhysicalAddressConcepts.hasOrientation());
          orientationProp.setValue(objectOrientation.getMyId());
          orientationProp.setPropertyObject(objectOrientation);
          aList.add(orientationProp);
       }
	   
       if (objectOccupiedSpace != null) {
          // a block to manage
          blockProp = new PropertyImpl();
          blockProp.setName(PlaceConcepts.isEncompassedBy());
          blockProp.setValue(objectOccupiedSpace.getMyId());
          blockProp.setPropertyObject(objectOccupiedSpace);
          aList.add(blockProp);
       }
 
       // Directory registration comes first; spatial registration runs only if it returned
       // normally, so a failed or duplicate directory registration never reaches the spatial
       // reasoner.
       if (aList != null) {
          // use registerEntityWithProperties - which will call registerEntity
	  registerEntityWithProperties (entityDescription, 
	                                aList, 
					guarded, 
					replace);
          // now - must register spatial "properties" for the Agent                    
	  DefaultKAoSEntityDescription kDesc = (DefaultKAoSEntityDescription) entityDescription;
	  // The cast assumes a DefaultKAoSEntityDescription whenever spatial objects are passed;
	  // another AgentDescription type throws ClassCastException here, after the directory
	  // registration has already gone through.
	  java.util.Set names = new java.util.HashSet ();
	  // Copies the ontological type names into a Set, so duplicate type names collapse to one
	  // entry.
	  java.util.Enumeration e = kDesc.getEntityOntologicalTypeNames();
	  while (e.hasMoreElements()) {
	      names.add((String) e.nextElement());
	  }
	  registerObjectWithSpatialProperties(kDesc.getEntityNameAsString(), 
	                                      names, 
					      objectLocation,
                                              objectOrientation,
                                              objectOccupiedSpace);
       }
       else {
          registerEntity(entityDescription, guarded, replace);
       }
     }
     
    /**
     * <code>registerObjectWithSpatialProperties</code> registers a spatial object with
     * the Spatial Landmark server.
     *
     * @param <String> objectID - the ID of the object to be registered with the Landmark server
     * @param <java.util.Set> objectOntologyTypes - the set of Strings designating OWL/KAoS Type names for this KAoSEntity
     * @param <Location3D> object to be regstered with Spatial Landmark server
     * @param <Orientation3D> object to be regstered with Spatial Landmark server
     * 
     */
     public void registerObjectWithSpatialProperties (String objectID,
                                                      Set objectOntologyTypes,
                                                      Location3D objectLocation,
                                                      Orientation3D objectOrientation,
                                                      Block3D objectOccupiedSpace) 
    throws DirectoryFailure, AlreadyRegisteredException {
        SpatialReasoner reasoner = null;
	try {
            // The factory's current transport is set before asking for a reasoner, so the reasoner
            // belongs to this registration's transport; this changes shared factory state as a
            // side effect.
            CSIFactory.setCurrentTransport(_transportName);
            reasoner = CSIFactory.getSpatialReasoner();
        }
        catch (Exception e) {
            e.printStackTrace();
            throw(new DirectoryFailure ("\n  *** Unable to obtain SpatialReasoner for transport: "+_transportName +
                                   "\n  *** Unable to register object: "+objectID));
        }
        // Any failure to obtain the reasoner is turned into a DirectoryFailure above, so a
        // reasoner is always present when this line runs.
        reasoner.registerSpatialObject (objectID, objectOntologyTypes, objectLocation, objectOrientation, objectOccupiedSpace);
    }
    
    /**
     * <code>registerEntityWithProperties</code> sets every Property in the list on
     * the entityDescription and then registers it via registerEntity.
     *
     * @param <AgentDescription> entityDescription that is an instance of a SeT Service Description
     * @param <List> properties - will be inserted into entity description; non-Property elements are ignored
     * @param <boolean> - guarded true - indicates that the associated Property Guard will be invoked to
     *                    determine if the registration request is allowable and if so which if any Properties
     *                    may be set for the entity being registered. Otherwise, no Property Guard is involved
     *                    and the registration request is simply asserted into the KAoS Directory Service
     * @param <boolean> - replace true - specifies that an existing registration for the same entity
     *                    within the KAoS Directory Service will be replaced if one exists
     *
     * @exception DirectoryFailure if an error occurs
     */
    public void registerEntityWithProperties (
	    AgentDescription entityDescription, 
	    List properties, 
	    boolean guarded, 
	    boolean replace) throws DirectoryFailure, AlreadyRegisteredException, GuardInstantiationException {
        Property prop;
        Object propObj;
        // A null properties list throws NullPointerException here. An empty list still registers
        // the entity, just with no added properties.
        Iterator propertiesIt = properties.iterator();
        while (propertiesIt.hasNext()) {
            propObj = propertiesIt.next();
            if (propObj instanceof Property) {
                prop = (Property)propObj;
                // A later Property with the same name overwrites an earlier one in the
                // description.
                entityDescription.set(prop.getName(), prop);
            }
        }
        registerEntity(entityDescription, guarded, replace);
    }
    

    
    /**
     * <code>registerEntityHostingEnv</code> is intended to assert its arg into the permanent ContentBase
     * of the KAoS Directory Service. Not yet implemented.
     *
     * @param <EntityHostEnvDescription> eheDescription that is an instance of a EntityHostingEnvironment
     *              description derived from the SeT Service Description
     * @param <boolean> - guarded (if true) indicates that the KAoS Properties Guard will be invoked to
     *                    determine if the registration request is allowable and if so which if any Properties
     *                    may be set for the agent being registered. Otherwise, no Guard is involved
     *                    and the registration request is simply asserted into the KAoS Directory Service
     * @param <boolean> replace (if true) will remove any existing registration for the agent before adding
     *                  the registration request.
     *
     */
    public void registerEntityHostingEnv(EntityHostEnvDescription eheDescription, 
					 boolean guarded, 
					 boolean replace) 
  throws DirectoryFailure, AlreadyRegisteredException, GuardInstantiationException {
       System.out.println("    \n\n    TO BE IMPLEMENTED!");
    }
    
    
    /** 
     * Modifies Properties for an entity registered previously, directly in the
     * KAoS Directory Service.
     * @param entityGUID - the String holding the GUID of the entity whose Properties are to be modified
     * @param properties - the Properties to modify; an empty list does nothing
     * @exception ModificationException - if properties is null
     */
    public void modifyEntityProperties(String entityGUID, 
		List properties) throws DirectoryFailure, NotRegisteredException, ModificationException {
        // Null is an error but an empty list is not: an empty list returns without contacting the
        // directory.
        if (properties == null) {
            throw new ModificationException ("Properties to modify are null! Requested modification failed");
        }
        if (properties.isEmpty()) {
            // nothing to modify
            return;
        }
    	_dirProxy.modifyEntityProperties(entityGUID, properties);
 	return;
    }
    
    /**
     * <code>modifyEntitySpatialProperties</code> modifies spatial properties for an agent if any supplied.
     * Spatial objects without a modification type are skipped.
     *
     * @param <String> entityGUID that is the GUID String for the AgentDescription registered previously
     * @param <Location3D> object to be regstered with Spatial Landmark server
     * @param <Orientation3D> object to be regstered with Spatial Landmark server
     *
     * @exception DirectoryFailure - if a SpatialReasoner cannot be obtained
     */
     public void modifyEntitySpatialProperties (
            String entityGUID,
            Location3D objectLocation,
            Orientation3D objectOrientation,
            Block3D objectOccupiedSpace) 
    throws DirectoryFailure, NotRegisteredException, ModificationException {
	        // The reasoner is obtained before any property is built, so a missing reasoner fails
	        // the whole call with nothing changed in the directory. The reasoner fetched here is
	        // not used again; the spatial update below fetches its own.
	        SpatialReasoner reasoner = null;
	        try {
	            CSIFactory.setCurrentTransport(_transportName);
	            reasoner = CSIFactory.getSpatialReasoner();
	        }
	        catch (Exception e) {
	            e.printStackTrace();
	            throw(new DirectoryFailure ("Unable to obtain SpatialReasoner for transport: "+_transportName +
                                   " Modification of properties for: "+entityGUID+" fails!"));
	        }

       Property locationProp = null;
       Property orientationProp = null;
       Property blockProp = null;
 
       ArrayList aList = null;
 
       // Creates the list only when a spatial object is supplied; objects that are skipped for
       // lack of a modification type may still leave it empty.
       if (objectLocation != null || objectOrientation != null || objectOccupiedSpace != null) {
          aList = new ArrayList();
       }
       if (objectLocation != null) {
	  // A spatial object with no modification type is skipped, and the skip is only logged at
	  // level 3; the object still goes to the spatial update below if some other object was
	  // accepted.
	  if (objectLocation.getModificationType() == null) {
	      if (_logger.isEnabledFor(3)) {
                logMessage (".modifyEntitySpatialProperties: NO MODIFICATION TYPE SPECIFIED FOR LOCATION: "+objectLocation+
                            "\n  FOR ENTITY: "+entityGUID+" NO UPDATE WILL BE MADE!", 3);
              }
	  }
	  else {
             locationProp = new PropertyImpl();
             locationProp.setName(PhysicalAddressConcepts.hasLocation());
             locationProp.setValue(objectLocation.getMyId());
             locationProp.setPropertyObject(objectLocation);
	     // Carries the object's modification type on the property so the directory knows what kind
	     // of change to apply.
	     ModificationResultImpl result = new ModificationResultImpl();
	     result.setModificationType (objectLocation.getModificationType());
	     locationProp.setModificationResult(result);
             aList.add(locationProp);
	  }
       }
       if (objectOrientation != null) {
	  if (objectOrientation.getModificationType() == null) {
	      if (_logger.isEnabledFor(3)) {
                logMessage (".modifyEntitySpatialProperties: NO MODIFICATION TYPE SPECIFIED FOR ORIENTATION: "+objectOrientation+
                            "\n  FOR ENTITY: "+entityGUID+" NO UPDATE WILL BE MADE!", 3);
              }
	  }
	  else {
             orientationProp = new PropertyImpl();
             orientationProp.setName(PhysicalAddressConcepts.hasOrientation());
             orientationProp.setValue(objectOrientation.getMyId());
             orientationProp.setPropertyObject(objectOrientation);
	     ModificationResultImpl result = new ModificationResultImpl();
	     result.setModificationType (objectOrientation.getModificationType());
	     orientationProp.setModificationResult(result);
             aList.add(orientationProp);
	  }
       }
	   
       if (objectOccupiedSpace != null) {
	  if (objectOccupiedSpace.getModificationType() == null) {
	      if (_logger.isEnabledFor(3)) {
                logMessage (".modifyEntitySpatialProperties: NO MODIFICATION TYPE SPECIFIED FOR BLOCK: "+objectOccupiedSpace+
                            "\n  FOR ENTITY: "+entityGUID+" NO UPDATE WILL BE MADE!", 3);
              }
	  }
	  else {
             blockProp = new PropertyImpl();
             blockProp.setName(PlaceConcepts.isEncompassedBy());
             blockProp.setValue(objectOccupiedSpace.getMyId());
             blockProp.setPropertyObject(objectOccupiedSpace);
	     ModificationResultImpl result = new ModificationResultImpl();
	     result.setModificationType (objectOccupiedSpace.getModificationType());
             blockProp.setModificationResult(result);
             aList.add(blockProp);
	  }
       }
 
       // Runs only if at least one object carried a modification type. The directory is modified
       // first; if that throws, the spatial reasoner is never updated.
       if (aList != null && aList.size() > 0) {
          // modify the directory properties first
	  modifyEntityProperties (entityGUID, aList);
	  // now - must update spatial "properties" for the Agent                    
	  modifyObjectSpatialProperties (entityGUID, objectLocation, objectOrientation, objectOccupiedSpace);
       }
       // else do nothing - no properties to modify!
      }
     
    /**
     * <code>modifyObjectSpatialProperties</code> modifies spatial properties for ontology managed
     * object - if any supplied. 
     *
     * @param <String> objectID - the ID of the object to be updated with the Landmark server
     * @param <Location3D> object to be regstered with Spatial Landmark server
     * @param <Orientation3D> object to be regstered with Spatial Landmark server
     *
     * @exception DirectoryFailure - if a SpatialReasoner cannot be obtained
     */
   public void modifyObjectSpatialProperties (String objectID,
                                              Location3D objectLocation,
                                              Orientation3D objectOrientation,
                                              Block3D objectOccupiedSpace) 
   throws DirectoryFailure, NotRegisteredException {
        SpatialReasoner reasoner = null;
	try {
            CSIFactory.setCurrentTransport(_transportName);
            reasoner = CSIFactory.getSpatialReasoner();
        }
        catch (Exception e) {
            e.printStackTrace();
            throw(new DirectoryFailure ("\n  Unable to obtain SpatialReasoner for transport: "+_transportName +
                                   "\n   Unable to update properties for object: "+objectID));
        }
        reasoner.updateSpatialObject (objectID, objectLocation, objectOrientation, objectOccupiedSpace);
    }

    /** deregister(AgentDescription)
     * Removes the entity described by the AgentDescription from the KAoS Directory Service.
     *
     * @param the AgentDescription to be deregistered
     * @exception DirectoryFailure - thrown if a problem occurs
     */
    public void deregisterEntity(AgentDescription entityDescription) throws DirectoryFailure, NotRegisteredException {
 	// Requires prior initialization; _dirProxy is set only by initialize.
 	_dirProxy.deregister(entityDescription);
    }
    
    /** deregister (EntityHostingEnvDescription eheDescription) -  
     * intended to remove the entity hosting environment from the KAoS Directory Service.
     *
     * @param the EntityHostEnvDescription to be deregistered
     * @exception DirectoryFailure - thrown if a problem occurs
     * XXX Not yet implemented
     */
    public void deregisterEntityHostingEnv(EntityHostEnvDescription eheDescription) throws DirectoryFailure, NotRegisteredException {
       System.out.println("    \n\n    TO BE IMPLEMENTED!");
    }
    
    
    /** 
     * Create a KAoSAgentDescription with an AgentName for the guid (or a newly
     * created one), the optional nickname, a Locator for the transport (if given)
     * and the domain names.
     * @return <KAoSAgentDescription> desc, or null if it cannot be created
     */
    public KAoSAgentDescription createKAoSAgentDescription(String guid, 
	                                                   String nickname,
	                                                   Vector domainNames,
						  	   String transportName, 
							   JasBean agentInitInfo) {
	DefaultKAoSAgentDescription desc = new DefaultKAoSAgentDescription();
	AgentName name = null;
	try {
	    // A given guid builds its name directly; a null guid creates a fresh name. Any exception
	    // there makes the whole method return null.
	    name = acquireAgentName(guid);
	}
	catch (Exception e) {
            logMessage (".getKAoSAgentDescription: Unable to obtain AgentName for guid:  "+guid+" nickname: "+nickname+
                        "\n   Requested KAoSAgentDescription for cannot be created!", e, 2);
            return null;
	}
        // acquireAgentName builds a name on both branches, so null here only comes from the naming
        // service returning null.
        if (name != null) {
            desc.setAgentName(name);
	    if (nickname != null) {
                desc.setAgentNickname(nickname);
	    }
	    // No transport name means no Locator is attached, and the description is still returned.
	    if (transportName != null) {
		// will create associated Locator for transport...
	        KAoSServiceRoot sr = null;
	        try {
		    sr = KAoSBootstrapper.getKAoSServiceRootForTransport(transportName);
		}
		catch (Exception e) {
                    logMessage ("\n  *** Unable to obtain KAoSServiceRoot for transport:  "+
		                      transportName+"\n   Requested KAoSAgentDescription for "+nickname+
				      " cannot be created!", e, 2);
	            return null;
		}
	        // The Locator is named by the nickname if present, otherwise by the entity name; a
	        // null Locator discards the whole description.
	        Locator loc = createLocator(nickname, desc.getEntityNameAsString(), agentInitInfo, transportName);
			if (loc == null) {
			   return null;
			}   
		sr.setLocatorForDescription (desc, loc);
	    }    
	    // Domain names are cast to String, so a non-String element throws ClassCastException.
	    if (domainNames != null) {
                 Enumeration names = domainNames.elements();
                 while (names.hasMoreElements()) {
                     String domainName = (String)names.nextElement();
                     desc.addDomainName(domainName);
                 }
	     }
           // Level 4 is checked before the message is built, so the string concatenation only
           // happens when that level is enabled.
           if (_logger.isEnabledFor(4)) {
                logMessage (".getKAoSAgentDescription: returning KAoSAgentDescription: "+ desc+"\n", 4);
           }
	   return desc; 
        }
	logMessage (".getKAoSAgentDescription: unable to obtain AgentName for agent guid: "+ guid +
	            " nickname: "+nickname, 2);
	return null;
    }
    
    /** Adds an entityDescription to a domain. Not yet implemented.
     * @param - domain   instance of DomainDescription
     * @param - entityDesc instance of KAoSEntityDesription
     */
    public void registerEntityInDomain(
    	DomainDescription domain, 
	KAoSEntityDescription entityDesc) 
    throws DirectoryFailure, AlreadyRegisteredException {
       System.out.println("    \n\n    TO BE IMPLEMENTED!");
    }
    
    /** Deletes an entityDescription from a domain. Not yet implemented.
     * @param - domain   instance of DomainDescription
     * @param - entityDesc instance of KAoSEntityDesription
     */
    public void deregisterEntityFromDomain(
    	DomainDescription domain, 
	KAoSEntityDescription entityDesc) 
    throws DirectoryFailure, NotRegisteredException {
       System.out.println("    \n\n    TO BE IMPLEMENTED!");
    }
    
    /** Sets the parent domain of a domain. Not yet implemented.
     * @param - domain         instance of DomainDescription for the child domain
     * @param - parentDomain   instance of DomainDescription for the parent domain
     */
    public void setParentForDomain(DomainDescription domain, DomainDescription parentDomain) 
       throws DirectoryFailure, HasParentException {
       System.out.println("    \n\n    TO BE IMPLEMENTED!");
    }
    
    /** Add childDomain to the child domains of this domain. Not yet implemented.
     * @param - domain   instance of DomainDescription for parent domain
     * @param - childDomain instance of DomainDescription for child domain
     */
    public void addChildToDomain(DomainDescription domain, DomainDescription childDomain) 
    throws DirectoryFailure, HasParentException {
       System.out.println("    \n\n    TO BE IMPLEMENTED!");
    }
    
    /** Remove childDomain from the child domains of this domain. Not yet implemented.
     * @param - domain   instance of DomainDescription for parent domain
     * @param - childDomain  instance of DomainDescription for child domain
     */
    public void removeChildFromDomain(DomainDescription domain, DomainDescription childDomain) 
    throws DirectoryFailure, NotRegisteredException {
       System.out.println("    \n\n    TO BE IMPLEMENTED!");
    }
	    
	    
   ////////////////////////////////////////////////////////////
   //
   //  PRIVATE METHODS
   //
   ////////////////////////////////////////////////////////////

    /**
     * Method <code>initialize</code> obtains the directory proxy for the transport.
     *
     * @param <String> transportName is used to obtain the directoryService for this transport
     * @exception Exception Thrown if the directory proxy cannot be obtained
     */
    private void initialize(String transportName) throws Exception {
        try {
	    // _transportName is assigned only after the proxy is obtained, so a failed initialize
	    // leaves both fields unset. The original exception is printed, and the rethrown one
	    // carries only the transport name.
	    _dirProxy = KAoSBootstrapper.getKAoSDirectoryProxyForTransport(transportName);
        }
	catch (Exception e) {
            e.printStackTrace();
	    throw(new Exception ("    \n\n    *** RegistrationImpl: unable to obtain a reference the DirectoryService for transport: "+
	                          transportName+"!"));
	}
        // Later spatial and guard calls read this to choose their transport.
        _transportName = transportName;
    }
    

    /** Method <code>acquireAgentName</code> builds an AgentName from the guid, or
     *  creates a new one with the KAoSAgentNamingService if guid is null.
     * @param guid implicit GUID
     */
    private AgentName acquireAgentName(String guid) throws Exception {
       AgentName name = null;
       if (guid != null) {
            // build the name directly from the GUID
            name =  new AcrAgentName ("urn:KAoS#"+guid);
       }
      else {
            AgentNamingService ans = new KAoSAgentNamingService ();
            name = ans.createAgentName();
      } 
      return name;
    }
    

    
    /** 
     * Method <code>createLocator</code> will use the transport support to create a Locator
     * for the agent.  If nickname is specified it will be used instead of id for the Locator
     *
     * @param <String> nickname is an optional name for this agent, not set if null
     * @param <String> id is the GUID String assigned for this agent
     * @param <JasBean> agentInitInfo is the JasBean holding information for this agent
     * @param <String> transportName is the name of the desired transport
     */
    private Locator createLocator (String nickname, 
                                   String id, 
				   JasBean agentInitInfo, 
				   String transportName) {
        String agentTransportName = null;
	// A nickname takes precedence over the GUID as the transport-level agent name.
	if (nickname != null) {
            agentTransportName = nickname;
	}
	else {
            agentTransportName = id;
        }
        TransportSupport transport = CSIFactory.getTransportSupport();
        // Uses whatever transport support the factory currently returns; no transport is set here
        // beforehand.
        return transport.createLocator(agentTransportName, agentInitInfo, transportName);
    }
    
    protected  void logMessage (String msg, int logLevel) {
        _logger.logMessage (msg, logLevel);
    }
    
    protected  void logMessage (String msg, Exception e, int logLevel) {
        _logger.logMessage (msg, e, logLevel);    	
    }
    
    
    ////////////////////////////////////////////////////////////
    //
    //  main
    //
    ////////////////////////////////////////////////////////////
    
    public static void main (String[] args) throws Exception {
    	String transport = null;
    	if (args.length > 0) {
            for (int i = 0; i < args.length; i++) {
                // The flag's name is matched case-insensitively and consumes the next argument; a
                // repeated flag keeps the last value. Without the flag, transport stays null and
                // is passed on as is.
                if (args[i].equalsIgnoreCase("-transport")) {
                    if (i+1 < args.length) {
                    	transport = args[i+1];
                    	i++;
                    }
                    else {
                    	System.out.println("Must specify Agent transport with -transport.  Valid transpors: corba, grid, tcp.");
                    	// Exits with status 0 even though the arguments were invalid.
                    	System.exit(0);
                    }
                }
            }
        }
        System.out.println ("\n Will request RegistrationImpl  using transport: "+transport);
        Registration registration = getInstance(transport);
        System.out.println("\n got registration "+registration+"\n\n");
        // Waits on the current thread's monitor with nothing to notify it, which keeps the process
        // alive after registration is obtained.
        synchronized(Thread.currentThread()) {
            Thread.currentThread().wait();    	    	    	
        }
    }
    
}
