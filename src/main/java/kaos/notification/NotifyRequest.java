/*
 * Holds a notification request sent by another agent and turns the action that triggered it into
 * readable subject and body text. All eight constructors pass through init, so any field not given
 * is left null. get_subject and get_body both read the trigger action's actor, action class name
 * and properties. They map the actor through NotifyAgent.lookupAgentNickname and strip namespace
 * prefixes with getNameFromDaml. Preset subject or body text is used as a prefix, or is returned
 * as is when the abbreviated form is asked for. Recipient, mode and notification action are stored
 * values that the class does not interpret.
 */
package kaos.notification;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.OntPropertyDescription;
import kaos.notification.ontologies.NotificationActionConcepts;
import kaos.ontology.vocabulary.ActionStatusConcepts;

/**
 * This class represents a request from another agent to send a
 * notification about an event
 */

public class NotifyRequest implements Serializable {
    /**
     * The action being reported; when null, get_subject and get_body return only the preset text,
     * or an empty string if there is none.
     */
    private ActionInstanceDescription _triggerAction;
    /**
     * Optional description of how to notify; this class only stores it and returns it.
     */
    private ActionInstanceDescription _notifyAction;
    /**
     * Preset subject text; it becomes the prefix of the generated subject, or the whole subject in
     * abbreviated form.
     */
    private String _subject = null;
    private String _body = null;
    /**
     * Recipient and mode are kept as given and printed by toString; nothing in this class reads
     * them otherwise.
     */
    private String _recipient = null;
    private String _mode = null;

    public NotifyRequest(ActionInstanceDescription triggerAction) {
        init(triggerAction, null, null, null, null, null);
    }

    public NotifyRequest(ActionInstanceDescription triggerAction, String subject, String body) {
        init(triggerAction, null, subject, body, null, null);
    }

    public NotifyRequest(ActionInstanceDescription triggerAction, String subject, String body, String recipient) {
        init(triggerAction, null, subject, body, recipient, null);
    }

    public NotifyRequest(ActionInstanceDescription triggerAction, String subject, String body, String recipient, String mode) {
        init(triggerAction, null, subject, body, recipient, mode);
    }


    public NotifyRequest(ActionInstanceDescription triggerAction, ActionInstanceDescription notifyAction) {
        init(triggerAction, notifyAction, null, null, null, null);
    }

    public NotifyRequest(ActionInstanceDescription triggerAction, ActionInstanceDescription notifyAction, String subject, String body) {
        init(triggerAction, notifyAction, subject, body, null, null);
    }

    public NotifyRequest(ActionInstanceDescription triggerAction, ActionInstanceDescription notifyAction, String subject, String body, String recipient) {
        init(triggerAction, notifyAction, subject, body, recipient, null);
    }

    public NotifyRequest(ActionInstanceDescription triggerAction, ActionInstanceDescription notifyAction, String subject, String body, String recipient, String mode) {
        init(triggerAction, notifyAction, subject, body, recipient, mode);
    }


    /**
     * Single assignment point for every constructor, so adding a field means extending this
     * signature and each overload's call to it.
     */
    private void init(ActionInstanceDescription triggerAction, ActionInstanceDescription notifyAction, String subject, String body, String recipient, String mode) {
        _triggerAction = triggerAction;
        _notifyAction = notifyAction;
        _subject = subject;
        _body = body;
        _recipient = recipient;
        _mode = mode;
    }


    /**
     * The format of the message body is:
     * <p/>
     * {@code "_body"}
     * <p/>
     * {@code "<actor> performed a MoveTo with the following properties:"}
     * {@code "Layer = HighReachable Layer Less Sharp"}
     * {@code "toLocation = BreakRoom"}
     */

    public String get_body(boolean abbreviated) {
        // A preset body wins outright for abbreviated output; with no preset body the method falls
        // through and still appends the trigger action's property list.
        if (abbreviated && _body != null)
            return _body;    // We've already generated the body -- no need to generate an abbreviated version

// If we have an action instance indicate an event - then
        // provide a formatted summary
        String bodyText = "";

        if (_body != null) {
            bodyText = _body;
        }

        if (_triggerAction == null) {
            return bodyText;
        }

        // A preset body is separated from the generated description by one blank line.
        if (bodyText.length() > 0)
            bodyText = bodyText + "\n\n";

        // If it's not abbreviated, add a description of what the event was
        if (!abbreviated) {
            String actorName = "";
            Object actor = _triggerAction.getActor();
            if (actor instanceof String) {
                actorName = (String) actor;
            } else if (actor instanceof OntPropertyDescription) {
                OntPropertyDescription actorProperty = (OntPropertyDescription) actor;
                Set actorValues = actorProperty.getValues();
                Iterator actorIter = actorValues.iterator();
                if (actorIter.hasNext()) {
                    actorName = (String) actorIter.next();
                }
            }

            // Fallback when the branches above gave no name, for example when the actor property's
            // value set is empty.
            if (actorName.length() == 0) {
                actorName = _triggerAction.getActor();
            }

            // Extract the name of the agent instead of just the DAML name
            actorName = NotifyAgent.lookupAgentNickname(actorName);
            bodyText = bodyText + actorName;
            if (!abbreviated) {
                bodyText = bodyText + " performed a";
            }
            // getNameFromDaml keeps only the part after '#', so with actor nickname "Robot1" and
            // class "ns#MoveTo" the text reads "Robot1 performed a MoveTo".
            String actionName = getNameFromDaml(_triggerAction.getActionClassName());
            bodyText = bodyText + " " + actionName;
        }

        if (!abbreviated) {
            bodyText = bodyText + " with the following properties:";
        }

        // Runs whenever a trigger action exists, abbreviated or not. Each property becomes its own
        // line, such as "toLocation = BreakRoom ", with a space after every value. Each value set
        // is fetched again by name through getProperty.
        Set triggerProperties = _triggerAction.getProperties();
        Iterator triggerPropertiesIt = triggerProperties.iterator();
        while (triggerPropertiesIt.hasNext()) {
            String propName = ((OntPropertyDescription) triggerPropertiesIt.next()).getName();
            bodyText = bodyText + "\n" + getNameFromDaml(propName) + " = ";
            OntPropertyDescription propValue = _triggerAction.getProperty(propName);
            Set propValues = propValue.getValues();
            Iterator propIter = propValues.iterator();
            while (propIter.hasNext()) {
                bodyText = bodyText + getNameFromDaml((String) propIter.next()) + " ";
            }
        }
        return bodyText;
    }

