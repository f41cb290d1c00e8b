/*
 * Keeps logged action events in memory in three views: a master list in arrival order, a table
 * from action class name to its events, and a table from actor to its events. logEvent appends to
 * all three views, and the query methods read from the tables, optionally narrowing by a time
 * window or keeping only the latest events. deleteLogs and deleteSpecifiedLogs shrink only the
 * master list and set a dirty flag. After that, the per-action and per-actor getters prune their
 * lists against the master list when they are read. countEventsOfType matches every logged event
 * against an action class description.
 */
package kaos.core.csi.extension.history.logging;

import java.io.Serializable;
import java.rmi.dgc.VMID;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.util.Logger;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.policy.information.BasicActionDescription;
import kaos.policy.information.KAoSProperty;

public class HistoryMonitorImpl implements HistoryMonitor, Serializable {
	/**
	 * Each table maps a key to a Vector of events, and an event with several actors appears in
	 * each of those actors' lists.
	 */
	private Hashtable _actorLogs,_actionLogs;
	private Vector _allLogs;
	/**
	 * This flag is set when events are removed from _allLogs alone, and it tells the per-key
	 * getters to drop events that are no longer in the master list.
	 */
	private boolean _dirty = false;

	private String _ontType;
	private String _name;
	private Vector _associatedOntTypes;
	
	private static int _NO_MATCH = 0;
	private static int _COMPLETE_MATCH = 1;
	private static int _PARTIAL_MATCH = 2;
	
	public HistoryMonitorImpl(String ontType) {
		_actionLogs = new Hashtable();
		_actorLogs = new Hashtable();
		_allLogs = new Vector();
		_ontType = ontType;
		_associatedOntTypes = new Vector();
		_associatedOntTypes.add(_ontType);
		// The default name is a new VMID string, and each new VMID differs, so separate monitors
		// get distinct registry names unless setName is called.
		VMID vmid = new VMID();
		_name = vmid.toString();
	}
	
	public String getAssociatedOntologyType(){
		return _ontType;
	}
	
	public List getOntologicalAttributes(){
		return _associatedOntTypes;
	}
	
	public void setOntologicalConcepts(Vector concepts){
		_associatedOntTypes = concepts;
	}

	public String getName(){
		return _name;
	}
	
	public void setName(String name){
		_name = name;
	}

	public void setEnabledStatus(boolean status){
	}
	
	public boolean getEnabledStatus(){
		return false;
	}

    
    public void logEvent(ActionInstanceDescription event){
    	if(_logger.isEnabledFor(4))
        	_logger.logMessage(
             "\n logEvent: received event: " + event,
             4);
        String actionType = event.getActionClassName();
    	if(_logger.isEnabledFor(4))
        	_logger.logMessage(
             "\n logEvent: actionTypet: " + actionType,
             4);  
        Vector log = (Vector)_actionLogs.get(actionType);
        if(log == null){
            log = new Vector();
            _actionLogs.put(actionType, log);
        }
        log.addElement(event);
    	if(_logger.isEnabledFor(4))
        	_logger.logMessage(
             "\n logEvent: Actions Log: " + _actionLogs,
             4);

        // Actor ids come from the performedBy values, so an event with two performers is added to
        // both actors' lists.
        Set actors = event.getProperty(ActionConcepts.performedBy()).getValues();
        if(actors != null) {
            Iterator it = actors.iterator();
            while(it.hasNext()) {
                String next = (String) it.next();
                log = (Vector) _actorLogs.get(next);
                if(log == null){
                    log = new Vector();
                    _actorLogs.put(next, log);
                }
                log.addElement(event);
            }
        }
        else {
            // Without performedBy values, getActor's result is used as the table key as it is.
            Object actor = event.getActor();
            log = (Vector) _actorLogs.get(actor);
            if(log == null){
                log = new Vector();
                _actorLogs.put(actor, log);
            }
            log.addElement(event);
        }
    	if(_logger.isEnabledFor(4))
        	_logger.logMessage(
             "\n logEvent: Actors Log: " + _actorLogs,
             4);
        // Appending last keeps arrival order, which the latest-only query relies on when it walks
        // backwards.
        _allLogs.addElement(event);
    	if(_logger.isEnabledFor(4))
        	_logger.logMessage(
             "\n logEvent: All Log: " + _allLogs,
             4);
    }
    
    public Vector getAllLogs() {
    	if(_logger.isEnabledFor(4))
        	_logger.logMessage("\n getAllLogs called " + _allLogs.size(), 4);
        return _allLogs;
    }
    
    public void deleteAllLogs() {
        // New containers are created, so lists handed out earlier keep their old contents.
        _allLogs = new Vector();
        _actionLogs = new Hashtable();
        _actorLogs = new Hashtable();
    }

    public void deleteLogs(Vector logs) {
        _allLogs.removeAll(logs);
        _dirty = true;
    }
    
    public Vector getLogsforActionType(String actionType) {
        Vector ret = (Vector) _actionLogs.get(actionType);
        // After a master-list deletion, the stored list is trimmed in place to the events still in
        // _allLogs; an unknown key gives null. getLogsforActor works the same way.
        if (_dirty && ret != null) {
            ret.retainAll(_allLogs);
            _actionLogs.put(actionType,ret);
        }
        return ret;
    }

