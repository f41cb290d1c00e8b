package kaos.kpat.models;

/**
 * A namespace row of the ontology view. It is displayed by its name, so a namespace rebuilt from
 * its displayed text shows the same text.
 */
public class ModelNamespace {
  private String _name;

  public ModelNamespace(String name) {
    _name = name;
  }

  /**
   * The text is the bare name, with nothing added.
   */
  public String toString() {
    return _name;
  }
}
