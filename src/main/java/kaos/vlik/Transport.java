/*
 * KAOS names the transport, "tcp", that each service sets before fetching its manager.
 */
package kaos.vlik;

public interface Transport {
    public static String KAOS = "tcp";
}
