package kaos.policy.information;

import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import kaos.core.service.directory.KAoSAgentDirectoryServiceProxy;
import kaos.core.service.directory.KAoSDirectoryService;
import kaos.core.util.Logger;
import kaos.kpat.tunnel.TunnelClient;
import kaos.ontology.repository.GroupOntologySupport;
import kaos.ontology.util.KAoSClassBuilderImpl;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.GroupConcepts;
import kaos.policy.obligation.ObligationConstraintsBuilder;
import kaos.policy.util.KAoSConditionBuilder;
import kaos.policy.util.KAoSPolicyBuilderImpl;

/**
 * Takes responsibility for getting information about class elements from the ontology and for initializing
 * the standard elements in the policy conditions/specifications.
 */

public class PolicyInformationManager {
  // ontology connection
  private static OntologyInterfaces _ont;

  
  public PolicyInformationManager() {
  }

  /**
   * Every setter writes the same shared connection, so the one called last serves all lookups in
   * this class.
   */
  public static void setDirectorRef(KAoSDirectoryService dir) {
    _ont = dir;
  }

  public static void setDirProxy(KAoSAgentDirectoryServiceProxy dir) {
    _ont = dir;
  }

  public static void setTunnelClient(TunnelClient tunnelclient) {
    _ont = tunnelclient;
  }

  public static void setOntologyConnection(OntologyInterfaces one) {
  	_ont = one;
  }

