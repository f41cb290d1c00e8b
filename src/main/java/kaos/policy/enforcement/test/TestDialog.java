/*
 * Shows named test components as tabs of a dialog owned by a frame it creates itself.
 * setComponents replaces all tabs, in the Hashtable's iteration order rather than insertion order,
 * and show makes the owner frame visible first.
 */
package kaos.policy.enforcement.test;

import java.awt.Component;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;

public class TestDialog extends JDialog{

    public TestDialog(){
	super(new JFrame("Test Enforcement"));
	this.setTitle("Test Enforcement");
    }

    public void setComponents(Hashtable components){
	// Old tabs are cleared so repeated calls replace the content instead of adding to it.
	getContentPane().removeAll();
	JTabbedPane tabbedPane = new JTabbedPane();
	Iterator it = components.keySet().iterator();
	String name;
	while(it.hasNext()){
	    name = (String) it.next();
	    tabbedPane.add(name,(Component)components.get(name));
	}
	getContentPane().add(tabbedPane);
	pack();
	setSize(getPreferredSize());
    }

    public void show(){
	this.getParent().setVisible(true);
	super.show();
    }

}
