/*
 * Applies persisted state updates to a DirectoryServiceState, which it also passes up to
 * PolicyPersistenceManager. stateChanged picks the action by update class: ontologies and declared
 * instances are appended, while registration updates add, replace or remove an agent description
 * by their update type.
 */
package kaos.core.service.directory.persistence;

import kaos.core.persistence.StateUpdate;
import kaos.policy.management.PolicyPersistenceManager;

/**
 * This class extends Policy PersistenceManager.
 *
 */

public abstract class DSPersistenceManager extends PolicyPersistenceManager
{
    protected DirectoryServiceState _state;

    public DSPersistenceManager(DirectoryServiceState state) {
        super(state);
        // A typed copy of the state so the directory-specific add and remove methods can be called
        // without casting.
        _state = state;
    }

    /**
     * Any other update class is ignored here, and a RegistrationUpdate whose type is not 1, 2 or 3
     * matches no case and changes nothing.
     */
    public void stateChanged(StateUpdate update) {
        if(update instanceof LoadedOntology)
            _state.addLoadedOntology((LoadedOntology)update);
        else if(update instanceof DeclaredInstance)
            _state.addDeclaredInstance((DeclaredInstance)update);
        else if(update instanceof RegistrationUpdate) {
            RegistrationUpdate regUpdate = (RegistrationUpdate) update;

            switch(regUpdate.getUpdateType()) {
                case RegistrationUpdate.ADDED: {
                    _state.addAgentDescription(regUpdate.getAgentDescription());
                    break;
                }
                case RegistrationUpdate.MODIFIED: {
                    _state.modifyAgentDescription(regUpdate.getAgentDescription());
                    break;
                }
                case RegistrationUpdate.REMOVED: {
                    _state.removeAgentDescription(regUpdate.getAgentDescription());
                    break;
                }
            }
        }

    }

}
