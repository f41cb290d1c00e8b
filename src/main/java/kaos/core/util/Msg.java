package kaos.core.util;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Base of the messages KAoS entities exchange. A message carries named symbols.
 */
public class Msg implements Serializable {

    public Msg() {
        // A Hashtable, so a null name or value in addSymbol throws NullPointerException.
        _symbols = new Hashtable();
    }

    /**
     * Sets the symbol <code>name</code> to <code>value</code>, replacing an earlier value.
     */
    public void addSymbol(String name, Object value) {
        _symbols.put(name, value);
    }

    /**
     * @exception SymbolNotFoundException if the message has no symbol of that name
     */
    public Object getSymbol(String name) throws SymbolNotFoundException {
        Object value = _symbols.get(name);
        // A stored value is never null, so a null lookup means the symbol is absent.
        if (value == null)
            throw new SymbolNotFoundException(name);
        return value;
    }

    public String toString() {
        return getClass().getName() + _symbols;
    }

    protected Hashtable _symbols;
}
