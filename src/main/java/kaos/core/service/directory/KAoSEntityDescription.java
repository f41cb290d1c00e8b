package kaos.core.service.directory;

import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.agent.service.directory.AgentDescription;

/**
 * KAoSAgentDescription extends AgentDescription with variables for
 * necessary information (like policies and etc.) KAoS needs.
 */
public interface KAoSEntityDescription extends AgentDescription {

    /**
   * A concept mapping name is the simple name used for this
   * entity when converting the entity description to a policy
   */
  public static final String CONCEPT_MAPPING_NAME =
    "kaos.core.service.directory.concept-mapping-name";
    
  /**
   * Key string for the entity's domain names. Like every key here it carries the package prefix,
   * so it cannot clash with keys that lack that prefix.
   */
  public static final String ENTITY_DOMAIN_NAMES =
      "kaos.core.service.directory.domain-names";
  /**
   * The type of the entity as indicated in the ServiceProperties
   * object.
   */
  public static final String ENTITY_TYPE =
      "kaos.core.service.directory.entity-type";
  /**
   * A Map from the concept name to ontological type URI Reference.
   * The entity may have multiple different ontological types.
   */
  public static final String ENTITY_ONTOLOGICAL_TYPES =
      "kaos.core.service.directory.entity-ontological-types";
  /**
   * A List of the names of the ontological types supported by this entity.
   */
  public static final String ENTITY_ONTOLOGICAL_TYPE_NAMES =
      "kaos.core.service.directory.entity-ontological-type.names";
  /** A list of DAML-S types for the entity */
  public static final String ENTITY_DAML_S_TYPES =
      "kaos.core.service.directory.entity-DAML-S-types";
  /**
   * Key string for the execution environment read and written through setExecutionEnv and
   * getExecutionEnv.
   */
  public static final String EXECUTION_ENVIRONMENT =
      "kaos.core.service.directory.execution-env";
  /** URI String for the host computer this entity is running on */
  public static final String ENTITY_HOST_NAME =
      "kaos.core.service.directory.host-name";
  /** IP address for the host computer this entity is running on */
  public static final String ENTITY_HOST_ADDRESS =
      "kaos.core.service.directory.host-address";
  /** True if this entity is a policy subject, i.e. its behavior
    * is restricted by policy.
    */
  public static final String IS_ENTITY_POLICY_SUBJECT =
    "kaos.core.service.directory.is-policy-subject";
  /** True if this entity is registered and running, false otherwise.
    */
  public static final String IS_ENTITY_RUNNING =
    "kaos.core.service.directory.is-entity-running";
  /**
   * Key string for a full-search flag. Nothing in this interface reads it.
   */
  public static final String FULL_SEARCH =
      "kaos.core.service.directory.full-search";
  /**
   * Key string for search parameters. Nothing in this interface reads it.
   */
  public static final String SEARCH_PARAMS =
      "kaos.core.service.directory.search-params";

  /** 
   * Get the name of the concept mapping applied to this entity to
   * generate policies for this entity.
   * @return the simple name or null.
   */
  public String getConceptMappingName();

    /**
   * Set the name of the concept mapping applied to this class. 
   * @param name the simple name of the mapping, or null.
   */
  public void setConceptMappingName(String name);

  /**
   * The domain names are a raw List, and this interface does not fix the element type.
   * addDomainName and removeDomainName take single String names.
   */
  public List getDomainNames();

  public void setDomainNames(List domNames);

  public void addDomainName(String name);

  public boolean removeDomainName(String name);

  public void setExecutionEnv(String env);

  public String getExecutionEnv();

  /**
   * The remove methods for execution environment, host address and host name return a String,
   * unlike the plain setters. Check the implementation for what that value holds before relying on
   * it.
   */
  public String removeExecutionEnv();
    
    public void setHostAddress(String address);

    public String getHostAddress();

  public String removeHostAddress();
    
    public void setHostName(String hostName);

    public String getHostName();

  public String removeHostName();
    
    public String getEntityNameAsString();

    public void setEntityNameAsString(String nameAsString);

  public void setEntityType(String type);

  public String getEntityType();
    
    /**
     * These single-value ontological type accessors sit beside the name-keyed map below. The
     * interface itself does not tie the two together.
     */
    public void setEntityOntologicalType(String ontologicalType);

    public String getEntityOntologicalType();
    
    public void addEntityOntologicalType(String name,
                                         String ontologicalType);

  public boolean removeEntityOntologicalType(String aName);

    /**
     * The maps are raw. Per the key comments, the ontological types map a concept name to a type
     * URI reference.
     */
    public void setEntityOntologicalTypes(Map ontologicalTypes);

    public Map getEntityOntologicalTypes();

    /**
     * The names come back as an Enumeration, not the List that the ENTITY_ONTOLOGICAL_TYPE_NAMES
     * comment describes.
     */
    public Enumeration getEntityOntologicalTypeNames();

    public void addEntityDAMLSType(String name,
                                   String damls);

  public boolean removeEntityDAMLSType(String aName);

    public void setEntityDAMLSTypes(Map damlses);

    public Map getEntityDAMLSTypes();

    public Enumeration getEntityDAMLSTypeNames();

  public boolean isEntityPolicySubject();

  public void setIsEntityPolicySubject(boolean is_subject);

  public boolean isEntityRunning();

  public void setIsEntityRunning(boolean is_running);

    /**
   * Modify the description to include the properties of
   * this description.
   * @param mods description of modifications.
   * @throws ModificationException if can't perform all required
   * modifications.
   */
  public void modifyProperties(List mods) throws ModificationException;

  /** Clear any locators (endpoint references) of the entity.
    */
  public void clearLocators();

}
