package kaos.core.service.directory;

import kaos.domain.management.DomainDirectoryService;
import kaos.ontology.management.KAoSOntologyQueryService;
import kaos.ontology.management.OntologyRepositoryService;
import kaos.policy.management.PolicyAnalyzes;
import kaos.policy.management.PolicyDirectory;
import kaos.policy.management.PolicyModification;
import kaos.policy.management.PolicySetDirectory;

/**
 * The KAoS directory service: the agent and domain directory, the policies
 * and policy sets with their analysis and modification, and the ontology
 * queries and repository.  The server (KAoSDirectoryService) and its
 * client proxies (DirectoryServiceProxy, TunnelClient) implement it.
 */
public interface DirectoryService extends DomainDirectoryService,
                                          PolicyDirectory,
                                          PolicySetDirectory,
                                          PolicyAnalyzes,
                                          PolicyModification,
                                          KAoSOntologyQueryService,
                                          OntologyRepositoryService {

}
