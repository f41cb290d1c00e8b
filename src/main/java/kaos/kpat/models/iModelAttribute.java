/*
 * A name and a selected flag, both readable and settable.
 */
package kaos.kpat.models;

public interface iModelAttribute {
  public String getName();
  public void setName(String newName);
  public boolean isSelected();
  public void setSelected(boolean isSelected);
}
