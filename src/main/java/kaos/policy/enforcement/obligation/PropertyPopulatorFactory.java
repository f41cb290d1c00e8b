/*
 * Keeps one static, process-wide table of property populators keyed by mapping string;
 * setPopulator adds or replaces an entry, and getInstance returns it or null.
 */
package kaos.policy.enforcement.obligation;

import java.util.Hashtable;

public final class PropertyPopulatorFactory
{
  private static final Hashtable PROPERTY_POPULATORS = new Hashtable();

  private PropertyPopulatorFactory()
  {
    //Prevents instantiation
  }

  //populators are kept keyed by their mapping
   public static void setPopulator(String mapping, PropertySpecializedPopulator populator)
  {
      PROPERTY_POPULATORS.put(mapping, populator);
  }

  public static PropertySpecializedPopulator getInstance(String mapping)
  {
     return (PropertySpecializedPopulator)PROPERTY_POPULATORS.get(mapping);
  }

}
