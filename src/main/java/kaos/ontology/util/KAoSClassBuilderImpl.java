/*
 * Builds and edits one OWL class description inside a Jena ontology model. The class is marked
 * with the KAOS_CLASS label and is stored as an intersection; base classes, complements,
 * enumerations and per-property restrictions all become operands of that intersection. A builder
 * either starts fresh from a class URI, or is rebuilt from RDF text or an existing model by
 * readFromModel, which recovers the current class, the instance base class and a table mapping
 * property URI to restriction. Labels such as coginst_Class, coginst_Instance,
 * coginst_ClassComplement and the restriction type label record what each restriction holds. The
 * getters read those labels back to decide how to interpret a range, so mutators and getters must
 * agree on them.
 */
package kaos.ontology.util;

import com.hp.hpl.jena.ontology.AllValuesFromRestriction;
import com.hp.hpl.jena.ontology.ComplementClass;
import com.hp.hpl.jena.ontology.EnumeratedClass;
import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.ObjectProperty;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.ontology.Restriction;
import com.hp.hpl.jena.ontology.SomeValuesFromRestriction;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.RDFList;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import kaos.core.util.Logger;
import kaos.core.util.NamespaceValidator;
import kaos.ontology.vocabulary.OWLConcepts;

public class KAoSClassBuilderImpl {
	/**
	 * Model holding every class, restriction and individual the builder creates; the null checks
	 * in the mutators treat a null model as "class not set".
	 */
	protected SerializableOntModelImpl _currentClassModel;
	/**
	 * Class being built; most mutators treat it as an intersection class and add operands to it.
	 */
	protected OntClass _currentClass;
	protected OntClass _compClass;
	/**
	 * Old range class of a restriction that was a complement. setPropertyRangeClass remembers it
	 * so that makeRangeComplement(name, null) can reuse that class's superclass as the new parent,
	 * and then clears it.
	 */
	protected OntClass _prevCompClass;
	/**
	 * Type given to every individual this builder creates; defaults to owl:Thing and can be
	 * replaced through setInstanceEnumeration.
	 */
	protected OntClass _instBaseClass;
	/**
	 * Maps property URI to its single Restriction; later calls for the same property update that
	 * restriction instead of adding another.
	 */
	protected Hashtable _restrictions;
	/**
	 * Holds the full class URI and also serves as the prefix for generated names, so class URI u
	 * yields names such as u + "Restriction0", u + "Instances1" or u + "IntersectionOfClasses2".
	 */
	protected String _classNameSpace;
	protected String _immediateBaseClassName;
    /**
     * Property URIs touched by any range method; getPropertyNames returns them.
     */
    protected HashSet _propertyNames;
	/**
	 * Next index for generated IntersectionOfClasses range classes, kept so that repeated
	 * intersection or difference ranges get distinct names.
	 */
	protected int _counter;
	/**
	 * Label that marks the class being built, so readFromModel can pick it out among all classes
	 * of a model.
	 */
	public static final String _classLable = "KAOS_CLASS";

	/**
	 * Creates a new KAoSClassBuilderImpl instance.
	 */
	public KAoSClassBuilderImpl(String classURI) {
		classURI = NamespaceValidator.validateURI(classURI);
		// The spec passes no document manager, reasoner factory or base spec; only the ontology
		// language comes from OntologyLanguageTagSelector.
		OntModelSpec oms = new OntModelSpec(null, null, null, OntologyLanguageTagSelector.getCurrentOntologyLanguage());
		_currentClassModel = new SerializableOntModelImpl(oms, null);
		_currentClass = _currentClassModel.createClass(classURI);
		// The label is what readFromModel later uses to find this class again.
		_currentClass.addLabel(_classLable, null);
		RDFList superClsList = _currentClassModel.createList();
		// Starts the class as an intersection over an empty list, so each later base class,
		// restriction or enumeration is added as an operand of that list.
		_currentClass.convertToIntersectionClass(superClsList);
		_classNameSpace = classURI;
		String baseClassURI = OWLConcepts.Thing();
		// owl:Thing is the default type for individuals created later.
		_instBaseClass = _currentClassModel.createClass(baseClassURI);
		_restrictions = new Hashtable();
        _propertyNames = new HashSet();
		_counter = 0;
	}
	
	public KAoSClassBuilderImpl(String dcm, String classURI) {
		classURI = NamespaceValidator.validateURI(classURI);
		// The text is turned into bytes with the platform default charset and parsed as RDF with
		// an empty base URI.
		ByteArrayInputStream bis = new ByteArrayInputStream(dcm.getBytes());
		SerializableOntModelImpl model = new SerializableOntModelImpl();
		model.read(bis, "");
        readFromModel(model, classURI);
    }
	