    public Vector deleteLogsforActionType(String actionType) {
        // The type's list is removed, and its events are stripped from the master list and from
        // every actor's list; deleteLogsforActor mirrors this in the other direction.
        Vector logs = (Vector)_actionLogs.remove(actionType);
        if(logs == null)
            return null;
        _allLogs.removeAll(logs);
        String actor;
        Vector aLogs;
        
        for(Enumeration keys = _actorLogs.keys(); keys.hasMoreElements();) {
            actor = (String) keys.nextElement();
            aLogs = (Vector)_actorLogs.get(actor);
            aLogs.removeAll(logs);
            _actorLogs.put(actor, aLogs);
        }
        return logs;
    }

    public Vector getLogsforActor(String actorID) {
        Vector ret = (Vector) _actorLogs.get(actorID);
        if (_dirty && ret != null) {
            ret.retainAll(_allLogs);
            _actorLogs.put(actorID,ret);
        }
        return ret;
    }

    public Vector deleteLogsforActor(String actorID) {
        Vector logs = (Vector) _actorLogs.remove(actorID);
        if (logs == null)
            return null;
        _allLogs.removeAll(logs);

        String action;
        Vector aLogs;
        
        for(Enumeration keys = _actionLogs.keys(); keys.hasMoreElements();) {
            action = (String) keys.nextElement();
            aLogs = (Vector)_actionLogs.get(action);
            aLogs.removeAll(logs);
            _actionLogs.put(action,aLogs);
        }
        return logs;
    }   
   
    public Vector getSpecifiedLogs(String actionType,
                                   String actorID,
                                   String startTime,
                                   String endTime,
                                   Boolean latest) {
    	if(_logger.isEnabledFor(4))
        	_logger.logMessage(
             "\n getSpecifiedLogs called with action: " + actionType + " actor: " +
             actorID + " startTime: " + startTime + " endTime: " + endTime + " latest: " +
             latest, 4);
        if(_allLogs.size() <= 0) {
        	if(_logger.isEnabledFor(4))
            	_logger.logMessage(
                 "\n no logs present! returning empty vector",
                 4);
            return new Vector();
        }
        // Filtering starts from the master list, and an empty string means that filter is skipped.
        // An id with no logs also leaves the broader list in place rather than narrowing it to
        // nothing.
        Vector finalLogs = _allLogs;
        Vector temp = null, ret = new Vector();
        if(!actorID.equals("")) {
            temp = (Vector)_actorLogs.get(actorID);
            if(temp != null) {
                finalLogs = temp;
            }
        }
        if(!actionType.equals("")) {
            temp = (Vector)_actionLogs.get(actionType);
            if(temp != null) {
                // The action list is copied before retainAll so the stored list is not trimmed;
                // for example, an actor list {e1, e3} and an action list {e1, e2} give {e1}.
                if(actorID != null) {
                    temp = new Vector(temp);
                    temp.retainAll(finalLogs);
                } 
                finalLogs = temp;
            }
        }
        // latest is auto-unboxed, so passing null throws.
        if(latest) {
            // With no actor filter, the list is walked from newest to oldest, and the first event
            // seen for each actor's first performedBy value is kept; for example, [a1 by x, a2 by
            // y, a3 by x] gives [a3, a2].
            if(actorID.equals("")) {
                Set actors = new HashSet();
                Set actorIDs;
                Iterator it;
                String id;
                for (int i = finalLogs.size()-1; i >= 0; i--) {
                    ActionInstanceDescriptionImpl log =
                        (ActionInstanceDescriptionImpl) finalLogs.elementAt(i);
                    actorIDs =
                        log.getProperty(ActionConcepts.performedBy()).getValues();
                    it = actorIDs.iterator();
                    id = (String) it.next();
                    if(!actors.contains(id)) {
                        actors.add(id);
                        ret.addElement(log);                  
                    }
                }
                return ret;
            }
            // With an actor filter, only the last event of the narrowed list is returned.
            if(!finalLogs.isEmpty())
                ret.addElement(finalLogs.lastElement());
            return ret;
        }
		// With no time bounds, the narrowed list itself is returned, which may be a live internal
		// list.
		if(startTime.equals("") && endTime.equals("")) {
		    return finalLogs;
        }
		else {
			// Missing bounds default to 0 and Long.MAX_VALUE, and both bounds are inclusive, so
			// start 100 and end 200 keep begin times of 100 and 200.
			long start = 0l, end = Long.MAX_VALUE, time;
			Iterator it;
			if(!startTime.equals("")) {
				start = new Long(startTime).longValue();
				if(_logger.isEnabledFor(4))
                	_logger.logMessage(
                     "\n start time for log search: " + start,
                     4);
			}
			if(!endTime.equals("")) {
				end = new Long(endTime).longValue();
				if(_logger.isEnabledFor(4))
                	_logger.logMessage(
					 "\n end time for log search: " + end,
					 4);
			}
			Set values;
			String t;
			
			for(int i = 0; i < finalLogs.size(); i++) {
				ActionInstanceDescriptionImpl log =
                        (ActionInstanceDescriptionImpl) finalLogs.elementAt(i);
				values =
					log.getProperty(ActionConcepts.hasBeginTime()).getValues();
				it = values.iterator();
				t = (String) it.next();
				// The first hasBeginTime value is parsed as a long; a non-numeric string throws
				// NumberFormatException.
				time = new Long(t).longValue();
				if(time >= start && time <= end) {
					if(_logger.isEnabledFor(4))
	                	_logger.logMessage(
						 "\n this log time: " + time + " in time window",
						 4);
					ret.addElement(log);
				}
			}
		}
        return ret;
    }
   
