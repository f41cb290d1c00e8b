package kaos.core.csi.util.xmlSupport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Hashtable;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import kaos.core.util.Logger;

/**
 * Translates the XML sent by outside systems (see <code>XMLToCSIConstants</code>) into the
 * tables <code>XMLToCSILink</code> acts on. The document is an <code>Actions</code> element
 * holding one of these groups (each element starts its own line, as <code>KAoSCSIServer</code>
 * reads the XML line by line):
 * <pre>
 *   &lt;Commands&gt;
 *     &lt;Command&gt;
 *       &lt;Name&gt;MoveTo&lt;/Name&gt;
 *       &lt;Receiver&gt;robot1&lt;/Receiver&gt;
 *       &lt;movingTo&gt;
 *         &lt;XCoordinate&gt;1.0&lt;/XCoordinate&gt;
 *         &lt;YCoordinate&gt;2.0&lt;/YCoordinate&gt;
 *       &lt;/movingTo&gt;
 *     &lt;/Command&gt;
 *     &lt;Command&gt;
 *       &lt;Name&gt;GetPose&lt;/Name&gt;
 *       &lt;Receiver&gt;robot1&lt;/Receiver&gt;
 *     &lt;/Command&gt;
 *   &lt;/Commands&gt;
 *
 *   &lt;Registrations&gt;
 *     &lt;Entity&gt;
 *       &lt;Name&gt;robot1&lt;/Name&gt;
 *       &lt;Location&gt; XCoordinate, YCoordinate, ZCoordinate &lt;/Location&gt;   (optional)
 *       &lt;Orientation&gt; Roll, Pitch, Yaw &lt;/Orientation&gt;                  (optional)
 *     &lt;/Entity&gt;
 *   &lt;/Registrations&gt;
 *
 *   &lt;Authorizations&gt;
 *     &lt;Action&gt;
 *       &lt;Name&gt;action class URI&lt;/Name&gt;
 *       &lt;Actor&gt;actor ID&lt;/Actor&gt;
 *       &lt;Properties&gt;
 *         &lt;Property&gt; &lt;Name&gt;property URI&lt;/Name&gt; &lt;Value&gt;value&lt;/Value&gt; &lt;/Property&gt;
 *       &lt;/Properties&gt;
 *     &lt;/Action&gt;
 *   &lt;/Authorizations&gt;
 * </pre>
 * Tables made (leaf values are the trimmed element texts):
 * <ul>
 *   <li> Commands: <code>{Commands: Commands, MoveTo: {Receiver: id, movingTo: {XCoordinate: x,
 *        YCoordinate: y}}, GetPose: {Receiver: id}}</code>;
 *   <li> Registrations: <code>{Registrations: Registrations, name: name}</code>, or
 *        <code>name: {Location: {...}, Orientation: {...}}</code> for an entity with spatial properties;
 *   <li> Authorizations: <code>{Authorizations: {actionClass: {Actor: id, Properties: {property: value}}}}</code>.
 * </ul>
 */
public class XMLToCSITranslator {

  private static Logger _logger = Logger.getLogger(XMLToCSITranslator.class);

  private XMLToCSITranslator() {
  }

