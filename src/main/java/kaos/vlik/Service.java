package kaos.vlik;

/*
 * This is just a simple marker for the things which do the work, like,
 * the translator or command actiavotr.
 */
public interface Service {}
