/*
 * Paints a small icon: a filled circle in a chosen color with one black, bold, monospaced letter
 * on it. The shorter constructors default to "?", red and no horizontal offset.
 */
package kaos.kpat.applet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.Icon;

/** TreeIcon  ---
    Software icon for a single black letter (? = unknown)
    on a colored circle.

*/
public class TreeIcon implements Icon
{
  public static final int ICON_SIZE = 18;
  public static final int FONT_SIZE = 21;
  public static final int START_X = 3;

  private String iconLetter_;
  private Color backgroundColor_;
  /**
   * Extra pixels added to START_X when the letter is drawn.
   */
  private int iconHorizFudge_ = 0;

  
  public TreeIcon(String letter, Color c, int offset)
  {
    iconLetter_ = letter;
    backgroundColor_ = c;
    iconHorizFudge_ = offset;
  }
  
  public TreeIcon()
  {
    this ("?");
  }

  public TreeIcon(String letter)
  {
    this (letter, Color.red);
  }

  public TreeIcon(String letter, Color c)
  {
    this (letter, c, 0);
  }


  /** getIconHeight
      @see javax.swing.Icon#getIconHeight
  */
  public int getIconHeight() 
  {
    return ICON_SIZE;
  }

  /** getIconWidth
      @see javax.swing.Icon#getIconWidth
  */
  public int getIconWidth() 
  {
    return ICON_SIZE;
  }

  /** paintIcon
      @see javax.swing.Icon#paintIcon
  */
  public void paintIcon(Component c, Graphics g, int x, int y) 
  {
    Color oldColor = g.getColor();
    Font oldFont = g.getFont(); 
    
    g.setColor(backgroundColor_);
    // The circle fills the whole square reported by getIconWidth and getIconHeight.
    g.fillOval(0, 0, ICON_SIZE, ICON_SIZE);
    g.setColor(Color.black);
    g.setFont(new Font("Monospaced", Font.BOLD, FONT_SIZE));
    // Magic number, tuned to FONT_SIZE
    int startX = START_X + iconHorizFudge_;
    // The baseline sits 3 pixels above the bottom, at y = 15. The x position is 3 plus the offset,
    // so 4 for the ExecEnv icon.
    g.drawString(iconLetter_, startX, ICON_SIZE - 3);
    // The caller's color and font are restored so that later painting with this Graphics is
    // unaffected.
    g.setFont(oldFont);
    g.setColor(oldColor);
  }
}