  /**
   * Translates the actions of the XML.
   *
   * @param xml the name of the XML file (type "0") or the XML itself (type "1")
   * @param xmlTransmissionType <code>XMLToCSIConstants.XML_TRANSMITTED_FILE_NAME</code> or
   *        <code>XML_TRANSMITTED_FILE_CONTENT</code>
   * @return the actions table, or null if the XML cannot be read or holds no known group
   */
  public static Hashtable translateActions(String xml, String xmlTransmissionType) {
    Document doc;
    // The type decides whether xml is a file name or the document text. Any other type, including
    // null, gives null.
    if (XMLToCSIConstants.XML_TRANSMITTED_FILE_NAME.equals(xmlTransmissionType)) {
      doc = getDocumentFromXMLFile(xml);
    } else if (XMLToCSIConstants.XML_TRANSMITTED_FILE_CONTENT.equals(xmlTransmissionType)) {
      doc = getDocumentFromXMLString(xml);
    } else {
      logMessage("translateActions: unknown transmission type: " + xmlTransmissionType, 3);
      return null;
    }
    if (doc == null) {
      return null;
    }
    Element root = doc.getDocumentElement();
    // A document that parses but has a root other than Actions gives null.
    if (!root.getTagName().equals("Actions")) {
      logMessage("translateActions: root element is not Actions: " + root.getTagName(), 3);
      return null;
    }
    Hashtable actions = new Hashtable();
    NodeList groups = root.getChildNodes();
    for (int i = 0; i < groups.getLength(); i++) {
      // Skips text such as the whitespace between tags.
      if (!(groups.item(i) instanceof Element)) {
        continue;
      }
      Element group = (Element)groups.item(i);
      String groupName = group.getTagName();
      if (groupName.equals(XMLToCSIConstants.COMMANDS)) {
        // Commands and Registrations store their group name under itself as a marker and put their
        // entries into the same flat table. A command or entity whose name equals a group name, or
        // repeats another name, replaces that entry.
        actions.put(groupName, groupName);
        translateCommands(group, actions);
      } else if (groupName.equals(XMLToCSIConstants.REGISTRATIONS)) {
        actions.put(groupName, groupName);
        translateRegistrations(group, actions);
      } else if (groupName.equals(XMLToCSIConstants.AUTHORIZATIONS)) {
        // Authorizations keeps its entries nested under the group name.
        actions.put(groupName, translateAuthorizations(group));
      } else {
        logMessage("translateActions: unknown group ignored: " + groupName, 3);
      }
    }
    // An empty Actions element, or one with only unknown groups, gives null rather than an empty
    // table. A known group with no entries still leaves its marker.
    if (actions.isEmpty()) {
      return null;
    }
    return actions;
  }

  /**
   * Parses the XML file; null if it cannot be read or parsed.
   */
  public static Document getDocumentFromXMLFile(String fileName) {
    try {
      // A missing file, a parse error or a null name all give null. The exception is only logged.
      return newDocumentBuilder().parse(new File(fileName));
    } catch (Exception e) {
      logMessage("getDocumentFromXMLFile: unable to parse file: " + fileName + ": " + e, 2);
      return null;
    }
  }

  /**
   * Parses the XML; null if it cannot be parsed.
   */
  public static Document getDocumentFromXMLString(String xml) {
    try {
      return newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    } catch (Exception e) {
      // The whole document text goes into the log.
      logMessage("getDocumentFromXMLString: unable to parse:\n" + xml + "\n" + e, 2);
      return null;
    }
  }