	public KAoSClassBuilderImpl(SerializableOntModelImpl dcm, String classURI) {
		classURI = NamespaceValidator.validateURI(classURI);
		readFromModel(dcm, classURI);
	}

	/**
	 * Makes the current class an enumeration of the given instance URIs. Each URI is validated and
	 * created as an individual of the instance base class, and a non-null instBaseClass replaces
	 * that base class first. The list is added as an intersection operand, then the class is
	 * converted to an enumerated class over the same list.
	 */
	public void setInstanceEnumeration( Vector instanceURIs, String instBaseClass ) throws ClassNameNotSet {
		if(_currentClassModel==null)
			throw new ClassNameNotSet();
		if(instBaseClass!=null) {
			instBaseClass = NamespaceValidator.validateURI(instBaseClass);
			_instBaseClass = _currentClassModel.createClass(instBaseClass);
		}
		Enumeration instEnum = instanceURIs.elements();
		// The array is sized from the vector, so each element fills one slot; an empty vector
		// gives an empty list. Elements must be Strings or the cast fails.
		RDFNode[] instanceArray = new RDFNode[instanceURIs.size()];
		int i=0;
		while(instEnum.hasMoreElements()) {
			String instanceName = (String)instEnum.nextElement();
			instanceName = NamespaceValidator.validateURI(instanceName);
			Individual inst = _currentClassModel.createIndividual( instanceName, _instBaseClass);
			instanceArray[i++] = inst;
		}
		RDFList instList = _currentClassModel.createList(instanceArray);
		_currentClass.asIntersectionClass().addOperand(instList);
		_currentClass.convertToEnumeratedClass(instList);
	}
	
	/**
	 * Appends one instance to an existing enumeration. RangeIsBasedOnAClass is thrown when the
	 * current class cannot be viewed as an enumerated class, for example when
	 * setInstanceEnumeration was never called.
	 */
	public void addClassInstance(String instanceURI) throws ClassNameNotSet, RangeIsBasedOnAClass{
		if(_currentClassModel==null)
			throw new ClassNameNotSet();
		if(!_currentClass.canAs(EnumeratedClass.class))
			throw new RangeIsBasedOnAClass();
		EnumeratedClass eCls = (EnumeratedClass)_currentClass.asEnumeratedClass();
		instanceURI = NamespaceValidator.validateURI(instanceURI);
		Individual inst =  _currentClassModel.createIndividual( instanceURI, _instBaseClass);
        eCls.addOneOf(inst);
		// After the change, the enumeration's oneOf list is added again as an intersection
		// operand.
		_currentClass.asIntersectionClass().addOperand(eCls.getOneOf());
	}
	
	/**
	 * The instance must already be in the enumeration's oneOf list, otherwise
	 * InstanceNotInThisRange is thrown and nothing changes.
	 */
	public void removeClassInstance(String instanceURI) throws ClassNameNotSet, RangeIsBasedOnAClass, InstanceNotInThisRange{
		if(_currentClassModel==null)
			throw new ClassNameNotSet();
		if(!_currentClass.canAs(EnumeratedClass.class))
			throw new RangeIsBasedOnAClass();
		EnumeratedClass eCls = (EnumeratedClass)_currentClass.asEnumeratedClass();
		instanceURI = NamespaceValidator.validateURI(instanceURI);
		// createResource with the validated URI yields a resource for the same node, so the
		// membership test compares by URI.
		Resource inst =  _currentClassModel.createResource(instanceURI);
		if(!eCls.hasOneOf(inst))
			throw new  InstanceNotInThisRange();

		eCls.asEnumeratedClass().removeOneOf(inst);
		_currentClass.asIntersectionClass().addOperand(eCls.getOneOf());
	}

