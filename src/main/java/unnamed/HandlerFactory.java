/*
 * Declares a factory that builds a Gson TypeAdapter for the type named by a TypeToken, given the
 * Gson instance doing the lookup.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
public interface HandlerFactory {

	<T> TypeAdapter<T> create(Gson configRegistry, TypeToken<T> key);
}