  /**
   * Returns the lines of the file, each ended by a new line; null if the file cannot be read.
   */
  public static String getXMLFileAsString(String fileName) {
    // Line ends become "\n", and a final "\n" is added even when the file has none. An empty file
    // gives "", not null.
    StringBuffer buffer = new StringBuffer();
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new FileReader(fileName));
      String line;
      while ((line = reader.readLine()) != null) {
        buffer.append(line);
        buffer.append("\n");
      }
    } catch (IOException e) {
      logMessage("getXMLFileAsString: unable to read file: " + fileName + ": " + e, 2);
      return null;
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
        }
      }
    }
    return buffer.toString();
  }

  /**
   * Each Command goes under its name, as the table of its other child elements.
   */
  private static void translateCommands(Element commands, Hashtable actions) {
    // getElementsByTagName searches all descendants, so a Command nested deeper inside the group
    // is picked up too.
    NodeList list = commands.getElementsByTagName(XMLToCSIConstants.COMMAND);
    for (int i = 0; i < list.getLength(); i++) {
      Hashtable command = toTable((Element)list.item(i));
      // Name is removed so the stored table holds only the command's parameters. A Name with child
      // elements becomes a table, and the command is then skipped.
      Object name = command.remove(XMLToCSIConstants.NAME);
      if (name instanceof String) {
        actions.put(name, command);
      } else {
        logMessage("translateCommands: command without Name ignored", 3);
      }
    }
  }

  /**
   * Each Entity goes under its name, with its name as value or, when it has spatial
   * properties, the table of them.
   */
  private static void translateRegistrations(Element registrations, Hashtable actions) {
    NodeList list = registrations.getElementsByTagName(XMLToCSIConstants.ENTITY);
    for (int i = 0; i < list.getLength(); i++) {
      Hashtable entity = toTable((Element)list.item(i));
      Object name = entity.remove(XMLToCSIConstants.NAME);
      if (!(name instanceof String)) {
        logMessage("translateRegistrations: entity without Name ignored", 3);
        continue;
      }
      // An entity with only a Name maps to its own name. Callers tell spatial entities apart by
      // the value being a table.
      if (entity.isEmpty()) {
        actions.put(name, name);
      } else {
        actions.put(name, entity);
      }
    }
  }

  /**
   * Each Action goes under its name (the action class), with its Actor and its Properties
   * (property name to value).
   */
  private static Hashtable translateAuthorizations(Element authorizations) {
    Hashtable result = new Hashtable();
    NodeList list = authorizations.getElementsByTagName(XMLToCSIConstants.ACTION);
    for (int i = 0; i < list.getLength(); i++) {
      Element action = (Element)list.item(i);
      String name = getChildText(action, XMLToCSIConstants.NAME);
      if (name == null) {
        logMessage("translateAuthorizations: action without Name ignored", 3);
        continue;
      }
      Hashtable actionHash = new Hashtable();
      String actor = getChildText(action, XMLToCSIConstants.ACTOR);
      if (actor != null) {
        actionHash.put(XMLToCSIConstants.ACTOR, actor);
      }
      Hashtable properties = new Hashtable();
      // Property elements anywhere under the action count, whether or not they are inside
      // Properties.
      NodeList propertyList = action.getElementsByTagName(XMLToCSIConstants.PROPERTY);
      for (int j = 0; j < propertyList.getLength(); j++) {
        Element property = (Element)propertyList.item(j);
        String propertyName = getChildText(property, XMLToCSIConstants.NAME);
        String value = getChildText(property, XMLToCSIConstants.VALUE);
        // A property without Name or Value is dropped with no log entry. A repeated property name
        // keeps the last value.
        if (propertyName != null && value != null) {
          properties.put(propertyName, value);
        }
      }
      // Properties is always present, and empty when the action has none.
      actionHash.put(XMLToCSIConstants.PROPERTIES, properties);
      // A repeated action class replaces the earlier entry.
      result.put(name, actionHash);
    }
    return result;
  }

  /**
   * Child element name to its trimmed text, or to its own table when it has child elements.
   */
  private static Hashtable toTable(Element element) {
    Hashtable table = new Hashtable();
    NodeList children = element.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      if (!(children.item(i) instanceof Element)) {
        continue;
      }
      Element child = (Element)children.item(i);
      // An element with both text and child elements keeps only the child table, and its own text
      // is lost. A repeated tag keeps its last occurrence.
      if (hasChildElements(child)) {
        table.put(child.getTagName(), toTable(child));
      } else {
        table.put(child.getTagName(), child.getTextContent().trim());
      }
    }
    return table;
  }

  private static boolean hasChildElements(Element element) {
    NodeList children = element.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
        return true;
      }
    }
    return false;
  }

  /**
   * The trimmed text of the first direct child with the name, or null.
   */
  private static String getChildText(Element element, String name) {
    NodeList children = element.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      if (children.item(i) instanceof Element && ((Element)children.item(i)).getTagName().equals(name)) {
        // getTextContent joins the text of all descendants, so a Name with nested elements gives
        // their combined text.
        return children.item(i).getTextContent().trim();
      }
    }
    return null;
  }

  private static DocumentBuilder newDocumentBuilder() throws Exception {
    // A new builder is made on each call, because DocumentBuilder instances are not guaranteed
    // thread-safe. Turning off external entities, external DTDs and XInclude stops a document from
    // making the parser read other files or URLs. Secure processing limits entity expansion.
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    factory.setXIncludeAware(false);
    factory.setExpandEntityReferences(false);
    return factory.newDocumentBuilder();
  }

  private static void logMessage(String msg, int level) {
    if (_logger.isEnabledFor(level)) {
      _logger.logMessage(msg, level);
    }
  }
}
