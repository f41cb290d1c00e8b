/*
 * Shows a modal dialog with a committed and an uncommitted policy side by side, and lets the user
 * either give one of them a new priority or remove one. The caller builds the dialog and calls
 * showDlg, which blocks until a button hides the dialog, then reads the returned selection
 * constant. For the two change cases, getChangedPolicy returns the edited policy. A change opens
 * the nested PrioritySelectionDialog, and updatePolicy writes the accepted value into the policy
 * by rebuilding the policy held in its first attribute. Removal only records the choice, and
 * acting on it is left to the caller.
 */
package kaos.kpat.applet;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import kaos.core.util.AttributeMsg;
import kaos.core.util.PolicyMsg;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.policy.information.OntologyConditionContainer;
import kaos.policy.information.OntologyPolicyContainer;
import kaos.policy.util.KAoSPolicyBuilderImpl;

public class PrecedenceResolutionDialog extends JDialog{

	/**
	 * Values returned by showDlg; each one names which policy the user changed or chose to remove.
	 */
	public static final int COMMITTED_POLICY_CHANGED = 1;

	public static final int UNCOMMITTED_POLICY_CHANGED = 2;

	public static final int COMMITTED_POLICY_REMOVED = 3;

	public static final int UNCOMMITTED_POLICY_REMOVED = 4;

	private PolicyMsg _committedPolicy;
	private PolicyMsg _uncommittedPolicy;

	/**
	 * Set only in the two change paths, and only after the new priority has been stored, so after
	 * a removal choice it stays null.
	 */
	private PolicyMsg _changedPolicy;
	/**
	 * Stays 0, which matches none of the constants, until a button handler sets it. Closing the
	 * window does nothing, so the dialog can only end through the four buttons.
	 */
	private int _selection;

	/**JDialog for precedence resolution*/
	public PrecedenceResolutionDialog(PolicyMsg committedPolicy, PolicyMsg uncommittedPolicy,Frame frame) {
		super(frame);
		// Modal, so the show() call in showDlg blocks until one of the handlers calls hide().
		setModal(true);
		//Does nothing on close
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE); 
		setTitle("Precedence Undetermined");

		_committedPolicy = committedPolicy;
		_uncommittedPolicy = uncommittedPolicy;
		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		// Panel to display the committed Policy
		JPanel p1Panel = buildPolicyPanel(committedPolicy);
		p1Panel.setBorder(new TitledBorder(new EtchedBorder()," Committed Policy ", TitledBorder.LEFT , TitledBorder.TOP));
		
		// Panel to display the uncommitted Policy
		JPanel p2Panel = buildPolicyPanel(uncommittedPolicy);
		p2Panel.setBorder(new TitledBorder(new EtchedBorder()," Uncommitted Policy ", TitledBorder.LEFT , TitledBorder.TOP));

		//Buttons for changing the priority of either policy or removing it.
		JButton changeP1Btn = new JButton("Change Committed Policy");
		JButton changeP2Btn = new JButton("Change Uncommitted Policy");
		JButton deleteP1Btn = new JButton("Remove Committed Policy");
		JButton deleteP2Btn = new JButton("Remove Uncommitted Policy");

		JPanel buttonPanel = new JPanel(new GridBagLayout());

