/*
 * Provides a Swing query panel that asks the policy guard which actions are obligated when a given
 * trigger action happens. The user builds the trigger in an ActionInstanceDescriptionPanel and
 * presses Get Obligations. doGetObligationsBtnClicked reads that description and calls
 * getObligationsForTriggerCondition. It shows the results in a dialog as a list, where
 * ObligationListCellRenderer draws each one as text from getObligationString.
 */
package kaos.policy.enforcement.test;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.agent.service.ServiceFailure;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.border.MatteBorder;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.policy.ObligationViolationException;
import kaos.core.service.directory.KAoSAgentDirectoryServiceProxy;
import kaos.kpat.applet.JenaListCellRenderer;
import kaos.kpat.tunnel.TunnelClient;
import kaos.ontology.management.KAoSOntologyQueryService;
import kaos.ontology.management.OntologyRepositoryService;
import kaos.policy.information.OntologyInterfaces;
import kaos.policy.query.PolicyDisclosure;
import kaos.xmlschema.repository.XMLRepository;

public class GetObligationsPanel extends JPanel
{
    public static final String DESCRIPTION = 
        "This query allows you to determine which actions are obligated by the " +
        "given trigger action.";

    private PolicyDisclosure _guard;
    private ActionInstanceDescriptionPanel _aidPanel;
    
    public GetObligationsPanel(TunnelClient tunnelClient,                                   
                               Hashtable treeModels,
			       PolicyDisclosure guard,
                               JFrame parent)
    {
        // The tunnel client fills all four service parameters, so it must be assignable to each of
        // those types; no entity id is given.
        this(tunnelClient, tunnelClient, tunnelClient, tunnelClient, null, treeModels, guard, parent);
    }

    public GetObligationsPanel(KAoSAgentDirectoryServiceProxy proxy,
			       String entityId, 
			       PolicyDisclosure guard,
			       JFrame parent)
    {
        // The directory proxy serves as both the ontology query service and the ontology
        // interfaces; the repository services and tree models are null.
        this(proxy, null, null, proxy, entityId, null, guard, parent);
    }
    
