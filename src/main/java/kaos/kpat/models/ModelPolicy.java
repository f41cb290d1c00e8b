/*
 * Holds an editable policy: subject and target ids and names, scope, type, status flags, an
 * attribute list, a template name and a priority. It is built from explicit values, from a
 * PolicyMsg, or by copying another ModelPolicy under a fresh unique id with new attribute objects,
 * and clone goes through that copy. When built from a PolicyMsg the message is kept, and
 * toPolicyMsg returns it as it is, so later setter calls do not reach it; otherwise toPolicyMsg
 * builds a new message from the current fields. Policies sort by name and transfer as one data
 * flavor that yields the object itself.
 */
package kaos.kpat.models;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.Serializable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.tree.TreeModel;

import kaos.core.util.AttributeMsg;
import kaos.core.util.PolicyMsg;
import kaos.core.util.SubjectMsg;
import kaos.core.util.UniqueIdentifier;

public class ModelPolicy implements iModelPolicy, Serializable, Cloneable, Comparable, Transferable {
  private String	_id;
  private String	_name;
  private String        _nameJTP;
  private String	_description;
  private String	_scope;
  private String	_subjectId;
  private String	_subjectName;
  private String	_targetId;
  private String	_targetName;
  private String	_type;
  private boolean 	_inForce;
  private boolean 	_harmonized;
  private boolean 	_isFixedSet;
  private boolean	_isSingleValued;
  private ModelAttributeList _attributeList;
  /**
   * Stays null unless a PolicyMsg supplies it or setPolicyTemplate is called.
   */
  private String _policyTemplate = null;
  /**
   * Only a PolicyMsg sets this; while it is null, getPriority returns "N/A".
   */
  private String _priority = null;

  // Original message, returned unchanged by toPolicyMsg()
  public PolicyMsg	_originalPolicyMsg;

  /**
   * Keeps the given attribute list reference itself rather than a copy. Harmonized starts false,
   * and template, priority and the original message stay null, so toPolicyMsg builds a fresh
   * message.
   */
  public ModelPolicy(String id, String name, String description, String scope, String subjectId, String subjectName,
  		String targetId, String targetName, String type, boolean inForce, boolean isSingleValued,
  		boolean isFixedSet, ModelAttributeList attributeList) {
    _id = id;
    _name = name;
    _description = description;
    _scope = scope;
    _subjectId = subjectId;
    _subjectName = subjectName;
    _targetId = targetId;
    _targetName = targetName;
    _type = type;
    _inForce = inForce;
    _harmonized = false;
    _isSingleValued = isSingleValued;
    _isFixedSet = isFixedSet;
    _attributeList = attributeList;
  }

  /** Builds a ModelPolicy from a PolicyMsg. **/
  public ModelPolicy(PolicyMsg policyMsg) {
    _id = policyMsg.getId();
    _name = policyMsg.getName();
    _description = policyMsg.getDescription();
    // An empty subject vector makes firstElement throw NoSuchElementException; the subject name is
    // not read here and stays null.
    Vector subjects = policyMsg.getSubjects();
    // only the first subject is used
    _scope	= ((SubjectMsg)subjects.firstElement()).getScope();
    _subjectId = ((SubjectMsg)subjects.firstElement()).getId();
    // Target fields are not read from the message and become empty strings rather than null.
    _targetId	= "";
    _targetName	= "";
    _type = policyMsg.getType();
    _inForce = policyMsg.isInForce();
    _harmonized = policyMsg.isHarmonized();
    // Neither flag is read from the message, so both start false.
    _isSingleValued = false;
    _isFixedSet		= false;

    Vector attribs = policyMsg.getAttributes();
    _attributeList = new ModelAttributeList();
    // Each AttributeMsg becomes a new ModelAttribute in vector order; any other element type fails
    // the cast.
    for(int i=0; i<attribs.size(); i++) {
      AttributeMsg attribMsg = (AttributeMsg)attribs.elementAt(i);
      _attributeList.add(new ModelAttribute(attribMsg));
    }

    _policyTemplate = policyMsg.getUsedPolicyTemplate();
    _priority = policyMsg.getPriority();

    _originalPolicyMsg = policyMsg;
  }

  /**
   * Name and description go through new String, which throws NullPointerException if either is
   * null. Harmonized, template, priority, the original message and the analysis tree model are not
   * carried over, so the copy's toPolicyMsg builds a new message.
   */
  public ModelPolicy(ModelPolicy po) {
    this(new UniqueIdentifier().toString(),
         (new String(po.getName())),
         (new String(po.getDescription())),
        po.getScope(),
        po.getSubjectID(),
        po.getSubjectName(),
        po.getTargetID(),
        po.getTargetName(),
        po.getType(),
        po.isInForce(),
        po.isSingleValued(),
        po.isFixedSet(),
        null);
    // Replaces the null list passed above with new ModelAttribute objects that copy each name,
    // value and selected flag, so the copy does not share attribute objects with the source.
    _attributeList = new ModelAttributeList();
    Iterator itAttrs = po.getAttributeList().iterator();
    while(itAttrs.hasNext()) {
      ModelAttribute nextAttrib = (ModelAttribute) itAttrs.next();
      _attributeList.add(new ModelAttribute(nextAttrib.getName(),nextAttrib.getValue(),nextAttrib.isSelected()));
     }
  }

  public void setAnalysisTreeModel(TreeModel analysisTreeModel) {
    _analysisTreeModel = analysisTreeModel;
  }

  public TreeModel getAnalysisTreeModel() {
    return _analysisTreeModel;
  }

  /**
   * Does not call Object.clone; the copy constructor gives the result a different id.
   */
  public Object clone() {
    ModelPolicy result = new ModelPolicy(this);
    return result;
  }