		changeP1Btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try{
					// The current priority string must parse as an int to seed the selection
					// dialog. If it does not, the catch below handles it and nothing is changed.
					PrioritySelectionDialog dlg = new PrioritySelectionDialog(Integer.parseInt(_committedPolicy.getPriority()),
							PrecedenceResolutionDialog.this);
					if (dlg.showDlg() == PrioritySelectionDialog.OK_SELECTED) {
						// updatePolicy can fail and return early; the selection is then not
						// recorded and the dialog stays open.
						updatePolicy(_committedPolicy, dlg.getPriority());
						// updatePolicy writes the policy's priority string only on success, so
						// this equality is the success test. For example, a chosen 5 matches "5"
						// only if the rebuild went through. The selection dialog refuses the
						// current value, so a match cannot come from the old priority.
						if (String.valueOf(dlg.getPriority()).equals(_committedPolicy.getPriority())) {
							_changedPolicy = _committedPolicy;
							_selection = COMMITTED_POLICY_CHANGED;
							hide();
						}
					}
				}catch(NumberFormatException nfe){
					showException("Error: Number Format Exception in Priority",nfe);
				}
			}
		});
		changeP2Btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try{
					PrioritySelectionDialog dlg = new PrioritySelectionDialog(Integer.parseInt(_uncommittedPolicy.getPriority()),
							PrecedenceResolutionDialog.this);
					if (dlg.showDlg() == PrioritySelectionDialog.OK_SELECTED) {
						// Same flow as the committed-policy button, applied to the uncommitted
						// policy.
						updatePolicy(_uncommittedPolicy, dlg.getPriority());
						if (String.valueOf(dlg.getPriority()).equals(_uncommittedPolicy.getPriority())) {
							_changedPolicy = _uncommittedPolicy;
							_selection = UNCOMMITTED_POLICY_CHANGED;
							hide();
						}
					}
				}catch(NumberFormatException nfe){
					showException("Error: Number Format Exception in Priority",nfe);
				}
			}
		});
		
		//Listeners for removing one of the conflicting policies
		deleteP1Btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Removal only records the choice; neither policy is modified here.
				_selection = COMMITTED_POLICY_REMOVED;
				hide();
			}
		});
		deleteP2Btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				_selection = UNCOMMITTED_POLICY_REMOVED;
				hide();
			}
		});

		// The constraints still hold their defaults at this point, so the four buttons end up side
		// by side in one row, in columns 0 to 3.
		buttonPanel.add(changeP1Btn,gbc);
		gbc.gridx = 1;
		buttonPanel.add(changeP2Btn,gbc);
		gbc.gridx = 2;
		buttonPanel.add(deleteP1Btn,gbc);
		gbc.gridx = 3;
		buttonPanel.add(deleteP2Btn,gbc);

		// Format the panels
		gbc.gridx = 0;
		gbc.gridy = 10;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets(13,13,5,5);
		// With weight 1 and fill BOTH on each, the two policy panels share extra space equally.
		gbc.weightx = 1;
		gbc.weighty = 1;
		getContentPane().add(p1Panel, gbc);
		gbc.gridx = 1;
		gbc.insets = new Insets(13,5,5,13);
		getContentPane().add(p2Panel, gbc);

		// The button row spans both policy columns, keeps its preferred size and is centered below
		// them.
		gbc.gridwidth = 2;
		gbc.gridx = 0;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.gridy = 20;
		gbc.insets = new Insets(5,13,13,13);

		getContentPane().add(buttonPanel, gbc);
		pack();		
	}

	public PolicyMsg getChangedPolicy() {
		return _changedPolicy;
	}

	public int showDlg() {
		show();
		return _selection;
	}

	private void updatePolicy(PolicyMsg policy, int newPriority) {
		// Only the first attribute is examined. It must be named ONTOLOGY_CONTENT, and its value
		// is cast to OntologyPolicyContainer; any other name leaves the priority unchanged.
		AttributeMsg attrib = (AttributeMsg) policy.getAttributes().elementAt(0);
		if (!attrib.getName().equals("ONTOLOGY_CONTENT")) {
			System.err.println("Error updating priority of policy, first attribute is not ONTOLOGY_CONTENT");
			return;
		}

		OntologyPolicyContainer damlPolicy = (OntologyPolicyContainer) attrib.getValue();
		// The new builder reads the stored policy model and control action, plus the trigger
		// action and condition only when they are non-null, before the priority is set on it.
		KAoSPolicyBuilderImpl policyBuilder = new KAoSPolicyBuilderImpl();
		policyBuilder.readPolicyFromModel(damlPolicy.getPolicyModel());
		policyBuilder.readControlActionFromModel(damlPolicy.getControlActionModel(), damlPolicy.getControlsClassName());
		SerializableOntModelImpl trigger = damlPolicy.getTriggerActionModel();
		if (trigger != null) 
			policyBuilder.readTriggerActionFromModel(trigger, damlPolicy.getTriggerClassName());
		OntologyConditionContainer condition = damlPolicy.getCondition();
		if (condition != null)
			policyBuilder.readConditionFromConditionContainer(condition);
		try {
			policyBuilder.setPriority(newPriority);
			// The rebuilt policy replaces the attribute's value. If setPriority or getPolicy
			// throws, the method returns before the message's attribute and priority string are
			// updated.
			attrib.setValue(policyBuilder.getPolicy());
		}
		catch (Exception e) {
			showException("Error updating a Policy", e);
			return;
		}

		policy.setAttribute(attrib);
		// The priority string is written last, so a matching string shows that every step above
		// succeeded.
		policy.setPriority(String.valueOf(newPriority));
	}

	public void showException(String msg, Exception e) {
	}

	/*
	 * Build a panel for displaying a policy
	 */
	private JPanel buildPolicyPanel(PolicyMsg policy) {
		// Labels sit in column 0, anchored NORTHEAST so they are right-aligned. Values sit in
		// column 1, which alone takes extra width through weightx 1.
		JPanel panel = new JPanel(new GridBagLayout());

		// Create the labels and text area
		JLabel nameLbl = new JLabel("Name:");
		JLabel idLbl = new JLabel("ID:");
		JLabel descriptionLbl = new JLabel("Description:");
		JLabel priorityLbl = new JLabel("Priority:");

		JLabel nameValueLbl = new JLabel(policy.getName());
		JLabel idValueLbl = new JLabel(policy.getId());
		// The description goes in a read-only, word-wrapped area five rows high inside a scroll
		// pane, so text beyond five lines scrolls.
		JTextArea descriptionArea  = new JTextArea(policy.getDescription());
		descriptionArea.setRows(5);
		JScrollPane descriptionSP = new JScrollPane(descriptionArea);
		descriptionArea.setLineWrap(true);
		descriptionArea.setWrapStyleWord(true);
		descriptionArea.setEditable(false);
		JLabel priorityValueLbl = new JLabel(policy.getPriority());

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.gridy = 10;
		panel.add(nameLbl,gbc);
		// Each row after the first gets a 5-pixel top inset to space the rows apart.
		gbc.insets = new Insets(5,0,0,0);
		gbc.gridy = 20;
		panel.add(idLbl,gbc);
		gbc.gridy = 30;
		panel.add(descriptionLbl,gbc);
		gbc.gridy = 40;
		panel.add(priorityLbl,gbc);

		gbc.gridx = 1;
		gbc.gridy = 10;
		gbc.insets = new Insets(0,5,0,0);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1;
		panel.add(nameValueLbl,gbc);
		gbc.insets = new Insets(5,5,0,0);
		gbc.gridy = 20;
		panel.add(idValueLbl,gbc);
		gbc.gridy = 30;
		// Only the description row gets weighty 1 and fill BOTH, so it absorbs any extra height;
		// the priority row then resets both settings.
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weighty = 1;
		panel.add(descriptionSP,gbc);
		gbc.gridy = 40;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weighty = 0;
		panel.add(priorityValueLbl,gbc);

		return panel;
	}

	/**
	 * Nested modal prompt for a new priority. A fresh one is created for each change, and it
	 * reports back through showDlg and getPriority.
	 */
	private class PrioritySelectionDialog extends JDialog{

		/**
		 * Builds dialog box for priority selection
		 * @param currentPriority
		 * @param parent
		 */
		public PrioritySelectionDialog(int currentPriority, JDialog parent) {
			super(parent);
			setModal(true);
			setTitle("Select Priority");
			_currentPriority = currentPriority;
			getContentPane().setLayout(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			JLabel currentPriorityLbl = new JLabel("Current priority:");
			JLabel newPriorityLbl = new JLabel("New priority:");
			JLabel currentPriorityValueLbl = new JLabel(String.valueOf(currentPriority));
			// Two columns wide; its text is read only when OK is pressed.
			_newPriorityFld = new JTextField(2);
			JButton okBtn = new JButton("OK");
			JButton cancelBtn = new JButton("Cancel");

			okBtn.addActionListener(new ActionListener() {
				/**on click of Ok Button*/
				public void actionPerformed(ActionEvent ae) {
					// Starts at -1 so that unparsable text falls through to the below-1 check.
					// Entering "abc" shows the invalid-priority message, while " 5 " is trimmed
					// and parsed as 5.
					int newPriority = -1;
					try{
						newPriority = Integer.parseInt(_newPriorityFld.getText().trim());
					}catch(NumberFormatException nfe){
						showException("Error: Number Format Exception in Priority",nfe);
					}
					if (newPriority < 1) {
						JOptionPane.showMessageDialog(PrioritySelectionDialog.this,
								"Please enter an integer > 0 for priority",
								"Invalid priority",
								JOptionPane.ERROR_MESSAGE);
						return;
					}
					// With a current priority of 2, entering 2 is rejected here, so an accepted
					// value always differs from the current one.
					if (newPriority == _currentPriority) {
						JOptionPane.showMessageDialog(PrioritySelectionDialog.this,
								"Please choose a new priority different from the current priority",
								"Same priority",
								JOptionPane.ERROR_MESSAGE);
						return;
					}
					_newPriority = newPriority;
					// This _selection is the nested dialog's own field, which shadows the outer
					// dialog's field of the same name.
					_selection = OK_SELECTED;
					hide();
				}
			});
			cancelBtn.addActionListener(new ActionListener() {
				/**on click of cancel button*/
				public void actionPerformed(ActionEvent ae) {
					_selection = CANCEL_SELECTED;
					hide();
				}
			});

			JPanel okCancelPanel = new JPanel(new GridBagLayout());
			okCancelPanel.add(okBtn, gbc);
			gbc.insets = new Insets(0, 5, 0, 0);
			gbc.gridx = 1;
			okCancelPanel.add(cancelBtn, gbc);

			// Layout the panel
			gbc.anchor = GridBagConstraints.NORTHEAST;
			gbc.gridx = 0;
			gbc.insets = new Insets(13,13,5,5);
			getContentPane().add(currentPriorityLbl, gbc);
			gbc.gridy = 1;
			gbc.insets = new Insets(5,13,5,5);
			getContentPane().add(newPriorityLbl, gbc);
			gbc.gridx = 1;
			gbc.gridy = 0;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.insets = new Insets(13,5,5,13);
			getContentPane().add(currentPriorityValueLbl, gbc);
			gbc.gridy = 1;
			gbc.insets = new Insets(5,5,5,13);
			getContentPane().add(_newPriorityFld, gbc);
			gbc.gridx = 0;
			gbc.gridy = 2;
			gbc.gridwidth = 2;
			gbc.anchor = GridBagConstraints.SOUTHEAST;
			gbc.insets = new Insets(5,5,13,13);
			getContentPane().add(okCancelPanel, gbc);
			pack();
		}

		public int getPriority() {
			return _newPriority;
		}

		public int showDlg() {
			show();
			return _selection;
		}

		public static final int OK_SELECTED = 1;
		public static final int CANCEL_SELECTED = 0;

		//Current priority.
		private int _currentPriority;

		//text fields.
		private JTextField _newPriorityFld;

		/**
		 * Starts as CANCEL_SELECTED, so closing the window without pressing a button makes showDlg
		 * report cancel.
		 */
		private int _selection = CANCEL_SELECTED;

		//The new priority.
		private int _newPriority;
	}
}
