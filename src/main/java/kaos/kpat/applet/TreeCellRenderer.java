/*
 * Renders nodes of the entity tree. The label is the shortened toString of the node, and the icon,
 * tooltip and font are chosen from the node's user object. Model objects get a lettered icon per
 * kind and a bold or italic font depending on whether they are governable, and their tooltip ends
 * with that status. The strings "Running Entities" and "Virtual Entities" get their own icons,
 * while a user object that is neither a model object nor a string gets the "?" icon. Icons and
 * fonts are static, so all renderer instances share them.
 */
package kaos.kpat.applet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import kaos.kpat.models.ModelAgent;
import kaos.kpat.models.ModelAgentContainer;
import kaos.kpat.models.ModelDomain;
import kaos.kpat.models.ModelExecEnv;
import kaos.kpat.models.ModelGuard;
import kaos.kpat.models.ModelHost;
import kaos.kpat.models.iModelObject;

/** TreeCellRenderer  ---

Renders each node in the entity tree

*/

public class TreeCellRenderer extends DefaultTreeCellRenderer
{
  /**The icon for running entities*/
private static final TreeIcon _runningEntitiesIcon = new TreeIcon("R",Color.green);
  /**The icon for virtual entities*/
private static final TreeIcon _virtualEntitiesIcon = new TreeIcon("V",Color.lightGray);

  /**
   * One lettered circle per model kind; the ExecEnv icon passes offset 1 to move its letter one
   * pixel to the right.
   */
  private static final TreeIcon domainIcon__ = new TreeIcon("D",Color.magenta);
  private static final TreeIcon hostIcon__ = new TreeIcon("H",Color.blue);
  private static final TreeIcon execEnvIcon__ = new TreeIcon("E",Color.cyan, 1);
  private static final TreeIcon containerIcon__ = new TreeIcon("C",Color.orange);
  private static final TreeIcon agentIcon__ = new TreeIcon("A",Color.yellow);
  private static final TreeIcon unknownIcon__ = new TreeIcon("?",Color.red);
  private static final TreeIcon _guardIcon = new TreeIcon("G",Color.orange);
  
  /**
   * Bold marks governable model objects; italic is used for non-governable ones and for every
   * other node kind that sets a font.
   */
  private static final Font fontGovernable__ = new Font("Dialog", Font.BOLD, 12);
  private static final Font fontNonGovernable__ = new Font("Dialog", Font.ITALIC, 12);

  public Component getTreeCellRendererComponent (JTree tree, Object nodeObject, boolean isSelected, boolean isExpanded, boolean isLeaf, int row, boolean hasFocus)
  {
    String value = "";
    if ((nodeObject != null) && (nodeObject.toString() != null) )
    {
      value = JenaListCellRenderer.getShortName ( nodeObject.toString() );
    }
    // The shortened string, not the node, is passed, so the superclass sets it as the label text.
    // The superclass's default icon is then replaced below, except for strings matching neither
    // group name.
    super.getTreeCellRendererComponent(tree, value, isSelected, isExpanded, isLeaf, row, hasFocus);

    Object userObject = getUserObject(nodeObject);

    if (userObject instanceof iModelObject)
    {
      // Called before the type checks because it sets the font as a side effect, and the guard and
      // unknown branches then override that font with italic. For a governable domain named d1,
      // the tooltip reads Domain 'd1' (Governable).
      String gString = setGovernableThing ( (iModelObject) userObject );

      if (userObject instanceof ModelDomain)
      {
        setIcon(domainIcon__);
        ModelDomain domain = (ModelDomain) userObject;
        setToolTipText("Domain '" + domain.getName() + "'" + gString);
      }
      else if (userObject instanceof ModelHost)
      {
        setIcon(hostIcon__);
        ModelHost host = (ModelHost) userObject;
        setToolTipText("Host '" + host.getName() + "'; IP " + host.getIP() + gString);
      }
      else if (userObject instanceof ModelExecEnv)
      {
        setIcon(execEnvIcon__);
        ModelExecEnv execEnv = (ModelExecEnv) userObject;	
        setToolTipText("ExecEnv '" + execEnv.getName() + "'" + gString);

      }
      else if (userObject instanceof ModelAgentContainer)
      {
        setIcon(containerIcon__);
        ModelAgentContainer ac = (ModelAgentContainer) userObject;
        setToolTipText("Container '" + ac.getName() + "'" + gString);
      }
      else if (userObject instanceof ModelAgent)
      {
        setIcon(agentIcon__);
        ModelAgent agent = (ModelAgent) userObject;
        setToolTipText("Agent '" + agent.getName() + "';" + gString);
      }
      else if (userObject instanceof ModelGuard)
      {
        setIcon(_guardIcon);
        setToolTipText("Running guard");
        setFont(fontNonGovernable__);
      }
      else
      {
        setIcon(unknownIcon__);
        setToolTipText("");
        setFont(fontNonGovernable__);
      }
    }
    //Assign the icons for running and virtual entities.
    else if(userObject instanceof String){
    	
    	if(userObject.equals("Running Entities")){
    		setIcon(_runningEntitiesIcon);
    		setToolTipText("Entities which are currently running");
    		setFont(fontNonGovernable__);
    	}
    	else if(userObject.equals("Virtual Entities")){
    		setIcon(_virtualEntitiesIcon);
    		setToolTipText("Entities which are not currently running");
    		setFont(fontNonGovernable__);
    	}
    	
    }
    else
    {
      setIcon(unknownIcon__);
      setToolTipText("");
      setFont(fontNonGovernable__);
    }
    return this;	
  }

  /**
   * Subclasses may override this lookup; this version casts, so every node must be a
   * DefaultMutableTreeNode.
   */
  protected Object getUserObject(Object nodeObject)
  {
    return ((DefaultMutableTreeNode)nodeObject).getUserObject();
  }

  private String setGovernableThing ( iModelObject thing )
  {
    String result = null;
    if (thing.isGovernable())
    {
      setFont(fontGovernable__);
      result = " (Governable)";} 
    else 
    {
      setFont(fontNonGovernable__);
      result = " (Non-governable)";
    }
    return result;
  }


}
