package kaos.core.service.boot;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Keeps the '#' characters of boot file values. The boot file reader takes
 * every '#' for the start of a comment; this reader passes a '#' that follows
 * a non-white character on the same line (as in <code>urn:KAoS#Agent</code>)
 * as the escaped pair <code>\#</code>. A '#' at the start of a line or after
 * white space still starts a comment.
 *
 * @see kaos.core.service.boot.BootFileReader
 */
public class HashCharConvertorReader extends FilterReader {

    /** The character read before, -1 at the start of the input. */
    private int _previous = -1;

    /** A character still to be returned, -1 when none. */
    private int _pending = -1;

    public HashCharConvertorReader(Reader in) {
	super(in);
    }

    public int read() throws IOException {
	if (_pending != -1) {
	    int c = _pending;
	    _pending = -1;
	    return c;
	}
	// _previous starts at -1, so a '#' as the very first character, or one after white space or a
	// newline, is not escaped.
	int c = in.read();
	// a '#' already escaped in the file is left as it is
	if (c == '#' && _previous != -1 && _previous != '\\'
	    && !Character.isWhitespace((char) _previous)) {
	    // The '#' itself becomes _previous, so "a##" is passed as "a\#\#". The pending '#' is
	    // returned on the next read.
	    _previous = c;
	    _pending = c;
	    return '\\';
	}
	_previous = c;
	return c;
    }

    public int read(char[] cbuf, int off, int len) throws IOException {
	int n = 0;
	while (n < len) {
	    int c = read();
	    if (c == -1)
		break;
	    cbuf[off + n++] = (char) c;
	}
	// Returns -1 only at end of input with nothing read, as Reader requires. A request with len 0
	// returns 0.
	return (n == 0 && len > 0) ? -1 : n;
    }
}