    /**
     * The format of the subject is
     * <p/>
     * {@code "SUBJECT" "Severity" "ActorName" "'s" "Action" "Status" }
     * <p/>
     * So, for example, a robot's MoveTo task might look like
     * <p/>
     * KAoS Major: &lt;actor&gt;'s MoveTo succeeded
     *
     * @param abbreviated We may just want a shorter version of the subject
     */

    public String get_subject(boolean abbreviated) {
        // Same rule as the body: a preset subject is returned untouched for abbreviated output.
        if (abbreviated && _subject != null) {
            return _subject;
        }

        String subjectText = "";
        if (_subject != null) {
            subjectText = _subject;
        }

        if (_triggerAction == null) {
            return subjectText;
        }

        // With preset "Alert" the subject starts "Alert-"; without a preset it starts "KAoS".
        if (subjectText.length() > 0) {
            subjectText = subjectText + "-";
        } else {
            subjectText = "KAoS";
        }

        // Insert information about the severity of the event
        OntPropertyDescription severityProp = _triggerAction.getProperty(NotificationActionConcepts.hasSeverity());

        // Only the first severity value is used; a missing severity property leaves the subject
        // without one.
        if (severityProp != null) {
            Set severityValues = severityProp.getValues();
            Iterator severityIter = severityValues.iterator();
            if (severityIter.hasNext()) {
                subjectText = subjectText + " " + getNameFromDaml((String) severityIter.next());
            }
        }

        // No space follows the colon. With no preset, severity "ns#Major", actor "Robot1", action
        // "ns#MoveTo" and status "ns#Completed", the result is "KAoS Major:Robot1's MoveTo
        // Completed".
        subjectText = subjectText + ":";

        // Extract the name of the agent instead of just the DAML name
        String actorName = "";
        Object actor = _triggerAction.getActor();
        if (actor instanceof String) {
            actorName = (String) actor;
        } else if (actor instanceof OntPropertyDescription) {
            OntPropertyDescription actorProperty = (OntPropertyDescription) actor;
            Set actorValues = actorProperty.getValues();
            Iterator actorIter = actorValues.iterator();
            if (actorIter.hasNext()) {
                actorName = (String) actorIter.next();
            }
        }

        if (actorName.length() == 0) {
            actorName = _triggerAction.getActor();
        }

        actorName = NotifyAgent.lookupAgentNickname(actorName);

        subjectText = subjectText + actorName + "'s";
        String actionName = getNameFromDaml(_triggerAction.getActionClassName());
        subjectText = subjectText + " " + actionName;

        // Now insert the status of the action -- the completed, failed, etc.
        // Get the status properties
        OntPropertyDescription statusProp = _triggerAction.getProperty(ActionStatusConcepts.hasStatus());
        // As with severity, only the first status value is appended, and an absent status property
        // adds nothing.
        if (statusProp != null) {
            Set statusValues = statusProp.getValues();
            Iterator statusIter = statusValues.iterator();
            if (statusIter.hasNext()) {
                subjectText = subjectText + " " + getNameFromDaml((String) statusIter.next());
            }
        }


        return subjectText;
    }

    /**
     * Returns the text after the first '#', or the whole string when there is none: "ns#MoveTo"
     * gives "MoveTo" and "a#b#c" gives "b#c". A null argument throws NullPointerException.
     */
    public String getNameFromDaml(String damlString) {
        int hashIndex = damlString.indexOf('#');
        if (hashIndex == -1) {
            return damlString;
        }

        return damlString.substring(hashIndex + 1);
    }

    public void set_body(String body) {
        _body = body;
    }

    public void set_subject(String subject) {
        this._subject = subject;
    }


    public ActionInstanceDescription get_triggerAction() {
        return _triggerAction;
    }

    public ActionInstanceDescription get_notifyAction() {
        return _notifyAction;
    }

    public void set_triggerAction(ActionInstanceDescription _triggerAction) {
        this._triggerAction = _triggerAction;
    }

    public void set_notifyAction(ActionInstanceDescription _notifyAction) {
        this._notifyAction = _notifyAction;
    }

    public String get_recipient() {
        return _recipient;
    }

    public void set_recipient(String recipient) {
        this._recipient = recipient;
    }

    public String get_mode() {
        return _mode;
    }

    public void set_mode(String mode) {
        this._mode = mode;
    }

    /**
     * Lists every field on its own line; unset fields print as "null".
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append("TriggerAction: " + _triggerAction + "\n");
        buffer.append("NotifyAction: " + _notifyAction + "\n");
        buffer.append("Recipient: " + _recipient + "\n");
        buffer.append("Mode: " + _mode + "\n");
        buffer.append("Subject: " + _subject + "\n");
        buffer.append("Body: " + _body + "\n");
        return buffer.toString();
    }
}