  /**
   * Returns null, after printing the stack trace, when the ontology lookup throws.
   */
  public static Set getInstancesOf(String className) {
    try {
      return _ont.getInstancesOf(className);
    }
    catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

	public static Set getSubPropertiesOf(String propName) {
		try {
			return _ont.getSubPropertiesOf(propName);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Set getSuperPropertiesOf(String propName) {
		try {
			return _ont.getSuperPropertiesOf(propName);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static Set getSubClassesOf(String className) {
		try {
			return _ont.getSubClassesOf(className);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

  /**
   * True if the ontology knows the instance as a domain; false also when the lookup fails.
   */
  private static boolean isDomain(String instance) {
    try {
      return _ont.testTrue("(http://www.w3.org/1999/02/22-rdf-syntax-ns#type " + instance + " " +
                           GroupConcepts.Domain() + ")");
    }
    catch (Exception e) {
      return false;
    }
  }

  /**
   * Unlike the other lookups, a failure here returns null without printing anything.
   */
  public static Vector getSchema(String className) {
    try {
      return _ont.getSchema(className);
    }
    catch (Exception e) {
      return null;
    }
  }

  /**
   *  Construct a BasicActionDescription which corresponds to
   * a ontology specific class model structure representing
   * the controlled action or trigger action having these properties.
   */
  public static BasicActionDescription readFromClassModel(KAoSClassBuilderImpl model) {
    BasicActionDescription bad = new BasicActionDescription();
    readFromClassModel(model, bad);
    return bad;
  }

  /**
   * Action types are the base classes, then the model's own class, then every subclass of the
   * immediate base class. Properties are read only after the action types are set.
   */
  public static void readFromClassModel(KAoSClassBuilderImpl model, BasicActionDescription bad) {
    if (_logger.isEnabledFor(4)) {
      _logger.logMessage("\n the class model \n ", 4);
    }
    model.showClass(_logger, 4);

    // gather base classes, as well as all sub-classes of the immediate base class
    Vector tvec = null;
    Set actionSubclasses = null;
    String actionName = null;
    try {
      tvec = model.getBaseClasses();
      tvec.addElement(model.getClassName());
      if (_logger.isEnabledFor(4)) {
        _logger.logMessage("\n the base action classes: " + tvec, 4);
      }
      // Subclasses are looked up for the immediate base class, so they include classes beside the
      // model's own class, not only ones below it.
      actionName = model.getImmediateBaseClass();
      actionSubclasses = getSubClassesOf(actionName);
      bad.setBaseActionClassName(model.getImmediateBaseClass());

    } catch (Exception e) {
      e.printStackTrace();
    }
    if (null != actionSubclasses) {
      _logger.logMessage("\n following subclasses found for action class: " + actionName, 4);
      Iterator it = actionSubclasses.iterator();
      while (it.hasNext()) {
        Object next = it.next();
        _logger.logMessage("\n" + next.toString(), 4);
        tvec.addElement(next);
      }
    } else {
      _logger.logMessage("\n no subclasses found for action class: " + actionName, 4);
    }
    bad.setActionTypes(tvec);
    readPropertiesFromClassModel(model, bad);

    if (_logger.isEnabledFor(4)) {
      _logger.logMessage("\n the BAD after reading \n " + bad.toString() + "\n", 4);
    }
  }
  
  /**
   * Set the properties of the basic action description from the class model
   * @param model The class model
   * @param bad The Action Description this will be merged into
   */
  private static void readPropertiesFromClassModel(KAoSClassBuilderImpl model, BasicActionDescription bad) {
    // The whole loop is inside one try: an exception on one property stops the remaining ones, and
    // properties already added to the description stay.
    Vector propNames = model.getPropertyNames();
  
    try {
      for (int i = 0; i < propNames.size(); i++) {
        String name = (String) propNames.elementAt(i);
        KAoSProperty prop = new KAoSProperty(name);
        
        Set superProps = getSuperPropertiesOf(name);
        
        // A property counts as a data-context property when hasDataContext is among its
        // super-properties.
        if (superProps.contains(ActionConcepts.hasDataContext())) {
          prop.setDataContext(true);
        }
        
        if (_logger.isEnabledFor(5)) {
          _logger.logMessage("Working on property " + name, 5);
        }
  
        String[] inst;
        // A class-based range takes its instances from the ontology at read time. Otherwise the
        // instances listed in the model are used as they are.
        if (model.isPropertyRangeBasedOnClass(name)) {
          String parent = model.getBasePropertyRangeClass(name);
          prop.setClassName(parent);
          if (_logger.isEnabledFor(5)) {
            _logger.logMessage("Based on Class " + parent, 5);
          }
          Vector schema = getSchema(parent);
          // An empty or missing schema leaves the property's schema untouched.
          if (schema != null && schema.size() > 0)
            prop.setSchema( schema);
  
          Set instSet = getInstancesOf(parent);
          inst = new String[instSet.size()];
          Object[] obj = instSet.toArray();
          for (int j = 0; j < obj.length; j++) {
            inst[j] = (String) obj[j];
            if (_logger.isEnabledFor(5)) {
              _logger.logMessage("Obtained instance[" + j + "] = " + inst[j], 5);
            }
          }
        }
        else {
          inst = model.getPropertyRangeInstance(name);
          // A domain as the actor stands for its members: the range is then the domain's
          // membership class, whose instances are kept current as for a class-based range.
          if (name.equals(ActionConcepts.performedBy()) && inst.length == 1 && isDomain(inst[0])) {
            prop.setClassName(GroupOntologySupport.getMembershipClassName(inst[0]));
            inst = (String[]) getInstancesOf(prop.getClassName()).toArray(new String[0]);
          }
        }
        
        // Only one leading '#' is removed: "#a" becomes "a" and "##a" becomes "#a".
        for (int j = 0; j < inst.length; j++) {
          // strip a leading '#' from the instance name
          if (inst[j].startsWith("#")) {
            inst[j] = inst[j].substring(1);
          }
          prop.addInstance(inst[j]);
        }
  
        Set subProps = getSubPropertiesOf(name);
  
        if (subProps != null) {
          prop.addSubpropertyNames( subProps);
        }
  
        prop.setComplement(model.isRangeComplement(name));
        prop.setRestrictionType(model.getRestrictionTypeName(name));
        String parClassName = model.getParentPropertyRangeClass(name);
  
        if (parClassName != null) {
          prop.setParentClassName(parClassName);
        }

        // The performedBy property becomes the actor property and is not added to the ordinary
        // property list.
        if (name.equals(ActionConcepts.performedBy())) {
          bad.setActorProperty(prop);
        }
        else {
          bad.addProperty(prop);
        }            
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static PolicyInformation readPolicyFromBuilder(KAoSPolicyBuilderImpl policyBuilder) {
    String pid = null;
    String mod = null;
    PolicyInformation ps = null;

    try {
      pid = policyBuilder.getPolicyID();
      int priority = policyBuilder.getPriority();
      mod = policyBuilder.getModalityType();
      ps = new PolicyInformation(pid, priority, mod);
      ps.setName(policyBuilder.getPolicyName());
      ps.setDescription(policyBuilder.getPolicyDesc());

      // set site of enforcement
      ps.setSiteOfEnforcement(policyBuilder.getHasSiteOfEnforcement());
    }
    catch (Exception e) {
      // A builder failure is only logged; building goes on with whatever was set before the
      // failure.
      if (_logger.isEnabledFor(2)) {
        _logger.logMessage("readPolicyFromBuilder", e, 2);
      }
    }

    // set controlled/trigger actions here
    BasicActionDescription controls = ps.getControlsAction();
    // The controlled action is always read; the trigger action is read only when the builder has
    // one.
    KAoSClassBuilderImpl temp = policyBuilder.getControlsActionClass();
    readFromClassModel(temp, controls);

    BasicActionDescription trigger = ps.getTriggerAction();
    temp = null;
    temp = policyBuilder.getTriggerActionClass();
    if (temp != null) {
      readFromClassModel(temp, trigger);
    }

    ObligationConstraintsBuilder ocb = policyBuilder.getObligationConstraints();
    if (ocb != null) {
      ObligationConstraintsDescription ocd = null;
      try {
        ocd = new  ObligationConstraintsDescription(ocb);
      }
      catch (URISyntaxException e) {
        e.printStackTrace();
      }
      // If the constraint description cannot be built, null is stored as the obligation
      // constraints.
      ps.setObligationConstraints(ocd);
    }

    // the role-value maps of the policy and of its controlled and trigger actions
    ps.setPolicyRVM(policyBuilder.getPolicyRVMContainer());
    ps.setControlRVM(policyBuilder.getControlsActionRVMContainer());
    ps.setTriggerRVM(policyBuilder.getTriggerActionRVMContainer());

    KAoSConditionBuilder kcb = policyBuilder.getConditionActionClass();
    if (kcb != null) {
      KAoSConditionDescription kcd = new KAoSConditionDescription(kcb);
      ps.setCondition(kcd);
    }

    return ps;
  }

  /**
  * Updates the instances for an entity. The name can correspond to policy subject ,
  * or policy object.
  */
  public static void refreshEntity(String name, BasicActionDescription actionDescription) {
    //get instances for name
    if (name.equals(actionDescription.getActorRangeClassName())) {
    	// A name equal to the actor range class is treated as the actor: its current instances
    	// replace every actor instance.
    	Set instSet = getInstancesOf(name);
    	String[] inst = new String[instSet.size()];
    	Object[] obj = instSet.toArray();
    	int i;
    	for (i = 0; i < obj.length; i++) {
    		inst[i] = (String) obj[i];
    	}
      // Existing actor instances are cleared only after the new ones have been fetched.
      actionDescription.removeAllActorInstances();
      for (i = 0; i < inst.length; i++) {
        String actorInst = inst[i];
        if (_logger.isEnabledFor(4)) {
          _logger.logMessage(".refreshEntity: instance of actor instances " + actorInst, 4);
        }
        // strip a leading '#' from the instance name
        if (actorInst.startsWith("#")) {
          actorInst = actorInst.substring(1);
        }
        actionDescription.addActorInstance(actorInst);
      }
    }
    else {
      // Any other name is treated as a target role name. Names matching neither the actor nor a
      // role are ignored.
      Vector tgtNames = actionDescription.getTargetRoleNames();
      if (tgtNames.contains(name)) {
        actionDescription.removeAllTargetInstances(name);
        String className = actionDescription.getTargetClassName(name);
        Set instSet = getInstancesOf(className);
            
        // Target instances are passed on as returned, without the '#' stripping applied to actor
        // instances.
        actionDescription.addMultipleTargetInstances( name, instSet);
      }
    }
  }

  /**
   * Updates the instances of all entity roles.
   * @param actionDescription the model of the action description data. This should include
   *      the classNames for the targets, in addition to the existing instances.
   */
  public static void refreshAllEntities(BasicActionDescription actionDescription) {

    // The actor range class is appended last, so all target roles are refreshed before the actor.
    Vector entities = actionDescription.getTargetRoleNames();  // names of target types in the tree
    entities.addElement(actionDescription.getActorRangeClassName());
    for (int i = 0; i < entities.size(); i++) {
      refreshEntity((String) entities.elementAt(i), actionDescription);
    }
  }

  
  private static Logger _logger = Logger.getLogger(PolicyInformationManager.class);

}
