package kaos.core.csi.registration;

/**
 * The service provider for Services like the KAoS Directory Service are likely to implement
 * this interface.
*/
public interface Registration extends DirectoryRegistration, DomainHierarchyConfiguration, DomainRegistration {

  
}
