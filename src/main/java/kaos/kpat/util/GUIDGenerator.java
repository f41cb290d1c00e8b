package kaos.kpat.util;

/**
 * The GUIDGenerator interface defines a type of object which is capable of
 * providing a Globally Unique Identifier.
 * 
 */
public interface GUIDGenerator
{
  /**
   * Obtain a Globally Unique Identifier (GUID). The name may vary - it could
   * contain a path separator indicating that it belongs to a namespace.
   * 
   * @return A unique resource identifier.
   */
  public String getGUID();

}
