/*
 * Holds the strings shared by the XML-to-CSI translation and XMLToCSILink. They cover a
 * transmission header prefix with two one-character codes, the raw Actions tags, and the element
 * names that become keys in the nested Hashtables built from a request. XMLToCSILink picks a
 * handler by testing the Commands, Registrations and Authorizations keys. It then reads actors,
 * properties, coordinates, orientation angles and receivers with the remaining names.
 */
package kaos.core.csi.util.xmlSupport;

/**
 * Constants used in parsing XML received from sockets or files.
 */
public class XMLToCSIConstants {

    // used for distinguishing between xml from file or socket
    public static final String XML_TRANSMISSION_HEADER = "XML-TRANSMISSION-";
    /**
     * The two codes are named for a file name and file content, and are kept distinct so the two
     * kinds of transmission can be told apart.
     */
    public static final String XML_TRANSMITTED_FILE_NAME = "0";
    public static final String XML_TRANSMITTED_FILE_CONTENT = "1";

    /**
     * Unlike the bare element names below, these two are complete tag strings with angle brackets
     * included.
     */
    public static final String ACTIONS_BEGIN = "<Actions>";
    public static final String ACTIONS_END = "</Actions>";

    public static final String ACTION = "Action";
    public static final String ACTOR = "Actor";

    public static final String PROPERTIES = "Properties";
    public static final String PROPERTY = "Property";
    public static final String VALUE = "Value";

    public static final String AUTHORIZATIONS = "Authorizations";

    public static final String REGISTRATIONS = "Registrations";
    public static final String LOCATION = "Location";
    public static final String ORIENTATION = "Orientation";
    public static final String XCOORDINATE = "XCoordinate";
    public static final String YCOORDINATE = "YCoordinate";
    public static final String ZCOORDINATE = "ZCoordinate";
    public static final String ROLL = "Roll";
    public static final String PITCH = "Pitch";
    public static final String YAW = "Yaw";
    public static final String ENTITY = "Entity";
    public static final String NAME = "Name";

    public static final String COMMANDS = "Commands";
    public static final String COMMAND = "Command";
    public static final String MOVE_TO = "MoveTo";
    /**
     * Lower-case key for the destination table nested inside a MoveTo command entry; the
     * coordinate keys above are then read from that inner table.
     */
    public static final String MOVING_TO = "movingTo";
    public static final String RECEIVER = "Receiver";
    public static final String GET_POSE = "GetPose";

}
