package kaos.ontology.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.OntPropertyDescriptionImpl;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.service.directory.KAoSEntityDescription;
import kaos.core.service.directory.KAoSGuardDescription;
import kaos.core.util.Logger;
import kaos.ontology.vocabulary.ActorConcepts;

/**
 *
 * 1) Contains name to name mappings (rules) for converting concepts and properties for (e.g. used in Actions)<BR>
 * 2) Translates and returns the translated Actions, ActionInstanceDescription <BR>
 * 3) Translates and returns the translated KAoSEntityDescription (and thus all the KAoS PART and WHOLE entity descriptions)<BR>
 * 4) Translates and returns the requested translated concept  <BR>
 *   
 */
public final class ConceptTranslator
{
	/**
	 * Reserved terminology mapping name for KAoS ontologies
	 * Works as a placeholder to signal that no translation is required.
	 */
	public final static String KAOS_MAPPING = "KAoS";
	
	/**
	 * Private MAPPINGS cache.
	 * Contains the instances of the individual Mapping objects. 
	 * Maps mapping name -> mapping data.
	 */
	private static final Hashtable MAPPINGS = new Hashtable();

	/**
	 * Private to prevent object instantiation.
	 */
	private ConceptTranslator()
	{
	}

	/**
	 * Reads mapping data from the specified file from the specified address, creates
	 * the relevant terminology mappings for the corresponding mappingName mapping and returns
	 * "false" if unable to store the mapping data (e.g. file does not exist at the specified address).
	 * Returns "true" is was successful.
	 * @param mappingName name of the mapping
	 * @param fileNameLoc the FQ name of the File containing the mapping data in the <target>=<source> format.
	 * @return "false" if was unable to store the mapping data (e.g. file does not exist at the specified address)
	 *         "true" if the action has been completed successfully.
	 */
	public static boolean setMapping(final String mappingName, String fileNameLoc)
	{
		// in stays null unless the file opened, and the table is only filled when it is non-null.
		FileInputStream in = null;
		Properties properties = new Properties();
		boolean stored = false;
		
		try
		{
			printDebugString(".setMapping: storing mapping: " 
							 + mappingName 
							 + " source: " 
							 + fileNameLoc
							,4);
			
			in = new FileInputStream(fileNameLoc);
			// Keys are the names looked up during translation and values are what they translate
			// to, so a line "a=b" maps a to b.
			properties.load(in);
		}
		catch(FileNotFoundException e)
		{
			in = null;
			
			printDebugString(".setMapping: Can't find mapping source: " 
							 + fileNameLoc
							 + " Mapping: "
							 + mappingName
							 + " will not be stored! "
							 ,4);
			// mapping cannot be stored!
			return stored;
		}
		catch(IOException e)
		{
			printDebugString(".setMapping: Can't open mapping source: " 
							 + fileNameLoc
							 + " Mapping: "
							 + mappingName
							 + " will not be stored! "
							 ,4);
			// mapping cannot be stored!
			return stored;
		}
		
		// storing properties to the table
		if (in != null)
		{
			// Replaces any mapping stored earlier under the same name. Hashtable rejects a null
			// key, so a null mappingName throws here.
			MAPPINGS.put(mappingName,properties);
		
			// stored is set before the close, so a failure to close still reports the mapping as
			// stored.
			stored = true;
			try
			{
				in.close();
			}
			catch(IOException e)
			{
				printDebugString(".setMapping: Can't close  FileInputStream for file: " 
								 + fileNameLoc
								 + " Mapping: "
								 + mappingName
								 + " has been stored! "
								 ,4);
			}
			
			in = null;
			
			printDebugString(".setMapping: Mapping: " 
							 + mappingName
							 + " has been successfully stored!"
							 ,4);
			
		} // if file has been opened successfully

		return stored;
		
	}// .setMapping
	
	
	/**
	 * translates and returnes a new ActionInstanceDescription using the mapping specified by the
	 * conceptMappingName field in the originalAID and the originalAID itself.
	 * Returns null and prints a warning if:
	 *    the mapping could not be found
	 *    the translation could not be performed. 
	 * If mappingName is set to "KAoS" no translation will take place and the originalAID is returned.
	 * Otherwise a new AID is returned as a result and thus the originalAID is unchanged.  
	 * @param originalAID source data to be translated  
	 * @return  the new translated (if required) AID or null if the translation could not take place.
	 */		
	public static ActionInstanceDescription translateAID(ActionInstanceDescription originalAID)
	{
		printDebugString(".translateAID: received:\n "
						 + originalAID
						,4);
		
		// originalAID must not be null. A null mapping name fails the translation rather than
		// being treated as KAoS.
		String mappingName = originalAID.getConceptMappingName();
		
		if (mappingName == null)
		{
			printDebugString(".translateAID: mappingName is null! Requested translation failed for AID:\n "
							 + originalAID
							,2);
			return null;
		}

		ActionInstanceDescription returnAID;
			
		// checking if mapping is the system mapping aka KAoS
		if (mappingName.equals(KAOS_MAPPING))
		{
			printDebugString(".translateAID: mappingName is KAoS! No translation necessary! "
							 ,3);
			
			// The same object is returned, not a copy, so changes to the result also change
			// originalAID.
			return originalAID;
		}
		else
		{
			// find the mapping within the MAPPINGS
			Properties mapping = (Properties) MAPPINGS.get(mappingName);
			// An unknown mapping name fails the whole translation; names are never passed through
			// untranslated.
			if (mapping == null) // if could not find mapping
			{
				printDebugString(".translateAID: Mapping: " 
								 + mappingName 
								 + " cannot be found! Requested translation failed for:\n" 
								 + originalAID
								 ,2);
				
				// immediate return of the failure
				return null;
			}
		
			// getting the original actionClassName
			String actionClassName = originalAID.getActionClassName();
			// Only the action class name and the property role names are translated below; the
			// name, the actor and the property values are copied as they are.
			String newActionClassName = mapping.getProperty(actionClassName);

			if(newActionClassName == null)
			{
				
				printDebugString(".translateAID: actionClassName: " 
								 + actionClassName
								 + " cannot be found in the "
								 + mappingName
								 + " mapping! Requested translation failed for:\n" 
								 + originalAID
								 ,2);

				// immediate return of the failure
				return null;
			}

			// at this point we are all set, properly mapped actionClassName is in newActionClassName
			// however, all the values (property targets) still need to be translated.	
			Set targets = originalAID.getProperties();
			
			if (targets == null)
			{
				printDebugString(".translateAID: targets are null. Requested translation failed for:\n" 
								 + originalAID
								 ,2);

				// immediate return of the failure
				return null;
			}

			
			// make a new ActionInstanceDescription to hold the return value
			try
			{
				// Name and actor are carried over unchanged; only the class name is the translated
				// one.
				returnAID = new 
					  ActionInstanceDescriptionImpl(originalAID.getName(), // taskName stays the same 
					  								newActionClassName,    // new class name in properly mapped 
					  								originalAID.getActor() // actor name is the same
					  								);
			}
			catch(URISyntaxException e)
			{
				e.printStackTrace();
				return null; 
			}

			
			// start making all the properties properly mapped too
			Iterator it = targets.iterator();
			// Each element must be an OntPropertyDescriptionImpl. Any role missing from the
			// mapping makes the whole call return null, and the partly built returnAID is dropped.
			while ( it.hasNext() )
			{
				// getting the property (whole thing - all its targets are given in a string at once)
				OntPropertyDescriptionImpl targetDesc = (OntPropertyDescriptionImpl)it.next();
				
				// extracting targetRole from the property
				String targetRole =  targetDesc.getName();
				
				// if there is no target in the property to translate
				// take the next property
				if (targetRole == null)
				{
					// A property without a role name is left out of the result, not copied.
					continue;
				}
				
				// getting the proper name of the targetRole
				String newTargetRoleName = mapping.getProperty(targetRole);
				
				if(newTargetRoleName == null)
				{
					printDebugString(".translateAID: targetRole: " 
									 + targetRole
									 + " cannot be found in the "
									 + mappingName
									 + " mapping! Requested translation failed for:\n" 
									 + originalAID
									 ,2);

					// immediate return of the failure
					return null;
				}
				
				// making a new property to hold the targets
				OntPropertyDescription newProperty = null;
				try
				{
					newProperty =
					  new OntPropertyDescriptionImpl(
					  								newTargetRoleName  // new translated role
					  								// no value - for the moment, but will be populated below
					  								);					
				}
				catch(URISyntaxException e)
				{
					e.printStackTrace();
					return null; 
				}

				
				// Values are copied verbatim, not looked up in the mapping, and each one must be a
				// String.
				Set propertyValues = targetDesc.getValues();
				Iterator propertyValuesIt = propertyValues.iterator();
				while ( propertyValuesIt.hasNext() )
				{
					// moving the values of the target from the old property to the new one
					newProperty.addValue((String)propertyValuesIt.next());
				}
				
				// adding this newly created targetDesc to the AID
				returnAID.addProperty(newProperty);
			}// while there are properties to process 			

		}// else - concept needs conversion
			
		printDebugString(".translateAID: returning \n   "
						 + returnAID
						,4);

		return returnAID;
		
	}// .translateAID



