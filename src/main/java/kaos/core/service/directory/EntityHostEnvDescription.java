package kaos.core.service.directory;

/**
 * EntityHostEnvDescription describes an entity hosting environment (an
 * execution environment that hosts agents) to be registered with the
 * directory.
 */
public interface EntityHostEnvDescription extends KAoSEntityDescription {

}