	/**
	 * Adopts an existing model and rebuilds the builder state from its labels instead of creating
	 * anything new. It scans classes for the immediate-base label, owl:Thing and the KAOS_CLASS
	 * label, and scans restrictions to refill the property table. It then finds the next free
	 * intersection index.
	 */
	public void readFromModel(SerializableOntModelImpl dcm, String classURI) {
		_restrictions = new Hashtable();
		_classNameSpace = classURI;
		_currentClassModel = dcm;
        _propertyNames = new HashSet();

		Iterator it = _currentClassModel.listClasses();
		while(it.hasNext()) {
			OntClass cls = null;
			cls = (OntClass)it.next();
			printDebugString("\n\n found class "+cls.getURI(), 5);
			// locate the ImmediateBaseClass
			if(cls.hasLabel( "coginst_ImmediateBaseClass", null )) {
				_immediateBaseClassName = cls.getURI();
				printDebugString("its an imm. base class ", 5);
			}
			// locate the Thing class
			String baseClassURI = OWLConcepts.Thing();
			if(cls.getURI().equals(baseClassURI)) {
				_instBaseClass = cls;
				printDebugString("its an instance base class ", 5);
			}
			// locate the KAOS_CLASS class
			if(cls.hasLabel( _classLable, null )) {
				_currentClass = cls;
				printDebugString("its the current class ", 5);
			}
		}

		Restriction res = null;
		OntResource dc = null;
		it = _currentClassModel.listRestrictions();
		while(it.hasNext()) {
			res = (Restriction)it.next();
			printDebugString("\n\n found restriction " + res.getURI(), 5);
			dc = res.getOnProperty();
			printDebugString("on property "+ dc.getURI(), 5);
			String roleName = dc.getURI();
            _propertyNames.add(roleName);
			// Restrictions are keyed by the URI of their onProperty; two restrictions on the same
			// property leave only the later one in the table.
			_restrictions.put( roleName, res );
		}

		_counter = 0;
		// Probes generated names upward from 0; for example, if IntersectionOfClasses0 and
		// IntersectionOfClasses1 exist, _counter ends at 2.
		while(_currentClassModel.getOntClass(_classNameSpace + "IntersectionOfClasses" + _counter) != null)
			_counter++;
		// A model without owl:Thing among its listed classes still gets a base class for new
		// individuals.
		if (_instBaseClass == null) {
			String baseClassURI = OWLConcepts.Thing();
			_instBaseClass = _currentClassModel.createClass(baseClassURI);
		}
	}

	/**
	 * Replaces the model with an empty one and clears the current class, the restrictions and the
	 * name. readFromModel is needed before calling methods that use _currentClass again.
	 */
	public void resetClassBuilding() {
		_currentClassModel = new SerializableOntModelImpl(new OntModelSpec(null, null, null, OntologyLanguageTagSelector.getCurrentOntologyLanguage()), null);
		_currentClass = null;
		_restrictions = new Hashtable();
		_classNameSpace = null;
		_compClass = null;
		_prevCompClass = null;
		_instBaseClass = null;
	}

	/**
	 * Tags the model with the class URI as its structure id and returns the builder's own model
	 * object, so later builder calls keep changing what the caller holds.
	 */
	public SerializableOntModelImpl getOntClass() throws BuildingNotCompleted {
		String classId;
		try{
			classId = getClassName();
		}catch(ValueNotSet ex){
			classId = null;
		}
		if(classId!=null)
			_currentClassModel.setOntologyStructureId(classId);
		return _currentClassModel;
	}
	
	/**
	 * Serialises the model as abbreviated RDF/XML. A write failure is printed, and whatever bytes
	 * reached the buffer are still returned.
	 */
	public String getOntClassAsText() throws BuildingNotCompleted {
		if(_currentClassModel==null)
			return null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try{
			_currentClassModel.write(new OutputStreamWriter(bos), "RDF/XML-ABBREV");
		}catch(Exception e){
			System.out.println("\n unable to show class " + e);
			e.printStackTrace();
		}
		return bos.toString();
	}

	public String getClassName() throws ValueNotSet{
		return _classNameSpace;
	}

	/**
	 * Adds the named class as an intersection operand, which makes it a superclass of the built
	 * class; createClass reuses the class if it already exists.
	 */
	public void addBaseClass(String baseClassName) throws ClassNameNotSet, DisjointClassWithAlreadyAdded {
		OntClass temp = _currentClassModel.createClass(baseClassName);
		_currentClass.asIntersectionClass().addOperand(temp);
		printDebugString("\n BBBBB added base class: "+temp.getURI()+"\n", 5);
	}

	/**
	 * Works like addBaseClass, but also labels the class so that readFromModel can later recover
	 * it as the immediate base class.
	 */
	public void addImmediateBaseClass(String baseClassName) throws ClassNameNotSet, DisjointClassWithAlreadyAdded {
		OntClass temp = _currentClassModel.createClass(baseClassName);
		temp.setLabel( "coginst_ImmediateBaseClass", null);
		_currentClass.asIntersectionClass().addOperand(temp);
		_immediateBaseClassName = baseClassName;
		printDebugString("\n BBBBB added immediate base class: "+temp.getURI()+"\n", 5);
	}

	public void addBaseClassComplement(String baseClassName) throws DisjointClassWithAlreadyAdded {
		OntClass temp = _currentClassModel.createClass(baseClassName);
		// The complement gets a named class built from namespace + "Not" + local name; for
		// example, a base class ending in #Vehicle yields one ending in #NotVehicle.
		String name = temp.getNameSpace() + "Not"+ temp.getLocalName();
		OntClass comp = _currentClassModel.createClass(name);
		ComplementClass cc = comp.convertToComplementClass(temp);
		_currentClass.asIntersectionClass().addOperand(cc);
	}