  /** Returns the original PolicyMsg if there is one, otherwise builds a new one. **/
  public PolicyMsg toPolicyMsg() {
    if(_originalPolicyMsg != null) {
      return _originalPolicyMsg;
    }
    // Builds a single subject from the current subject id, name and scope; target, harmonized
    // flag, template and priority do not go into the message.
    Vector subjects = new Vector(1);
    SubjectMsg mysubject = new SubjectMsg(_subjectId, _subjectName, _scope);
    subjects.add(mysubject);
    PolicyMsg policyMsg = new PolicyMsg(
        _id, _name, _description, _type, "", subjects, _inForce);
    Iterator itAttrs = _attributeList.iterator();
    // Every attribute, selected or not, is set on the message in list order.
    while(itAttrs.hasNext()) {
      ModelAttribute nextAttrib = (ModelAttribute) itAttrs.next();
      policyMsg.setAttribute(nextAttrib.toAttributeMsg());
    }
    return policyMsg;
  }

  /**
   * The TreeSet sorts the selected names and drops duplicates, then they are joined with ", ". For
   * selected names "b", "a", "b" the result is "a, b"; with none selected it is "".
   */
  public String selectedAttributesString() {
    StringBuffer resultStringBuffer = new StringBuffer();
    TreeSet ts = new TreeSet();
    Iterator itAttrs = _attributeList.iterator();
    while(itAttrs.hasNext()) {
      ModelAttribute attrib = (ModelAttribute) itAttrs.next();
      if(attrib.isSelected()) {
        ts.add(attrib.getName());
      }
    }
    // Puts the separator before every name except the first, so there is no trailing comma.
    boolean needsAComma = false;
    Iterator itTs = ts.iterator();
    while(itTs.hasNext()) {
      if(needsAComma) {
        resultStringBuffer.append(", ");
      }
      resultStringBuffer.append((String)itTs.next());
      needsAComma = true;
    }
    return resultStringBuffer.toString();
  }

  /**
   * Counts every attribute, not only selected ones.
   */
  public int getDomainItemCount() {
    return _attributeList.size();
  }

  /** Accessor methods **/

  public ModelAttributeList getAttributeList() {
    return _attributeList;
  }

  public void setAttributeList(ModelAttributeList newList) {
    _attributeList = newList;
  }

  public String getID() {
    return _id;
  }

  public void setID(String newID) {
    _id = newID;
  }

  public String getName() {
    return _name;
  }

  public void setName(String newName) {
    _name = newName;
  }

  public String getScope() {
    return _scope;
  }

  public void setScope(String newScope) {
    _scope = newScope;
  }

  public String getSubjectID() {
    return _subjectId;
  }

  public void setSubjectID(String newID) {
    _subjectId = newID;
  }

  public String getSubjectName() {
    return _subjectName;
  }

  public void setSubjectName(String newName) {
    _subjectName = newName;
  }

  public String getTargetID() {
    return _targetId;
  }

  public void setTargetID(String newID) {
    _targetId = newID;
  }

  public String getTargetName() {
    return _targetName;
  }

  public void setTargetName(String newName) {
    _targetName = newName;
  }

  public String getType() {
    return _type;
  }

  public void setType(String newType) {
    _type = newType;
  }

  public void setInForce(boolean inf) {
    _inForce = inf;
  }

  public boolean isInForce() {
    return _inForce;
  }

  public void setHarmonized(boolean harmon) {
    _harmonized = harmon;
  }

  public boolean isHarmonized() {
    return _harmonized;
  }

  public String getPriority() {
    if(_priority == null) {
      return "N/A";
    } else {
      return _priority;
    }
  }

  public void setSingleValued(boolean isSingleValued) {
    _isSingleValued = isSingleValued;
  }

  public boolean isSingleValued() {
    return _isSingleValued;
  }

  public void setFixedSet(boolean isFixedSet) {
    _isFixedSet = isFixedSet;
  }

  public boolean isFixedSet() {
    return _isFixedSet;
  }

  public String getDescription() {
    return _description;
  }

  public void setDescription(String newDescription) {
    _description = newDescription;
  }

  public String toString() {
    return _name;
  }

  public void setPolicyTemplate(String policyTemplate) {
    _policyTemplate = policyTemplate;
  }

  public String getPolicyTemplate() {
    return _policyTemplate;
  }

  /**
   * Compares names with String.compareTo, so a null name on either side throws
   * NullPointerException; any object that is not a ModelPolicy compares as equal.
   */
  public int compareTo(Object o) {
    if((o instanceof ModelPolicy)) {
      ModelPolicy modelObj = (ModelPolicy)o;
      return toString().compareTo(modelObj.toString());
    } else {
      return 0;
    }
  }


  public boolean isDataFlavorSupported(DataFlavor df) {
    return df.equals(INFO_FLAVOR);
  }

  /**
   * Hands over this instance, not a copy; any other flavor raises UnsupportedFlavorException.
   */
  public Object getTransferData(DataFlavor df) throws UnsupportedFlavorException, IOException {
    if(df.equals(INFO_FLAVOR)) {
      return this;
    }
    else {
      throw new UnsupportedFlavorException(df);
    }
  }

  public DataFlavor[] getTransferDataFlavors() {
    return flavors;
  }

  /** Tree model of the analysis associated with this policy. **/
  public TreeModel _analysisTreeModel;

  /**
   * Its representation class is ModelPolicy. Both transfer methods match it with equals.
   */
  public static final DataFlavor INFO_FLAVOR =
      new DataFlavor(ModelPolicy.class, "ModelPolicy");

  static DataFlavor flavors[] = {INFO_FLAVOR};

}
