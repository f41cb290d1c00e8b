/*
 * Shows the policy templates from the applet's template factory as a flat tree, with a details
 * panel giving the selected template's name, description and a brightened grayscale snapshot of
 * its display component. The constructor only builds widgets; initialize must run next to supply
 * the applet, tunnel client and factory, register this tab as a factory listener and fill the
 * tree. Every factory change calls templatesChanged, which rebuilds all nodes, wrapping each
 * template in a ModelPolicyTemplate that shares the tunnel client, tree-model map and factory.
 * Tree selection sets _currentTemplate, which the Edit, Remove and New Policy buttons act on.
 */
package kaos.kpat.tabs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.color.ColorSpace;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.RescaleOp;
import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import kaos.kpat.applet.KPATApplet;
import kaos.kpat.applet.SortableTreeNode;
import kaos.kpat.applet.TemplateTreeCellRenderer;
import kaos.kpat.models.ModelPolicyTemplate;
import kaos.kpat.policyTemplates.PolicyTemplate;
import kaos.kpat.policyTemplates.PolicyTemplateFactory;
import kaos.kpat.policyTemplates.PolicyTemplateFactoryImpl;
import kaos.kpat.policyTemplates.editor.EditablePolicyTemplate;
import kaos.kpat.tunnel.TunnelClient;

public class TemplatesTab implements TabPanel, PolicyTemplateFactory.TemplateFactoryListener {
	private JPanel _templateTab;
	private JPanel _rightPanel;
	private JTree _templateTree;
	private JSplitPane _splitPane;
	/**
	 * Selected template, or null when nothing is selected; written only by updateTemplatePanel and
	 * read by the button handlers.
	 */
	private ModelPolicyTemplate _currentTemplate;
	private KPATApplet _kpat;
	private TunnelClient _tunnelClient;
	private JLabel _templateNameValueLbl;
	private JLabel _templateDescValueLbl;
	private PolicyTemplateFactoryImpl _templateFactory;
	private JScrollPane _templateComponentSP;
	private JButton _newPolicyBtn;
	private JFrame _frame; // parent for the confirm dialog

	/**
	 * Maps the labels "Domain View" and "Actor Classes" to tree models; filled in initialize and
	 * handed to every ModelPolicyTemplate built in updateTemplateList.
	 */
	private Hashtable _treeModels = new Hashtable();
	/**
	 * Preview area whose single child is replaced on each selection.
	 */
	private JPanel _tcPanel;

	/**
	 * Fields such as _kpat and _templateFactory stay null here, so initialize must be called
	 * before the tree is filled or any button handler runs.
	 */
	public TemplatesTab() {
		buildGUI();
	}

	/**
	 * The map must be filled before updateTemplateList, because each ModelPolicyTemplate is
	 * initialized with it. The cast requires the applet's factory to be a
	 * PolicyTemplateFactoryImpl, or a ClassCastException is thrown.
	 */
	public void initialize(KPATApplet kpat, TunnelClient tunnelClient) {
		_kpat = kpat;
		_tunnelClient = tunnelClient;
		_frame = _kpat.getAppletFrame();
		_treeModels.put("Domain View", kpat.newDomainTree().getModel());
		_treeModels.put("Actor Classes", kpat.newActorClassTree().getModel());

		_templateFactory = (PolicyTemplateFactoryImpl) _kpat.getTemplateFactory();
		_templateFactory.addTemplateFactoryListener(this);
		updateTemplateList();
	}

	/*
	 * Implement TabPanel
	 */
	public Component getDisplayComponent() {
		return _splitPane;
	}

	public String getName() {
		return "Policy Templates";
	}

	private void buildGUI() {
		this.buildTemplateTab();
		_rightPanel = buildTemplateTabPanel();
		_splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		// Gives the template tree 300 pixels before the details panel.
		_splitPane.setDividerLocation(300);
		_splitPane.setTopComponent(_templateTab);
		_splitPane.setBottomComponent(_rightPanel);
	}

	/**
	 * Factory callback; the whole list is rebuilt rather than patched.
	 */
	public void templatesChanged() {
		updateTemplateList();
	}