	public void removeBaseClass(String baseClassName) throws ClassNotSuperClass {
		Resource baseCls = _currentClassModel.getResource(baseClassName);
		// Only a class that is an operand of the current class may be removed as an operand.
		if(baseCls==null || !_currentClass.asIntersectionClass().hasOperand(baseCls))
			throw new ClassNotSuperClass();
		_currentClass.asIntersectionClass().removeOperand(baseCls);
	}

	/**
	 * Returns operand URIs except those labelled coginst_Class or coginst_Instance, which are the
	 * labels this builder puts on property restrictions.
	 */
	public Vector getBaseClasses() throws ValueNotSet {
		Vector temp = new Vector();
		Iterator it = _currentClass.asIntersectionClass().listOperands();
		while(it.hasNext()) {
			OntClass superCls = (OntClass)it.next();
			if(!superCls.hasLabel("coginst_Class",null) && !superCls.hasLabel("coginst_Instance", null))
				temp.addElement(superCls.getURI());
		}
		return temp;
	}
	
	public String getImmediateBaseClass() throws ValueNotSet{
		if(_immediateBaseClassName==null)
			throw new ValueNotSet();
		return _immediateBaseClassName;
	}

	/**
	 * Returns true for class-range restrictions and false for instance-enumeration restrictions.
	 * It throws ValueNotSet for an unknown property, or for a restriction that has neither label.
	 */
	public boolean isPropertyRangeBasedOnClass(String propertyName) throws ValueNotSet  {
		Restriction res = (Restriction)_restrictions.get(propertyName);
		if(res==null)
			throw new ValueNotSet();
		if(res.hasLabel("coginst_Class", null))
			return true;
		else if(res.hasLabel("coginst_Instance", null))
			return false;
		else
			throw new ValueNotSet();
	}
	
	public void setPropertyRangeClass(String propertyName, String propertyClassName) throws ClassNameNotSet {
		// The two-argument form always builds an all-values-from restriction.
		setPropertyRangeClass(propertyName, propertyClassName,"coginst_ToClassRestriction");
	}
	
