/*
 * Builds an ontology class whose obligation constraints are stored as its base classes. Adding,
 * removing and listing constraints hand straight to the inherited addBaseClass, removeBaseClass
 * and getBaseClasses, so every check and exception comes from the superclass.
 */
package kaos.policy.obligation;

import java.util.Vector;

import kaos.ontology.util.ClassNameNotSet;
import kaos.ontology.util.ClassNotSuperClass;
import kaos.ontology.util.DisjointClassWithAlreadyAdded;
import kaos.ontology.util.KAoSClassBuilderImpl;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.ontology.util.ValueNotSet;

public class ObligationConstraintsBuilder extends KAoSClassBuilderImpl {


    public ObligationConstraintsBuilder(String classURI) {
        super(classURI);
    }

     /**
      * The dcm argument, whether given as a String or as a SerializableOntModelImpl, is passed
      * unchanged to the matching superclass constructor.
      */
     public ObligationConstraintsBuilder(String dcm, String classURI) {
        super(dcm, classURI);
    }

    public ObligationConstraintsBuilder(SerializableOntModelImpl dcm, String classURI) {
        super(dcm, classURI);
    }


    public void addObligationConstraint(String obligationConstraint) throws ClassNameNotSet, DisjointClassWithAlreadyAdded {
        super.addBaseClass(obligationConstraint);
    }


    public void removeObligationConstraint(String obligationConstraint) throws ClassNotSuperClass {
        super.removeBaseClass(obligationConstraint);
    }


    public Vector getObligationCosntraints() throws ValueNotSet{
        return super.getBaseClasses();
    }

}