    public Vector deleteSpecifiedLogs(String actionType,
                                      String actorID,
                                      String startTime,
                                      String endTime,
                                      Boolean latest) {
        // The result is copied because getSpecifiedLogs may return a live internal list; only the
        // master list shrinks, and the per-key lists catch up through _dirty.
        Vector del = new Vector(getSpecifiedLogs(actionType, actorID, startTime, endTime, latest));
        _allLogs.removeAll(del);
        _dirty = true;
        return del;
    }
    
	public int countEventsOfType(BasicActionDescription eventClass){
		int counter = 0;
		int classify;
		// Partial matches are not counted.
		for(int i=0; i < _allLogs.size(); i++){
			ActionInstanceDescriptionImpl log =
                    (ActionInstanceDescriptionImpl) _allLogs.elementAt(i);
			classify = classifyEvent(eventClass, log);
			if(classify == _COMPLETE_MATCH){
				counter++;
			}
		}
		return counter;
	}
	
	private int classifyEvent(BasicActionDescription eventClass, ActionInstanceDescription event){
		String msgInfo;	
		int result;
		boolean partial = false;
		if(_logger.isEnabledFor(4)) {
			_logger.logMessage(
		     "classifyEvent: Start\n\n" +
		     "    Event: \n" +
		     event.toString() + "\n\n" +
		     "   Event class information: \n\n"+
		     eventClass,
		     4);
		}
		//iterate over each property of event class and check with event
		//first compare Action

		Set originalAction = new HashSet();
	    originalAction.add(event.getActionClassName());
		KAoSProperty actionCheck = new KAoSProperty(ActionConcepts.Action());
		actionCheck.addMultipleInstances(originalAction);	
		if(_logger.isEnabledFor(4))
			_logger.logMessage(
			"classifyEvent:\n ***** Event_Action_ property: " + originalAction,
			4);
	    // A compareProperty result of -2 or 0 rejects the event at once; any other value lets the
	    // remaining properties be checked.
	    result = eventClass.compareProperty(actionCheck);
		if(result == -2 || result == 0){
			if(_logger.isEnabledFor(4))
				_logger.logMessage(
				"classifyEvent: \n ***** This action is not a match!",
				4);
			return _NO_MATCH;
		} else {
			if(_logger.isEnabledFor(4))
				_logger.logMessage(
				"classifyEvent: \n ***** This action matched!",
				4);
		}
		Enumeration classProps = eventClass.getAllProperties();
		KAoSProperty instprop;
		while(classProps.hasMoreElements()) {
			instprop = (KAoSProperty) classProps.nextElement();
			if(ActionConcepts.Action().equals(instprop.getPropertyName()))
				continue;
			
			if(_logger.isEnabledFor(4))
				_logger.logMessage(
				"classifyEvent:\n ***** Comparing event class property " +
				instprop.toString(),
				4);
			// A result of 0 ends with no match, -1 leaves the outcome unchanged, and any other
			// value marks the match partial while checking continues.
			result = BasicActionDescription.testPropertyPresenceInAID(event, instprop);
			if(result == 0){
				if(_logger.isEnabledFor(4))
					_logger.logMessage(
					"classifyEvent:\n ***** Targets of event are *not* present in event class targerts for this property!",
					4);				
				return _NO_MATCH;
			}else if(result == -1){
				if(_logger.isEnabledFor(4))
					_logger.logMessage(
					"classifyEvent:\n ***** This property is completely present!",
					4);
			}else{
				partial = true;
				msgInfo = "***** This event class property is absent in event or, \n";
				msgInfo += " only some targets in event match event class targets.";
				if(_logger.isEnabledFor(4))
					_logger.logMessage(
					"classifyEvent:\n " +
					msgInfo,
					4);
			}
		}
	
		// For example, if Action matches, one property gives -1 and another gives 1, the result is
		// partial, so countEventsOfType skips the event.
		if(partial){
			return _PARTIAL_MATCH;
		}else{
			return _COMPLETE_MATCH;
		}
	}
	
	private void printDebugString(String msg, int loggerDisplayLevel){
		_logger.logMessage(
	     "**** " + this.getClass().getName() + "\n                " + msg,
	     loggerDisplayLevel);
	}

	private static Logger _logger = Logger.getLogger(HistoryMonitorImpl.class);
	 
}