	/**
	 * Translates and returns the translated concept (name) using the mapping specified by the
	 * conceptMappingName.
	 * Returns null and prints a warning if:
	 *    the mapping could not be found
	 *    the translation could not be performed. 
	 * If mappingName is set to "KAoS" no translation will take place.
	 * @param conceptName concept to be translated  
	 * @param mappingName the mapping used for translation of the concept.  
	 * @return  the new translated concept or null if the translation could not take place.
	 */		
	public static String translateConceptInMapping(String conceptName, String mappingName)
	{
		// Both arguments must be non-null; null for either is a failure, not a pass-through.
		if (conceptName == null || mappingName== null)
		{
			printDebugString(".translateConceptInMapping: mappingName or concept name is null! Requested translation failed for:\n concept: " 
							 + conceptName
							 + " mappingName: "
							 + mappingName
							,2);
			
			return null;
		}
			
		// checking if mapping is the system mapping aka KAoS
		if (mappingName.equals(KAOS_MAPPING))
		{
			// KAoS returns the concept as given even if it would not appear in any stored mapping.
			printDebugString(".translateConceptInMapping: mappingName is KAoS! No translation necessary! "
							 ,3);
			
			// no translation within kaos to kaos!
			return conceptName;
		}
		
		// find the mapping within the MAPPINGS
		Properties mapping = (Properties) MAPPINGS.get(mappingName);
		if (mapping == null) // if could not find mapping
		{
			printDebugString(".translateConceptInMapping: Mapping: " 
							 + mappingName 
							 + " cannot be found! Requested translation failed for:\n" 
							 + conceptName
							 ,2);
			
			// immediate return of the failure
			return null;
		}
	
		// getting property according to mapping
		String returnConcept = mapping.getProperty(conceptName);

		// Null when the concept has no entry in the mapping, the same as the other failures but
		// without a log message.
		return returnConcept;
		
	}// .translateConceptInMapping