    /**
     * Sets the range of a property's restriction to a named class. Any type other than
     * coginst_ToClassRestriction gives a some-values-from restriction. A new restriction is named
     * from the current table size, so with two restrictions already stored it becomes the class
     * URI + "Restriction2".
     */
    public void setPropertyRangeClass(String propertyName, String propertyClassName, String type) throws ClassNameNotSet {
		if(_currentClassModel==null)
			throw new ClassNameNotSet();
		Object o = (Restriction)_restrictions.get(propertyName);
		OntClass newRangeCls = _currentClassModel.createClass(propertyClassName);
		if(o==null) {
			OntProperty p = _currentClassModel.createObjectProperty(propertyName);
			String restrictionName = _classNameSpace + "Restriction" + _restrictions.size();
			if(type.equals("coginst_ToClassRestriction"))
				o = _currentClassModel.createAllValuesFromRestriction( restrictionName , p, newRangeCls);
			else
				o = _currentClassModel.createSomeValuesFromRestriction(restrictionName, p, newRangeCls);
			_restrictions.put(propertyName, o);
			_currentClass.asIntersectionClass().addOperand((Resource)o);
		} else {
			// For an existing restriction, the range is replaced in place. When the restriction
			// was a complement, its old range (the Not class) is remembered in _prevCompClass so
			// that the complement can be rebuilt.
			OntClass oldRangeCls = null;
			if(type.equals("coginst_ToClassRestriction")) {
				AllValuesFromRestriction avfr = ((Restriction)o).asAllValuesFromRestriction();
				if(avfr.canAs(OntClass.class))
					oldRangeCls = (OntClass)avfr.getAllValuesFrom().as(OntClass.class);
				avfr.setAllValuesFrom(newRangeCls);
			} else {
				SomeValuesFromRestriction svfr = ((Restriction)o).asSomeValuesFromRestriction();
				if(svfr.canAs(OntClass.class))
					oldRangeCls = (OntClass)svfr.getSomeValuesFrom().as(OntClass.class);
				svfr.setSomeValuesFrom(newRangeCls);
			}
			if(oldRangeCls!=null && ((Restriction)o).hasLabel("coginst_ClassComplement", null))
				_prevCompClass = oldRangeCls;
		}
		((Restriction)o).setLabel( "coginst_Class", null);
		((Restriction)o).addLabel( type, null);
		// Re-applies the complement around the new range using the old complement's parent; any
		// error is printed and not rethrown.
		if(_prevCompClass!=null) {
			try {
			makeRangeComplement(propertyName, null);
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		_propertyNames.add(propertyName);
	}

	/**
	 * Points the restriction at a fresh class IntersectionOfClasses<n>, then makes that class the
	 * intersection of the two given classes. _counter advances, so the next intersection or
	 * difference uses n+1.
	 */
	public void setPropertyRangeClassIntersection(String propertyName, String baseClassName1, String baseClassName2, String type) throws ClassNameNotSet {
		if(_currentClassModel==null)
			throw new ClassNameNotSet();
		String name = _classNameSpace + "IntersectionOfClasses" + _counter;
		setPropertyRangeClass(propertyName, name, type);
		Restriction res = (Restriction)_restrictions.get(propertyName);
		OntClass cls = getRestrictionRangeClass(res, type);
		OntClass cls1 = _currentClassModel.createClass(baseClassName1);
		OntClass cls2 = _currentClassModel.createClass(baseClassName2);
		String listName = _classNameSpace + "IntersectionOfClassesList"+_counter;
		RDFList list = _currentClassModel.createList();
		list.add(cls1);
		list.add(cls2);
		cls.convertToIntersectionClass(list);
		_counter++;
        _propertyNames.add(propertyName);
	}


	/**
	 * Builds the range cls1 AND NOT cls2: the second class is wrapped in a Not complement class
	 * before both go into the intersection list.
	 */
	public void setPropertyRangeClassDifference(String propertyName, String baseClassName1, String baseClassName2, String type) throws ClassNameNotSet {
		if(_currentClassModel==null)
			throw new ClassNameNotSet();
		String name = _classNameSpace + "IntersectionOfClasses" + _counter;
		setPropertyRangeClass(propertyName, name, type);
		Restriction res = (Restriction)_restrictions.get(propertyName);
		OntClass cls = getRestrictionRangeClass(res, type);
		OntClass cls1 = _currentClassModel.createClass(baseClassName1);
		OntClass cls2 = _currentClassModel.createClass(baseClassName2);
		String compname = cls2.getNameSpace() + "Not" + cls2.getLocalName();
		OntClass comp = _currentClassModel.createClass(compname);
		comp.convertToComplementClass(cls2);
		String listName = _classNameSpace + "IntersectionOfClassesList"+_counter;
		RDFList list = _currentClassModel.createList();
		list.add(cls1);
		list.add(comp);
		cls.convertToIntersectionClass(list);
		_counter++;
        _propertyNames.add(propertyName);
	}

	/**
	 * For a complement range, returns the superclass that makeRangeComplement attached to the Not
	 * class. It returns null when there is no restriction, no range class, or the range is not a
	 * complement.
	 */
	public String getParentPropertyRangeClass(String propertyName) {
		Restriction res = (Restriction)_restrictions.get(propertyName);
		if(res==null)
			return null;

		OntClass cls = getRestrictionRangeClass(res);
		if(cls==null)
			return null;

		if(!res.hasLabel("coginst_ClassComplement",null))
			return null;

		cls = (OntClass)cls.getSuperClass();
		return cls.getURI();
	}

	/**
	 * For a complement range, unwraps the Not class to the class it complements, so callers see
	 * the range as it was before the complement.
	 */
	public String getBasePropertyRangeClass(String propertyName) throws ValueNotSet,RangeIsBasedOnInstances  {
		Restriction res = (Restriction)_restrictions.get(propertyName);
		if(res==null)
			throw new ValueNotSet();

		OntClass cls = getRestrictionRangeClass(res);
		if(cls==null)
			throw new ValueNotSet();

		if(res.hasLabel("coginst_Instance", null))
			throw new RangeIsBasedOnInstances();

		if(res.hasLabel("coginst_ClassComplement",null))
			cls = (OntClass)cls.asComplementClass().getOperand();

		return cls.getURI();
	}

	/**
	 * Returns the range class as stored, which for a complement range is the Not class itself.
	 */
	public String getCurrentPropertyRangeClass(String propertyName) throws ValueNotSet {
		Restriction res = (Restriction)_restrictions.get(propertyName);
		if(res==null)
			throw new ValueNotSet();
		OntClass cls = getRestrictionRangeClass(res);
		if(cls==null)
			throw new ValueNotSet();
		return cls.getURI();
	}

	public void addPropertyRangeInstance(String propertyName, String instanceName) throws ClassNameNotSet, RangeIsBasedOnAClass{
		addPropertyRangeInstance(propertyName, instanceName, "coginst_ToClassRestriction");
	}
	
    /**
     * Either appends the instance to an existing enumeration range, unwrapping a complement to
     * reach it, or creates an enumerated class Instances<n> holding just this instance, plus a
     * restriction over it labelled coginst_Instance and the type. In the second case Instances<n>
     * and Restriction<n> share n, the table size before the put.
     */
    public void addPropertyRangeInstance(String propertyName, String instanceName, String type) throws ClassNameNotSet, RangeIsBasedOnAClass{
		Restriction res = (Restriction)_restrictions.get(propertyName);
		RDFList list = null;
		OntClass cls = null;
		Object o = null;
		if(_currentClassModel==null)
			throw new ClassNameNotSet();
		instanceName = NamespaceValidator.validateURI(instanceName);
		// The individual is created before the range checks, so it stays in the model even when
		// RangeIsBasedOnAClass is thrown.
		Individual inst = _currentClassModel.createIndividual( instanceName, _instBaseClass);
		if(res!=null) {
			if(res.hasLabel("coginst_Class", null))
				throw new RangeIsBasedOnAClass();
			cls = getRestrictionRangeClass(res);
			if(res.hasLabel("coginst_ClassComplement", null))
				cls = (OntClass)cls.asComplementClass().getOperand();
			EnumeratedClass ecls = cls.asEnumeratedClass();
			ecls.addOneOf(inst);
		} else {
			OntClass newRangeCls = _currentClassModel.createClass(_classNameSpace + "Instances"+_restrictions.size());
			RDFNode[] instanceArray = new RDFNode[1];
			instanceArray[0] = inst;
			list = _currentClassModel.createList(instanceArray);
			newRangeCls.convertToEnumeratedClass(list);
			OntProperty p = _currentClassModel.createObjectProperty(propertyName);
			String restrictionName = _classNameSpace + "Restriction" +_restrictions.size();
			if(type.equals("coginst_ToClassRestriction"))
				o = _currentClassModel.createAllValuesFromRestriction( restrictionName , p, newRangeCls);
			else
				o = _currentClassModel.createSomeValuesFromRestriction(restrictionName, p, newRangeCls);
			((Restriction)o).addLabel( "coginst_Instance", null);
			_restrictions.put(propertyName, o);
			_currentClass.asIntersectionClass().addOperand((Resource)o);
			((Restriction)o).addLabel( type, null);
		}
        _propertyNames.add(propertyName);
	}

	/**
	 * Returns silently when there is no model or no restriction for the property; class-based
	 * ranges are rejected with RangeIsBasedOnAClass.
	 */
	public void removePropertyRangeInstance(String propertyName, String instanceName) throws RangeIsBasedOnAClass, InstanceNotInThisRange {
		Restriction res = (Restriction)_restrictions.get(propertyName);
		OntClass cls = null;
		if(_currentClassModel==null)
			return;
		if(res==null)
			return;
		if(res.hasLabel("coginst_Class", null))
			throw new RangeIsBasedOnAClass();
		cls = getRestrictionRangeClass(res);
		if(res.hasLabel("coginst_ClassComplement", null))
			cls = (OntClass)cls.asComplementClass().getOperand();

		instanceName = NamespaceValidator.validateURI(instanceName);
		Resource inst =  _currentClassModel.createResource(instanceName);
		if(!cls.asEnumeratedClass().hasOneOf(inst))
			throw new  InstanceNotInThisRange();
		cls.asEnumeratedClass().removeOneOf(inst);
	}


	/**
	 * Returns the member URIs of an enumeration range with a leading "#" stripped, or null when
	 * the list is empty. The whole model is logged at level 5 first.
	 */
	public String[] getPropertyRangeInstance(String propertyName) throws ValueNotSet, RangeIsBasedOnAClass {
		showClass(_logger, 5);
		Restriction res = (Restriction)_restrictions.get(propertyName);
		RDFList list = null;
		OntClass cls = null;
		if(_currentClassModel==null)
			throw new ValueNotSet();
		if(res==null)
			throw new ValueNotSet();
		if(res.hasLabel("coginst_Class", null))
			throw new RangeIsBasedOnAClass();
		cls = getRestrictionRangeClass(res);
		if(res.hasLabel("coginst_ClassComplement",null))
			cls = (OntClass)cls.asComplementClass().getOperand();

		list = cls.asEnumeratedClass().getOneOf();
		if(list.size()==0) {
			System.out.println("\n list size zero for " +propertyName);
			return null;
		}
		Iterator it = list.iterator();
		String []arr = new String[list.size()];
		int i=0;
		while(it.hasNext()) {
			Resource dc = (Resource)it.next();
			String temp = dc.getURI();
			if(temp.startsWith("#"))
				temp = temp.substring(1);
			printDebugString("\n the inst "+temp, 5);
			arr[i++] = temp;
		}
		return arr;
	}

	/**
	 * Ensures the property has a restriction, creating a plain one labelled coginst_Class if
	 * needed, then converts it to a has-value restriction on the given individual. An existing
	 * restriction of any kind is converted too.
	 */
	public void addRequiredValueOnProperty(String propertyName, String instanceName) throws ClassNameNotSet {
		Restriction res = (Restriction)_restrictions.get(propertyName);
		OntClass cls = null;
		if(_currentClassModel==null)
			throw new ClassNameNotSet();
		if(res==null) {
			ObjectProperty prop = _currentClassModel.createObjectProperty(propertyName);
			res = _currentClassModel.createRestriction(_classNameSpace+"Restriction"+_restrictions.size(), prop);
			res.setLabel( "coginst_Class", null);
			_restrictions.put(propertyName, res);
			_currentClass.asIntersectionClass().addOperand(res);
		}
		instanceName = NamespaceValidator.validateURI(instanceName);
		Individual inst = _currentClassModel.createIndividual(instanceName, _instBaseClass);
		res.convertToHasValueRestriction(inst);
        _propertyNames.add(propertyName);
		showClass(_logger, 5);
	}

	public void removeRequiredValueOnProperty(String propertyName, String instanceName) throws ClassNameNotSet, ValueNotSet {
		if(_currentClassModel==null)
			throw new ClassNameNotSet();
		Restriction res = (Restriction)_restrictions.get(propertyName);
		if(res==null)
			throw new ValueNotSet();
		instanceName = NamespaceValidator.validateURI(instanceName);
		Resource inst =  _currentClassModel.createResource(instanceName);
		// Only a value the has-value restriction currently holds can be removed; anything else is
		// reported as ValueNotSet.
		if(!res.asHasValueRestriction().hasValue(inst))
			throw new  ValueNotSet();
		res.asHasValueRestriction().removeHasValue(inst);
	}

	/**
	 * Replaces the range with a Not class that complements it, and labels the restriction
	 * coginst_ClassComplement. The Not class's superclass comes from propertyClassName, or, when
	 * that is null, from the superclass of _prevCompClass, which setPropertyRangeClass sets before
	 * making this call.
	 */
	public void makeRangeComplement(String propertyName, String propertyClassName) throws AlreadyComplement{
		Restriction res = (Restriction)_restrictions.get(propertyName);
		RDFList list = null;
		OntClass cls = null;
		OntClass parent = null;
		if(_currentClassModel==null)
			return;
		if(res==null)
			return;
		if(res.hasLabel("coginst_ClassComplement", null)) {
			throw new AlreadyComplement();
		}
		cls = getRestrictionRangeClass(res);
		String name = cls.getNameSpace() + "Not" + cls.getLocalName();
		OntClass comp = _currentClassModel.createClass(name);
		comp.convertToComplementClass(cls);
		// Restrictions without the all-values-from type label are handled as some-values-from.
		if(res.hasLabel("coginst_ToClassRestriction",null)) {
			AllValuesFromRestriction avfr = res.asAllValuesFromRestriction();
			avfr.setAllValuesFrom( comp);
		} else {
			SomeValuesFromRestriction svfr = res.asSomeValuesFromRestriction();
			svfr.setSomeValuesFrom( comp);
		}
		if(propertyClassName==null) {
			parent = (OntClass)_prevCompClass.getSuperClass();
			_prevCompClass=null;
		} else {
			parent = _currentClassModel.createClass(propertyClassName);
		}
		comp.addSuperClass(parent);
		res.addLabel("coginst_ClassComplement", null);
	}

    /**
     * Replays another builder's range for one property. A class range is copied through its base
     * class and type, an enumeration is copied instance by instance, and a complement is rebuilt
     * with the same parent. Exceptions are printed, and the property name is recorded even when
     * copying fails.
     */
    public void copyPropertyRangeFromOtherPolicy(KAoSClassBuilderImpl sourcePolicy,
                                                 String propertyName) {
        try {
            String restype = sourcePolicy.getRestrictionTypeName(propertyName);
            if(sourcePolicy.isPropertyRangeBasedOnClass(propertyName))
                setPropertyRangeClass(propertyName,
                                      sourcePolicy.getBasePropertyRangeClass(propertyName),
                                      restype);
            else {
                String[] myInstances = sourcePolicy.getPropertyRangeInstance(propertyName);
                for (int i = 0; i < myInstances.length; i++)
                  addPropertyRangeInstance(propertyName,myInstances[i],restype);
		    }
            if(sourcePolicy.isRangeComplement(propertyName)) {
                String par = sourcePolicy.getRangeComplementParentClass(propertyName);
                makeRangeComplement(propertyName, par);
            }
        }catch(Exception ex) {
            ex.printStackTrace();
        }
        _propertyNames.add(propertyName);
    }
	
	/**
	 * Returns the URI of the Not class's superclass, which is the parent given when the complement
	 * was made; ValueNotSet is thrown for non-complement or unknown properties.
	 */
	public String getRangeComplementParentClass(String propertyName) throws ValueNotSet {
		if(!isRangeComplement(propertyName))
			throw new ValueNotSet();
		Restriction res = (Restriction)_restrictions.get(propertyName);
		if(res==null)
			throw new ValueNotSet();
		OntClass cls = getRestrictionRangeClass(res);
		if(cls==null)
			throw new ValueNotSet();
		OntClass par = (OntClass)cls.getSuperClass();
		return par.getURI();
	}

	/**
	 * Relies only on the coginst_ClassComplement label; an unknown property gives false.
	 */
	public boolean isRangeComplement(String propertyName) {
		Restriction res = (Restriction)_restrictions.get(propertyName);
		if(res==null)
			return false;
		if(res.hasLabel("coginst_ClassComplement", null))
			return true;
		else
			return false;
	}
	
    /**
     * Copies the property URIs into a Vector; HashSet iteration makes the order unspecified.
     */
    public Vector getPropertyNames() {
        Iterator it = _propertyNames.iterator();
        Vector ret = new Vector();
        while(it.hasNext()) {
            ret.addElement(it.next());
        }
        return ret;
    }

	/**
	 * Chooses the restriction kind from its type label; returns null when neither type label is
	 * present.
	 */
	private OntClass getRestrictionRangeClass(Restriction res) {
		OntClass cls = null;
		if(res.hasLabel("coginst_ToClassRestriction", null)) {
			AllValuesFromRestriction avfr = res.asAllValuesFromRestriction();
			if(avfr.canAs(OntClass.class))
				cls = (OntClass)avfr.getAllValuesFrom().as(OntClass.class);
		} else if(res.hasLabel("coginst_HasClassRestriction", null)) {
			SomeValuesFromRestriction svfr = res.asSomeValuesFromRestriction();
			if(svfr.canAs(OntClass.class))
				cls = (OntClass)svfr.getSomeValuesFrom().as(OntClass.class);
		}
		return cls;
	}

	/**
	 * Chooses the restriction kind from the type argument rather than the labels; used right after
	 * a restriction was set up with that type.
	 */
	private OntClass getRestrictionRangeClass(Restriction res, String type) {
		OntClass cls = null;
		if(type.equals("coginst_ToClassRestriction")) {
			AllValuesFromRestriction avfr = res.asAllValuesFromRestriction();
			if(avfr.canAs(OntClass.class))
				cls = (OntClass)avfr.getAllValuesFrom().as(OntClass.class);
		}
		else if(type.equals("coginst_HasClassRestriction")) {
			SomeValuesFromRestriction svfr = res.asSomeValuesFromRestriction();
			if(svfr.canAs(OntClass.class))
				cls = (OntClass)svfr.getSomeValuesFrom().as(OntClass.class);
		}
		return cls;
	}

	private boolean isRestrictionTypeSameAs(Restriction res, String type) {
		if(res.hasLabel( type, null))
			return true;
		else
			return false;
	}
	
	/**
	 * Returns null for a restriction with neither type label, as with ones created by
	 * addRequiredValueOnProperty.
	 */
	public String getRestrictionTypeName(String propertyName) throws ValueNotSet {
		Restriction res = (Restriction)_restrictions.get(propertyName);
		if(res==null)
			throw new ValueNotSet();
		if(res.hasLabel("coginst_ToClassRestriction", null))
			return "coginst_ToClassRestriction";
		else if(res.hasLabel("coginst_HasClassRestriction", null))
			return "coginst_HasClassRestriction";
		else
			return null;
	}

	/**
	 * Serialises the whole model only when the logger is enabled for the level, so the cost is
	 * skipped otherwise.
	 */
	public void showClass(kaos.core.util.Logger log, int level) {
		if(!log.isEnabledFor(level))
			return;
		if(_currentClassModel==null)
			return;
		try{
			StringWriter modelOut = new StringWriter();
			_currentClassModel.write(modelOut, "RDF/XML-ABBREV");
			modelOut.flush();
			log.logMessage("model = "+modelOut.toString(), level);
		}catch(Exception e){
			log.logMessage("\n unable to show class " + e, level);
			e.printStackTrace();
		}
	}

    /**
     * Returns the model as abbreviated RDF/XML, or an empty string when there is no model or the
     * write fails.
     */
    @Override
    public String toString() {
		if(_currentClassModel==null)
			return "";
        try {
            StringWriter modelOut = new StringWriter();
			_currentClassModel.write(modelOut, "RDF/XML-ABBREV");
            modelOut.flush();
            return modelOut.toString();
        } catch (Exception e) {
            _logger.logMessage("\n Unable to convert class to string: " + e,
                               2);
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Prefixes each debug message with a fixed marker before passing it to the shared logger at
     * the given level.
     */
    protected static void printDebugString(String msg,
                                           int loggerDisplayLevel) {
        _logger.logMessage(
                "\n   **** kaos.policy.information.PolicyInformationManager: " +
                msg, loggerDisplayLevel);
    }

    /**
     * One logger shared by all builders; printDebugString and toString go through it.
     */
    private static Logger _logger =
            Logger.getLogger(KAoSClassBuilderImpl.class);

}
