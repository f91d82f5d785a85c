package unnamed;

/**
 * Produces a handler typed by the key's T, given the registry and the key.
 */
public interface HandlerFactory {

	<T> TypedHandler<T> create(ConfigRegistry configRegistry, TypeKey<T> key);
}
