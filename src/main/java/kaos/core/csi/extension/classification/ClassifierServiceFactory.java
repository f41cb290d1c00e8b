package kaos.core.csi.extension.classification;

import javax.agent.service.Service;
import javax.agent.service.ServiceException;
import javax.agent.service.ServiceProperties;

import kaos.core.csi.extension.KAoSExtensionComponentManagerImpl;

import ri.service.spi.ServiceFactory;

/**
 * Service Factory for ClassifierService.  
 *
 */

public class ClassifierServiceFactory implements ServiceFactory{

    public static final String ONT_CLASSIFY_TYPE = "classifier-service";

    // Each caller of the service factory gets the same instance of the classifier service.
    public Service getService(ServiceProperties env) throws ServiceException{
    	
    	// The instance is shared, but initialize runs on every call, so each call reloads the
    	// class-name table from the env given.
    	InstanceClassifierManager service = InstanceClassifierManagerImpl.getInstance();
    	((KAoSExtensionComponentManagerImpl) service).initialize(env);
    	return service;
    	
    }
}
