/*
 * Stand-in for the reference implementation of the Java Agent Services API (ri): written from its callers in this project;
 * only the members they use.
 */
package ri.util;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Reads a key-value tree (a boot file) into a HierarchialMap. The format:
 * <pre>
 * # a comment runs from '#' to the end of the line
 * name {
 *     key = value
 *     nested { key = value }
 * }
 * </pre>
 * Names and values are words ended by white space or by one of the characters '{', '}', '='
 * and '#'; a backslash takes the next character into the word as it is.
 */
public class KVTReader extends FilterReader {

    /** The three symbols, told apart from words (even escaped ones) by identity. */
    private static final String OPEN = new String("{");
    private static final String CLOSE = new String("}");
    private static final String EQUALS = new String("=");

    private static final int NONE = -2;

    private int _pushback = NONE;
    private int _line = 1;

    public KVTReader(Reader in) {
	super(in);
    }

    /**
     * Reads all entries up to the end of the input into map; a nested section becomes a map
     * made by map.createSubMap().
     *
     * @exception IOException if the input cannot be read or is not well formed
     */
    public void readMap(HierarchialMap map) throws IOException {
	readEntries(map, false);
    }

    private void readEntries(HierarchialMap map, boolean nested) throws IOException {
	while (true) {
	    String key = nextToken();
	    if (key == null) {
		if (nested)
		    throw error("'}' missing at end of input");
		return;
	    }
	    if (key == CLOSE) {
		if (!nested)
		    throw error("'}' without '{'");
		return;
	    }
	    if (key == OPEN || key == EQUALS)
		throw error("a name was expected, found '" + key + "'");

	    String sep = nextToken();
	    if (sep == EQUALS) {
		String value = nextToken();
		if (value == null || value == OPEN || value == CLOSE || value == EQUALS)
		    throw error("a value was expected after '" + key + " ='");
		map.put(key, value);
	    } else if (sep == OPEN) {
		HierarchialMap sub = map.createSubMap();
		readEntries(sub, true);
		map.put(key, sub);
	    } else {
		throw error("'=' or '{' was expected after '" + key + "'");
	    }
	}
    }

    /** @return the next word or symbol, or null at the end of the input */
    private String nextToken() throws IOException {
	int c = readChar();
	while (true) {
	    while (c != -1 && Character.isWhitespace((char) c))
		c = readChar();
	    if (c != '#')
		break;
	    while (c != -1 && c != '\n')
		c = readChar();
	}
	if (c == -1)
	    return null;
	if (c == '{')
	    return OPEN;
	if (c == '}')
	    return CLOSE;
	if (c == '=')
	    return EQUALS;

	StringBuffer buf = new StringBuffer();
	while (c != -1 && !Character.isWhitespace((char) c)
	       && c != '{' && c != '}' && c != '=' && c != '#') {
	    if (c == '\\') {
		c = readChar();
		if (c == -1)
		    break;
	    }
	    buf.append((char) c);
	    c = readChar();
	}
	if (c != -1)
	    _pushback = c;
	return buf.toString();
    }

    private int readChar() throws IOException {
	if (_pushback != NONE) {
	    int c = _pushback;
	    _pushback = NONE;
	    return c;
	}
	int c = in.read();
	if (c == '\n')
	    _line++;
	return c;
    }

    private IOException error(String msg) {
	return new IOException("boot file, line " + _line + ": " + msg);
    }
}
