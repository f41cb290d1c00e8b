package kaos.policy.guard;

import java.io.Serializable;
import java.util.Vector;

/**
 * Serializable snapshot of a guard: its id, its domains, the agents it guards, the policies it
 * holds and its action log at the time the snapshot was taken. The administration tool and
 * KAoSGuardPersistenceManager write it to a file as it is.
 */
public class GuardState implements Serializable
{
  private static final long serialVersionUID = -5124793617764520683L;

  private String _guardID;
  private long _timeStamp;
  private int _policyUpdateCount;
  private Vector _domainNames;
  private Vector _agentNames;
  private Vector _policies;
  private Vector _logs;

  /**
   * The vectors are copied, so the snapshot does not change with the guard afterwards.
   */
  public GuardState(String guardID, int policyUpdateCount, Vector domainNames,
                    Vector agentNames, Vector policies, Vector logs)
  {
    _guardID = guardID;
    // The time stamp is taken when the snapshot is made, not when the guard's state last changed.
    _timeStamp = System.currentTimeMillis();
    _policyUpdateCount = policyUpdateCount;
    // The copies are shallow, so the policies and log entries themselves are shared with the
    // guard. A null vector throws NullPointerException here.
    _domainNames = new Vector(domainNames);
    _agentNames = new Vector(agentNames);
    _policies = new Vector(policies);
    _logs = new Vector(logs);
  }

  public String toString()
  {
    // Only the counts of policies and logs are shown.
    return "GuardState of " + _guardID + " at " + _timeStamp +
      "\n  policy updates: " + _policyUpdateCount +
      "\n  domains: " + _domainNames +
      "\n  agents: " + _agentNames +
      "\n  policies: " + _policies.size() +
      "\n  logged actions: " + _logs.size();
  }
}
