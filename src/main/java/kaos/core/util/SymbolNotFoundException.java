package kaos.core.util;

/**
 * Thrown when a Msg holds no symbol of the requested name.
 */
public class SymbolNotFoundException extends Exception {

    /**
     * The symbol name becomes the exception message.
     */
    public SymbolNotFoundException(String symbolName) {
        super(symbolName);
    }
}
