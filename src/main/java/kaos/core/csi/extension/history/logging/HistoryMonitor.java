/*
 * Event-history component that stores action instance descriptions and lets callers read or delete
 * them all at once, by action type, by actor, or through a combined filter of action type, actor,
 * start and end time and a latest flag.
 */
package kaos.core.csi.extension.history.logging;

import java.util.Vector;

import kaos.core.csi.ActionInstanceDescription;
import kaos.policy.history.KAoSEventHistoryComponent;

public interface HistoryMonitor extends KAoSEventHistoryComponent {
	
	public void logEvent(ActionInstanceDescription event);

    public Vector getAllLogs();

    public void deleteAllLogs();

    public Vector getLogsforActionType(String actionType);

    public Vector deleteLogsforActionType(String actionType);

    public Vector getLogsforActor(String actorID);

    public Vector deleteLogsforActor(String actorID);

    public Vector getSpecifiedLogs(String actionType,
                                   String actorID,
                                   String startTime,
                                   String endTime, 
                                   Boolean latest);

    public Vector deleteSpecifiedLogs(String actionType,
                                      String actorID,
                                      String startTime,
                                      String endTime,
                                      Boolean latest);

}
