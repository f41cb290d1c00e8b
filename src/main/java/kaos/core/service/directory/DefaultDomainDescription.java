package kaos.core.service.directory;

import java.util.Enumeration;
import java.util.Vector;

import kaos.core.util.NamespaceValidator;

import ri.service.directory.BasicAgentDescription;

/** Default implementation of DomainDescription.  The domain names are
 * normalised as URIs, in the same way as the domain names of entities.
 * The agent name stays null.
 * @see DomainDescription
 */
public class DefaultDomainDescription extends BasicAgentDescription
	                                  implements DomainDescription {

	static final long serialVersionUID = -3140551468302587341L;

	public DefaultDomainDescription() {
		super();
	}

	/**
	 * @see DomainDescription#getDomainName()
	 */
	public String getDomainName() {
		// Returns the form normalised by setDomainName, which may differ from the string passed
		// in.
		return (String) get(DOMAIN_NAME);
	}

	/**
	 * @see DomainDescription#setDomainName()
	 */
	public void setDomainName(String name) {
		set(DOMAIN_NAME, NamespaceValidator.validateURI(name));
	}

	/**
	 * @see DomainDescription#getParentName()
	 */
	public String getParentName() {
		return (String) get(PARENT_NAME);
	}

	/**
	 * @see DomainDescription#setParentName()
	 */
	public void setParentName(String name) {
		set(PARENT_NAME, NamespaceValidator.validateURI(name));
	}

	/**
	 * @see DomainDescription#removeParentName()
	 */
	public void removeParentName(String name) {
		String parent = getParentName();
		// The argument is normalised the same way before comparing, so a raw name matches its
		// stored form. A different parent is left in place.
		if (parent != null && parent.equals(NamespaceValidator.validateURI(name))) {
			remove(PARENT_NAME);
		}
	}

	/**
	 * The stored vector is created on first access and returned itself, not a copy.
	 * @see DomainDescription#getChildrenNames()
	 */
	public Vector getChildrenNames() {
		// Creating the list writes an entry, so a plain read adds a key and changes toString
		// output.
		if (!containsKey(CHILDREN_NAMES)) {
			set(CHILDREN_NAMES, new Vector());
		}
		return (Vector) get(CHILDREN_NAMES);
	}

	/**
	 * @see DomainDescription#setChildrenNames()
	 */
	public void setChildrenNames(Vector names) {
		// The caller's vector is copied with each name normalised, so later changes to it do not
		// reach the description. A null vector throws NullPointerException, and a non-String
		// element throws ClassCastException.
		Vector copy = new Vector(names.size());
		for (Enumeration en = names.elements(); en.hasMoreElements(); ) {
			copy.addElement(NamespaceValidator.validateURI((String) en.nextElement()));
		}
		set(CHILDREN_NAMES, copy);
	}

	/**
	 * A child already listed is not listed twice.
	 * @see DomainDescription#addChildName()
	 */
	public void addChildName(String name) {
		// Normalised before the duplicate check, so the check compares stored forms.
		name = NamespaceValidator.validateURI(name);
		Vector names = getChildrenNames();
		if (!names.contains(name)) {
			names.addElement(name);
		}
	}

	/**
	 * @see DomainDescription#removeChildName()
	 */
	public boolean removeChildName(String name) {
		// Checked first, so removing from a description without children does not create an empty
		// list.
		if (!containsKey(CHILDREN_NAMES))
			return false;
		return getChildrenNames().remove(NamespaceValidator.validateURI(name));
	}

	/**
	 * @see DomainDescription#getModality()
	 */
	public String getModality() {
		// Modality and priority are stored as given, without URI normalisation.
		return (String) get(MODALITY);
	}

	/**
	 * @see DomainDescription#setModality()
	 */
	public void setModality(String modality) {
		set(MODALITY, modality);
	}

	/**
	 * @see DomainDescription#getPriority()
	 */
	public String getPriority() {
		return (String) get(PRIORITY);
	}

	/**
	 * @see DomainDescription#setPriority()
	 */
	public void setPriority(String priority) {
		set(PRIORITY, priority);
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		// One "key: value" line per entry, in the order keys() returns them.
		Enumeration keys = keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			buffer.append(key + ": " + get(key) + "\n");
		}
		return buffer.toString();
	}
}
