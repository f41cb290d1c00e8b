/*
 * Checked exception that carries only a message string.
 */
package kaos.kpat.tunnel;

public class TunnelException extends Exception
{
	public TunnelException(String msg) {
		super(msg);
	}
}