	private void buildTemplateTab() {
		// Hidden root with a null user object; templates are its direct children, so the tree is
		// one level deep.
		SortableTreeNode rootNode = new SortableTreeNode(null);
		_templateTree = new JTree(rootNode);
		_templateTree.setRootVisible(false);
		_templateTree.addTreeSelectionListener(new TemplateTreeSelectionListener());
		_templateTree.setCellRenderer(new TemplateTreeCellRenderer());

		JButton newTemplateBtn = new JButton("New");
		newTemplateBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				_kpat.newTemplate();
			}
		});

		JButton editTemplateBtn = new JButton("Edit");
		editTemplateBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Only EditablePolicyTemplate instances can be edited; other templates are
				// silently ignored.
				if (_currentTemplate != null && _currentTemplate.getTemplate() instanceof EditablePolicyTemplate)
					_kpat.editTemplate((EditablePolicyTemplate) _currentTemplate.getTemplate());
			}
		});

		JButton removeTemplateBtn = new JButton("Remove");
		removeTemplateBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Same gate as Edit. showConfirmDialog returns 0 (YES_OPTION) only when the user
				// confirms.
				if (_currentTemplate != null && _currentTemplate.getTemplate() instanceof EditablePolicyTemplate)
					if (0 == JOptionPane.showConfirmDialog(_frame, "Are you sure you want to remove template "
							+ _currentTemplate.getName() + "?", "Confirm Remove Template", JOptionPane.YES_NO_OPTION)) {
						try {
							// Path is the working directory plus name plus ".template", e.g.
							// template "Foo" gives ./Foo.template. File.delete signals failure by
							// returning false, so the catch sees only thrown exceptions.
							File file = new File("." + File.separator + _currentTemplate.getName() + ".template");
							file.delete();
						} catch (Exception xcp) {
							_kpat.showException("Error deleting template from disk", xcp);
						}
						
						// Runs whether or not the disk delete succeeded.
						_templateFactory.removeTemplate(_currentTemplate.getName());
					}
			}
		});

		JPanel btnPanel = new JPanel();
		btnPanel.add(newTemplateBtn);
		btnPanel.add(editTemplateBtn);
		btnPanel.add(removeTemplateBtn);

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JScrollPane(_templateTree), BorderLayout.CENTER);
		panel.add(btnPanel, BorderLayout.SOUTH);
		_templateTab = panel;
	}

	private JPanel buildTemplateTabPanel() {
		JPanel mainPanel = new JPanel(new GridBagLayout());
		JPanel infoPanel = new JPanel(new GridBagLayout());
		infoPanel.setBorder(new TitledBorder(new BevelBorder(BevelBorder.RAISED), " Template Information ",
				TitledBorder.LEFT, TitledBorder.TOP));

		JLabel nameLbl = new JLabel("Name:");
		JLabel descriptionLbl = new JLabel("Description:");

		_templateNameValueLbl = new JLabel("[No template selected]");
		_templateDescValueLbl = new JLabel();

		GridBagConstraints gbc = new GridBagConstraints();
		// Field captions sit in column 0, anchored to the top right.
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.insets = new Insets(7, 10, 0, 5);
		infoPanel.add(nameLbl, gbc);

		gbc.gridy = 1;
		gbc.insets = new Insets(5, 10, 10, 5);
		infoPanel.add(descriptionLbl, gbc);

		// Value labels in column 1 take all extra width.
		gbc.gridx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1;
		gbc.gridy = 0;
		gbc.insets = new Insets(7, 5, 0, 10);
		infoPanel.add(_templateNameValueLbl, gbc);

		gbc.insets = new Insets(5, 5, 10, 10);
		gbc.gridy = 1;
		infoPanel.add(_templateDescValueLbl, gbc);

		// Preview row spans both columns and takes all extra height.
		gbc.gridx = 0;
		gbc.gridwidth = 2;
		gbc.gridy = 2;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weighty = 1;

		_tcPanel = new JPanel(new GridBagLayout());
		infoPanel.add(_tcPanel, gbc);
		_tcPanel.setBorder(new TitledBorder(" Preview "));

		_templateComponentSP = new JScrollPane();
		_templateComponentSP.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent ce) {
				Component c = _templateComponentSP.getViewport().getView();

				if (c != null) {
					c.setSize(_templateComponentSP.getViewport().getSize());
					c.validate();
				}
			}
		});

		_templateComponentSP.setBorder(new EtchedBorder());
		_newPolicyBtn = new JButton("New Policy");
		// Stays disabled until updateTemplatePanel enables it for a non-null template, so
		// _currentTemplate is set when the handler runs.
		_newPolicyBtn.setEnabled(false);
		_newPolicyBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				_kpat.newPolicy(_currentTemplate.getName(), null);
			}
		});
		gbc.gridy = 3;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.CENTER;
		infoPanel.add(_newPolicyBtn, gbc);

		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets(7, 10, 5, 5);
		gbc.gridy = 1;
		gbc.gridwidth = 2;

		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.insets = new Insets(5, 10, 5, 10);

		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.gridwidth = 1;
		gbc.gridy = 2;
		gbc.gridx = 1;
		gbc.anchor = GridBagConstraints.SOUTHEAST;
		gbc.insets = new Insets(5, 5, 10, 10);

		// main layout constraints
		gbc = new GridBagConstraints();
		// The info panel is the only child and fills the whole main panel.
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.weightx = 1;
		gbc.weighty = 1;

		mainPanel.add(infoPanel, gbc);

		gbc.fill = GridBagConstraints.BOTH;
		gbc.weighty = 1;
		gbc.gridy = 1;

		return mainPanel;
	}

	private class TemplateTreeSelectionListener implements TreeSelectionListener {
		public void valueChanged(TreeSelectionEvent tse) {
			ModelPolicyTemplate template = null;

			// A null lead path means the selection was cleared; passing null then resets the
			// details panel.
			TreePath newPath = tse.getNewLeadSelectionPath();
			if (newPath != null) {
				SortableTreeNode node = (SortableTreeNode) newPath.getLastPathComponent();
				// Each child node's user object is the ModelPolicyTemplate added in
				// updateTemplateList.
				template = (ModelPolicyTemplate) node.getUserObject();
			}
			updateTemplatePanel(template);
		}
	}

	private void updateTemplatePanel(ModelPolicyTemplate template) {
		_currentTemplate = template;
		// Clearing first keeps the preview to one child per selection.
		_tcPanel.removeAll();

		if (template != null) {
			_templateNameValueLbl.setText(template.getName());
			_templateDescValueLbl.setText(template.getDescription());
			_newPolicyBtn.setEnabled(true);

			GridBagConstraints gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.BOTH;
			gbc.weightx = 1;
			gbc.weighty = 1;

			// lay out the live component once so it gets a size, then swap it for a snapshot image
			Component c = template.getTemplate().getDisplayComponent();
			JPanel panel = new JPanel();
			// Adding and validating lays out the live component so getSize returns its real size;
			// a zero width or height would make the BufferedImage constructor throw
			// IllegalArgumentException.
			_tcPanel.add(c, gbc);
			_tcPanel.validate();

			Component imageC = getImageComponent(c);
			// The live component is replaced by a static image, so the preview cannot be
			// interacted with.
			_tcPanel.remove(c);
			_tcPanel.add(imageC, gbc);
		} else {
			_templateNameValueLbl.setText("[No template selected ]");
			_templateDescValueLbl.setText("");
			_newPolicyBtn.setEnabled(false);
			// Repaint so the removed preview disappears from screen.
			_tcPanel.repaint();
		}
	}

	private Component getImageComponent(Component c) {
		// Size comes from the layout done in updateTemplatePanel.
		Dimension size = c.getSize();
		System.out.println("Size height = " + size.getHeight() + ", width " + size.getWidth());
		BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = image.createGraphics();
		// Paints the component and its children into the off-screen image.
		c.print(g2);

		// Multiplies every sample by 1.2 with no offset, clamping at 255: gray 100 becomes 120,
		// 200 becomes 240, 220 would be 264 and is clamped to 255.
		RescaleOp rescale = new RescaleOp(1.2f, 0.0f, null);
		ColorConvertOp color = new ColorConvertOp(ColorSpace.getInstance(ColorSpace.CS_GRAY), null);

		// Converted to gray first, so the rescale then brightens the single gray band.
		BufferedImage grayImage = color.filter(image, null);
		ImageIcon icon = new ImageIcon(rescale.filter(grayImage, null));
		JLabel label = new JLabel(icon);
		return label;

	}

	private void updateTemplateList() {
		// JTree(TreeNode) builds a DefaultTreeModel, which makes this cast hold; the root is the
		// node from buildTemplateTab.
		DefaultTreeModel dtm = (DefaultTreeModel) _templateTree.getModel();
		SortableTreeNode root = (SortableTreeNode) dtm.getRoot();
		root.removeAllChildren();

		for (Iterator templateNames = _templateFactory.getPolicyTemplateNames().iterator(); templateNames.hasNext();) {
			String name = (String) templateNames.next();

			try {
				// A template that fails to build or initialize is logged and left out, so one bad
				// template does not stop the rest from listing.
				PolicyTemplate template = _templateFactory.newPolicyTemplate(name);
				ModelPolicyTemplate modelTemplate = new ModelPolicyTemplate(template);
				modelTemplate.initialize(_tunnelClient, _treeModels, _templateFactory);
				root.add(new SortableTreeNode(modelTemplate));
			} catch (Exception xcp) {
				xcp.printStackTrace();
			}
		}
		// Nodes were changed directly, so the model must be told or the JTree keeps showing the
		// old children.
		dtm.nodeStructureChanged(root);
	}

}
