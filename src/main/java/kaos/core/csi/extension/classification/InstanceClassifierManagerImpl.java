package kaos.core.csi.extension.classification;

import kaos.core.csi.extension.KAoSExtensionComponentManagerImpl;
import kaos.core.csi.extension.KAoSExtensionsTypes;

/**
 * Singleton manager of the instance classifier components; every caller of
 * getInstance() gets the same manager and thus the same registered classifiers.
 */
public class InstanceClassifierManagerImpl extends KAoSExtensionComponentManagerImpl implements InstanceClassifierManager {
	
	private static final long serialVersionUID = 135226228524253030L;

	private static InstanceClassifierManager __INSTANCE;
	private static boolean __INITIALIZED = false;
	   
	private InstanceClassifierManagerImpl(){
		super(KAoSExtensionsTypes.CLASSIFIERS);
	}
	
    /**
     * Always returns the same manager once one has been built.
     */
    public static InstanceClassifierManager getInstance(){
        if(__INITIALIZED)
            return __INSTANCE;
        
        // Built with the Classifiers type, so it reads the boot entry
        // "javax.agent.service.Classifiers".
        __INSTANCE = new InstanceClassifierManagerImpl();
        __INITIALIZED = true;
        return __INSTANCE;
    }

    public InstanceClassifier getClassifier(String ontologyAttribute){
    	// A ClassCastException results if the found component is not an InstanceClassifier.
    	return (InstanceClassifier) getComponent(ontologyAttribute);
    }
    
}