	/**
	 * translates and returnes a KAoSEntityDescription using the mapping specified by the
	 * conceptMappingName field in the desc.
	 * Returns null and prints a warning if:
	 *    the mapping could not be found
	 *    the translation could not be performed. 
	 * If mappingName is set to "KAoS" no translation will take place and the desc
	 * returned as the result.
	 * @param desc description to be translated  
	 * @return  the translated desc or null if the translation could not take place.
	 */		
	public static KAoSEntityDescription translateKAoSEntityDescription(KAoSEntityDescription desc)
	{
		printDebugString(".translateKAoSEntityDescription: received:\n "
						 + desc
						,4);
		
		// desc must not be null. Unlike translateAID, this changes desc in place and returns the
		// same object.
		String mappingName = desc.getConceptMappingName();
		
		if (mappingName == null)
		{
			printDebugString(".translateKAoSEntityDescription: mappingName is null! Requested translation failed for:\n "
							 + desc
							,2);
			return null;
		}
		
		// checking if mapping is the system mapping aka KAoS
		if(mappingName.equals(KAOS_MAPPING))
		{
			printDebugString(".translateKAoSEntityDescription: mappingName is KAoS! No translation necessary for:\n "
										   + desc
										   ,3);
			return desc;					
		}
										   
		// find the mapping within the MAPPINGS
		Properties mapping = (Properties) MAPPINGS.get(mappingName);
		if (mapping == null) // if could not find mapping
		{
			printDebugString(".translateKAoSEntityDescription: Mapping: " 
							 + mappingName 
							 + " cannot be found! Requested translation failed for:\n" 
							 + desc
							 ,2);

			// immediate return of the failure
			return null;
		}


		// getting the ontologicalTypes from the desc
		Enumeration typeNames = desc.getEntityOntologicalTypeNames();
		
		// just go home if there are no types;)
		if (typeNames == null)
		{
			// With no type names, desc is returned unchanged.
			return desc;
		}
				
		// for efficiency assume that concepts to translate are approximately the size of the types			
		Map types = desc.getEntityOntologicalTypes();			
		// types must be non-null whenever the type names are; its size only sizes the new table.
		Hashtable newTypes = new Hashtable(types.size());
		
		// put the new names / old values pairs into newTypes hashtable 
		while (typeNames.hasMoreElements())
		{
			// Guard and Agent are never looked up and never copied into newTypes. They are added
			// back below only according to the class of desc.
			String name = (String)typeNames.nextElement();
			
			// leave guards and agents as they are (Guard and Agent are primitive), can't call translate on them
			if (! (name.equals(ActorConcepts.Guard()) || name.equals(ActorConcepts.Agent())))
			{						
				String newName = mapping.getProperty(name);
				if (newName == null)
				{
					// A name missing from the mapping is dropped from the result, not kept under
					// its old name.
					printDebugString(".translateKAoSEntityDescription:  name: " 
									 + name
									 + " cannot be found in the "
									 + mappingName
									 + " mapping! Default will be used: "
									 + ActorConcepts.Agent()
									 ,3);
										 					
					// continue to the next name, leaving it untranslated and not adding to the newTypes
					continue;
				}
				
				// store the newName associated with the old value into the new hashtable					
				newTypes.put(newName, (String)types.get(name));
			}
		}
		
		// setting the map
		desc.setEntityOntologicalTypes(newTypes);
										   
		// These are added after the map is replaced, with an empty value, so
		// setEntityOntologicalTypes cannot remove them. The two checks are independent, so a desc
		// of both kinds gets both types.
		if(desc instanceof KAoSGuardDescription)
		{
			desc.addEntityOntologicalType(ActorConcepts.Guard(), "");
		}
		
		if(desc instanceof KAoSAgentDescription)
		{
			desc.addEntityOntologicalType(ActorConcepts.Agent(), "");
		}

		printDebugString(".translateKAoSEntityDescription: returning \n   "
						 + desc
						,4);

		return desc;
		
	}// .translateKAoSEntityDescription
	
		
	  /**  this is a little "macro" for not beng typing logger all the time  */	   
	 protected static void printDebugString(String msg, int loggerDisplayLevel) 
	 {
		 _logger.logMessage(msg, loggerDisplayLevel);
	 }
	 
	 
	  /**  Logger <param> which can log Strings*/
	  private static Logger _logger = Logger.getLogger(ConceptTranslator.class);


}
