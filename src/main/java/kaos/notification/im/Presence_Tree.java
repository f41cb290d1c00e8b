package kaos.notification.im;

import java.util.Enumeration;
import java.util.Objects;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Swing tree of contact groups under a single "Contacts" root, with a parallel table mapping
 * contact names to jids so presence updates can find every node for one jid.
 */
public class Presence_Tree extends JTree {

	DefaultMutableTreeNode top = new DefaultMutableTreeNode("Contacts");
	DefaultTreeModel treemodel = new DefaultTreeModel(top);
	/**
	 * Holds at most 256 contacts as {name, jid} pairs in slots 0..num_contacts-1; unused slots
	 * hold "" so equals() calls never meet null.
	 */
	String[][] jidlookup = new String[256][2];
	int num_contacts = 0;
	
	public Presence_Tree() {
		
		this.setModel(this.treemodel);
		this.treemodel.reload();
		// Initialize the lookup table
		for (int i = 0; i < 256; i++)
			for (int j = 0; j < 2; j++)
				jidlookup[i][j] = "";
	}
	
	/**
	 * Looks only at the root's direct children, so groups must sit one level under the root;
	 * returns null when no group's label matches.
	 */
	public DefaultMutableTreeNode findGroup(String oname) {
		
		DefaultMutableTreeNode local_top = top.getNextNode();
		boolean found = false;
		while ((local_top != null) && (!found)) {
			if (local_top.toString().equals(oname)) {
				found = true;
			}
			else
				local_top = local_top.getNextSibling();
		} 
		if (local_top == null) return null;
		return local_top;
	}
	
	public DefaultMutableTreeNode addGroup(String nname) {
		
		DefaultMutableTreeNode local_top = findGroup(nname);
		if (local_top != null)
			return local_top;

		DefaultMutableTreeNode new_group = new DefaultMutableTreeNode(new Group(nname));
		top.add(new_group);
		return new_group;
	}
	
	/**
	 * Returns 1 when the contact was added and -1 when the group already has a contact of that
	 * name; a missing group is created first.
	 */
	public int addContact(String ogroup, String nContact, String njid) {
		
		DefaultMutableTreeNode local_top = top;
		boolean end = false;
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(new Contact(nContact,njid,"unknown","unknown"));
		// Find the group the contact goes into
		DefaultMutableTreeNode groupp = findGroup(ogroup);
		if (groupp != null) {
			DefaultMutableTreeNode contact_node = findContact(groupp.toString(),nContact);
			if (contact_node == null) {
				groupp.add(node);
				// The table slot is written before num_contacts is raised, so a 257th add throws
				// ArrayIndexOutOfBoundsException after the node is already in the tree.
				jidlookup[num_contacts][0] = nContact;
				jidlookup[num_contacts][1] = njid;
				num_contacts++;
				return 1;
			}
			else
				return -1;
		}
		else {
			// The group does not exist.  Create the group and add the contact
			DefaultMutableTreeNode addedgroup = addGroup(ogroup);
			addedgroup.add(node);
			jidlookup[num_contacts][0] = nContact;
			jidlookup[num_contacts][1] = njid;
			num_contacts++;
			return 1;
		}
	}
	
	/**
	 * getFirstLeaf on a group with no contacts returns the group itself, whose label is then
	 * compared too; an unknown group name makes findGroup return null and this throws.
	 */
	public DefaultMutableTreeNode findContact(String ogroup, String oContact) {
		
		DefaultMutableTreeNode local_group = findGroup(ogroup);
		DefaultMutableTreeNode local_top = local_group.getFirstLeaf();
		while ((local_top != null) && !Objects.equals(local_top.toString(), oContact)) {
			local_top = local_top.getNextSibling();
		}
		return local_top;
	}
	
	/**
	 * Searches every group in root order and returns the first contact node with that name, or
	 * null if none matches.
	 */
	public DefaultMutableTreeNode findContact(String oContact) {
		
		DefaultMutableTreeNode local_top = top.getNextNode();
		DefaultMutableTreeNode contact = null;
		while ((local_top != null) && (contact == null)) {
			contact = findContact(local_top.toString(),oContact);
			local_top = local_top.getNextSibling();
		} 
		return contact;
	}
	
	/**
	 * Removes the first matching name in the group and its lookup entry, returning 1, or -1 when
	 * group or contact is missing.
	 */
	public int removeContact(String ogroup, String oContact) {
		
		DefaultMutableTreeNode local_top = top.getNextNode();
		boolean end = false;
		local_top = findGroup(ogroup);
		if (local_top != null) {
			local_top = local_top.getFirstLeaf();
			while (local_top != null) {
				if (Objects.equals(local_top.toString(), oContact)) {
					local_top.removeFromParent();
					removeLookup(oContact);
					return 1;
				}
				else
					local_top = local_top.getNextSibling();
			}
			return -1;
		}
		else
			return -1;
	}
	
