/*
 * A Swing panel for choosing values from a fixed set. Chosen values sit in a multi-select list,
 * and the unchosen ones sit in a popup menu that the Add button opens. Picking a menu item moves
 * its text into the list and removes it from the menu; Remove moves the selected list entries back
 * into the menu. setPossibleValues resets both sides, while setSelectedValues syncs them to a
 * given selection. Callers learn of changes through list data listeners on the model.
 */
package kaos.kpat.policyTemplates.editor;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ListPanel extends JPanel
{
	private static final int HEIGHT = 125;
	private static final int WIDTH = 180;

	JList _list;
	private DefaultListModel _model;
	private JButton _removeBtn;
	private JButton _addBtn;
	private List _values;
	private JPopupMenu _menu;
	/**
	 * This listener is created on the first call to setPossibleValues and reused for every menu
	 * item, including items recreated by Remove and setSelectedValues.
	 */
	private ActionListener _menuItemListener;

	public ListPanel()
	{
		super(new GridBagLayout());

		this.setBorder(new EtchedBorder());

		_menu = new JPopupMenu();
		
		_model = new DefaultListModel();
		_list = new JList(_model);
		_list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		_list.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent lse)
			{
				// The Remove button follows the list selection, enabled only while at least one
				// entry is selected.
				_removeBtn.setEnabled(!_list.isSelectionEmpty());
			}
		});
		
		_removeBtn = new JButton("Remove");
		_removeBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Removed entries are appended to the end of the menu, so the menu order can drift
				// from the order of the possible values.
				Object[] sel = _list.getSelectedValues();
				for(int i = 0; i < sel.length; i++)
				{
					_model.removeElement(sel[i]);
					JMenuItem item = new JMenuItem((String)sel[i]);
					item.addActionListener(_menuItemListener);
					_menu.add(item);
				}
			}
		});
		
		_addBtn = new JButton("Add");
		_addBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				_menu.show(_addBtn, _addBtn.getSize().width, 0);
			}
		});
		
		JPanel btnPanel = new JPanel();
		btnPanel.add(_addBtn);
		btnPanel.add(_removeBtn);
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;

		JScrollPane sp = new JScrollPane(_list);
		sp.setBorder(null); // the panel already has an EtchedBorder
		this.add(sp, gbc);
		
		gbc.gridy = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		gbc.weighty = 0;
		this.add(btnPanel, gbc);

		// Sets a preferred size of 180 by 125 pixels. The scroll pane fills everything above the
		// button row.
		this.setPreferredSize(new Dimension(WIDTH, HEIGHT));
	}

	public void setPossibleValues(List values)
	{
		// Both sides are cleared, so after this call the list is empty and every value is offered
		// in the menu.
		_menu.removeAll();
		_model.removeAllElements();
		
		if(_menuItemListener == null)
		{
			_menuItemListener = new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					JMenuItem item = (JMenuItem)ae.getSource();
					// The item's text moves into the list and the item leaves the menu, so a value
					// is never in both at once.
					_model.addElement(item.getText());
					_menu.remove(item);
				}
			};
		}
		
		Iterator it = values.iterator();
		while(it.hasNext())
		{
			String value = (String)it.next();
			JMenuItem item = new JMenuItem(value);
			item.addActionListener(_menuItemListener);
			_menu.add(item);
		}
	}

	/**
	 * Drops list values that are no longer selected and adds the selected values not yet listed, then
	 * rebuilds the menu from possibleValues minus selectedValues. Example: possible [a,b,c] with
	 * selected [b] gives list [b] and menu [a,c].
	 */
	public void setSelectedValues(List selectedValues, List possibleValues)
	{
		Object[] listed = _model.toArray();
		for(int i = 0; i < listed.length; i++)
		{
			if(!selectedValues.contains(listed[i]))
				_model.removeElement(listed[i]);
		}
		
		Iterator it = selectedValues.iterator();
		while(it.hasNext())
		{
			String value = (String)it.next();
			if(!_model.contains(value))
				_model.addElement(value);
		}
		
		// The menu is rebuilt from scratch, offering only the possible values that are not
		// selected.
		List nonselectedValues = new ArrayList(possibleValues);
		nonselectedValues.removeAll(selectedValues);
		_menu.removeAll();
		Iterator it1 = nonselectedValues.iterator();
		while(it1.hasNext())
		{
			String value = (String)it1.next();
			JMenuItem item = new JMenuItem(value);
			item.addActionListener(_menuItemListener);
			_menu.add(item);
		}
	}

	public void addListDataListener(ListDataListener lsl)
	{
		// The listener is registered on the list model, so it hears every add and remove, whether
		// it comes from the buttons, the menu or setSelectedValues.
		_list.getModel().addListDataListener(lsl);
	}
}