    public GetObligationsPanel(KAoSOntologyQueryService ontologyQueryService,
                               OntologyRepositoryService ontologyRepositoryService,
                               XMLRepository xmlRepository,
                               OntologyInterfaces ontologyInterfaces,
                               String entityId,
                               Hashtable treeModels,
			       PolicyDisclosure guard,
                               JFrame parent)
    {
        super(new GridBagLayout());

	_guard = guard;
        // buttons
        JButton getObligationsBtn = new JButton("Get Obligations");
        getObligationsBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae)
                {
                    doGetObligationsBtnClicked();
                }
            });
	
	// The panel has three rows: the description text, the description panel (which takes the extra
	// height) and the button.
	GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
 	gbc.insets = new Insets(13, 13, 0, 13);
	gbc.anchor = GridBagConstraints.CENTER;
	JTextArea descArea = new JTextArea(GetObligationsPanel.DESCRIPTION);
	descArea.setEditable(false);
	descArea.setLineWrap(true);
	descArea.setWrapStyleWord(true);
	// Matching the panel background and disabling editing makes the text area look like a wrapping
	// label; its font is one point larger than a default JLabel's.
	descArea.setBackground(getBackground());
	JLabel l = new JLabel();
	Font f = l.getFont();
	descArea.setFont(new Font(f.getName(), f.getStyle(), f.getSize()+1));
	add(descArea, gbc);

        _aidPanel = new ActionInstanceDescriptionPanel(ontologyQueryService,
                                                       ontologyRepositoryService,
                                                       xmlRepository,
                                                       ontologyInterfaces,
                                                       entityId,
                                                       treeModels,
						       guard,
						       parent);
	gbc.gridy = 1;
 	gbc.fill = GridBagConstraints.BOTH;
 	gbc.weighty = 1.0;	
 	add(_aidPanel, gbc);

	gbc.gridy = 2;
	gbc.fill = GridBagConstraints.NONE;
	gbc.weightx = 0.0;
	gbc.weighty = 0.0;
        gbc.insets = new Insets(5, 13, 13, 13);
	add(getObligationsBtn, gbc);
        
    }

    private void doGetObligationsBtnClicked()
    {
        ActionInstanceDescription instance;
	Object result;
	
        try
        {
            // getAID throws when the trigger description is incomplete; the message is shown and
            // the guard is not asked.
            instance = _aidPanel.getAID();
	    // Assigning result here, in the same try as getAID, makes it definitely assigned
	    // afterwards, because the catch returns. On the ObligationViolationException path it stays
	    // null and the dialog opens with no message.
	    result = null;
        }
        catch(Exception xcp)
        {
            JOptionPane.showMessageDialog
		(this, xcp.getMessage(), 
		 "Incomplete Action Instance Description",
		 JOptionPane.ERROR_MESSAGE);
            return;
        }

	try{
	    Vector obligations = _guard.getObligationsForTriggerCondition(instance);
	    System.out.println("obligations = " + obligations);
	    if (obligations != null && !obligations.isEmpty()){
		// The obligations are copied into a new Vector for the JList, and the custom renderer
		// turns each description into a multi-line text area.
		JList list = new JList(new Vector(obligations));
		list.setCellRenderer(new ObligationListCellRenderer());
		// This sets the list's preferred viewport height to one row, so the scroll pane opens
		// small.
		list.setVisibleRowCount(1);
		result = new JScrollPane(list);
	    }
	    else{
		// Both a null and an empty result produce this text instead of a list.
		result = "There are no obligations for the given action instance";
	    }
	}catch(ServiceFailure sf){
	    // On a ServiceFailure the dialog shows the failure message in place of a list.
	    result = "Service failure: " + sf.getMessage();
	    sf.printStackTrace();
	}catch(ObligationViolationException ove){
	    ove.printStackTrace();
	}
	JOptionPane.showMessageDialog(this, result, "Get Obligations Result",
				      JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Builds the text "<actor> is obligated to perform <action> with properties:" followed by one
     * "role = [v1, v2]" line for each property, using short names throughout. For example, one
     * property hasDest with value A gives a second line "hasDest = [A]".
     */
    public static String getObligationString(ActionInstanceDescription desc){
	String s = JenaListCellRenderer.getShortName(desc.getActor());
	s += " is obligated to perform ";
	s += JenaListCellRenderer.getShortName(desc.getActionClassName());
	s += " with properties:\n";

	Iterator roles = desc.getProperties().iterator(), values;
	String role;
	Vector valuesV;
	while(roles.hasNext()){
	    role = ((OntPropertyDescription) roles.next()).getName();
	    values = desc.getProperty(role).getValues().iterator();
	    valuesV = new Vector();
	    while(values.hasNext()){
		// Values are shortened one by one into a Vector, so its toString gives the bracketed,
		// comma-separated form.
		valuesV.addElement(JenaListCellRenderer.getShortName((String) values.next()));
	    }
	    s += JenaListCellRenderer.getShortName(role) + " = " + valuesV + "\n";
	}
	return s;
    }

    private class ObligationListCellRenderer implements ListCellRenderer{
	public Component getListCellRendererComponent(JList list,
						      Object value,
						      int index,
						      boolean isSelected,
						      boolean cellHasFocus){
	    if (value instanceof ActionInstanceDescription){
		ActionInstanceDescription desc = (ActionInstanceDescription) value;
		
		// A new non-editable text area is built on every render call, so each obligation shows all
		// of its lines.
		JTextArea area = new JTextArea
		    (GetObligationsPanel.getObligationString(desc));
		area.setEditable(false);
		int size = list.getModel().getSize();
		// Every cell except the last gets a one-pixel black bottom line to separate entries; with
		// three items, cells 0 and 1 get the line and cell 2 does not.
		if(size > 1 && index < size - 1){
		    area.setBorder(new MatteBorder(0,0,1,0,Color.black));
		}
		return area;
	    }
	    // Values that are not action instance descriptions get no component.
	    return null;
	}
    }
}