	/**
	 * Applies the new presence to every contact node carrying this jid, replacing null values with
	 * "unknown"; stops when the tree holds fewer such nodes than the lookup table.
	 */
	public void updatePresence(String ojid, String presType, String nstate, String nstatus) {
		
		int num_jids = jid_sum(ojid);
		int i = 0;
		for (i=1; i<=num_jids; i++) {
			DefaultMutableTreeNode current_node = findJidNode(ojid, i);
			if (current_node == null) {
				System.out.println("Error occurred in updatePresence");
				return;
			}
			Contact subj = (Contact) current_node.getUserObject();
			subj.presType = presType == null?"unknown":presType;
			subj.state = nstate == null?"unknown":nstate;
			subj.status = nstatus == null?"unknown":nstatus;
		}
	}
	
	/**
	 * These getters read only the first contact node (tree order) carrying the jid, and fall back to
	 * "unknown" when none is found.
	 */
	public String getPresType(String ojid) {
		
		DefaultMutableTreeNode current_node = findJidNode(ojid, 1);
		if (current_node == null) {
			return "unknown";
		}
		Contact subj = (Contact) current_node.getUserObject();
		return subj.presType;
	}
	
	public String getStatus(String ojid) {
	
		DefaultMutableTreeNode current_node = findJidNode(ojid, 1);
		if (current_node == null) {
			return "unknown";
		}
		Contact subj = (Contact) current_node.getUserObject();
		return subj.status;
	}
	
	public String getState(String ojid) {
		
		DefaultMutableTreeNode current_node = findJidNode(ojid, 1);
		if (current_node == null) {
			return "unknown";
		}
		Contact subj = (Contact) current_node.getUserObject();
		return subj.state;
	}
	
	// Returns the num-th contact node (1-based, tree order) whose jid equals ojid, or null
	private DefaultMutableTreeNode findJidNode(String ojid, int num) {
		Enumeration<?> nodes = top.preorderEnumeration();
		while (nodes.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
			if ((node.getUserObject() instanceof Contact)
					&& Objects.equals(((Contact) node.getUserObject()).jid, ojid) && --num == 0)
				return node;
		}
		return null;
	}
	
	// Returns the name of the num-th contact (1-based) registered with the given jid
	public String getContact(String ojid, int num) {
			
		int i = 0;
		while (num > 0) {
			while ((i < num_contacts) && !jidlookup[i][1].equals(ojid)) {
				i++;
			}
			num = num-1;
			if (num > 0) i++;
		}
		if ((jidlookup[i][1] != null) && (jidlookup[i][1].equals(ojid)))
			return jidlookup[i][0];
		return "";
	}
	
	/**
	 * Removes the first entry with this name and shifts later entries up one so slots
	 * 0..num_contacts-1 stay filled; the freed last slot is reset to "".
	 */
	private void removeLookup(String oContact) {
		
		int i = 0;
		while (!Objects.equals(jidlookup[i][0], oContact) && (i < num_contacts))
			i++;
		if (Objects.equals(jidlookup[i][0], oContact)) {
			// Move the elements below this contact up by 1 
			while (i < num_contacts-1) {
				jidlookup[i][0] = jidlookup[i+1][0];
				jidlookup[i][1] = jidlookup[i+1][1];
				i++;
			}
			num_contacts--;
			jidlookup[num_contacts][0] = "";
			jidlookup[num_contacts][1] = "";
		}
	}
	
	/**
	 * Counts table entries whose jid equals ojid; getContact numbers these matches from 1 to this
	 * count.
	 */
	private int jid_sum(String ojid) {
		
		int sum = 0;
		for (int i=0; i<num_contacts; i++) {
			if (jidlookup[i][1].equals(ojid))
				sum++;
		}
		return sum;
	}
	
	/**
	 * Tree nodes show toString, so the group name is what appears as the node label and what
	 * findGroup compares.
	 */
	private class Group {
		String name;
		final String type;
		public Group(String nname) {
			name = nname;
			type = "group";
		}
		public String toString() {
			return name;
		}
		public String getType() {
			return type;
		}
	}
	
	/**
	 * toString returns the display name, which the lookups by name compare against, so two
	 * contacts with one name in different groups are found in group order; lookups by jid read the
	 * jid field.
	 */
	private class Contact {
		String name, jid, status, state;
		String presType;
		final String type;
		ImageIcon image;
		public Contact(String nname, String njid, String nstatus, String nstate) {
			name = nname;
			jid = njid;
			status = nstatus;
			state = nstate;
			type = "contact";
		}
		public String toString() {
			return name;
		}
		public String getType() {
			return type;
		}
	}
}
