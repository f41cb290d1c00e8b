package kaos.policy.guard;

import java.util.List;

import javax.agent.service.directory.DirectoryFailure;

/**
 * Requests a guard sends to its directory service to bring its cached policies and ontology sets
 * up to date. Each request gives the ids the guard holds together with their time stamps.
 */
public interface GuardSynchronization
{
  /**
   * The two lists run in parallel: one time stamp per id, at the same index.
   */
  public void policiesSynchronizationRequest(List myCurrentPoliciesIds,
                                             List myCurrentPoliciesTimeStamps)
    throws DirectoryFailure;

  /**
   * The ontology set requests are keyed by class or property URL and follow the same pairing as
   * the policy request.
   */
  public void instancesSetSynchronizationRequest(List myCurrentInstancesClassesURL,
                                                 List myCurrentInstancesSetsTimeStamps)
    throws DirectoryFailure;

  public void subclassesSetSynchronizationRequest(List myCurrentSubclassesClassesURL,
                                                  List myCurrentSubclassesSetsTimeStamps)
    throws DirectoryFailure;

  public void superclassesSetSynchronizationRequest(List myCurrentSuperclassesClassesURL,
                                                    List myCurrentSuperclassesSetsTimeStamps)
    throws DirectoryFailure;

  public void subpropertiesSetSynchronizationRequest(List myCurrentSubpropertiesPropertyURL,
                                                     List myCurrentSubpropertiesSetsTimeStamps)
    throws DirectoryFailure;

  public void superpropertiesSetSynchronizationRequest(List myCurrentSuperpropertiesPropertyURL,
                                                       List myCurrentSuperpropertiesSetsTimeStamps)
    throws DirectoryFailure;

  /**
   * Tells whether anything changed in the directory since the given time stamp.
   */
  public boolean isSynchronizationNeeded(Long myLastUpdateTimeStamp)
    throws DirectoryFailure;
}
