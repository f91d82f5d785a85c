/*
 * Indexes the nodes that LinkedCacheBase.insert creates in a HashMap keyed by the same keys, so
 * lookup is a single map get. put adds a map entry only for keys not already present.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class MapCache<K, V> extends LinkedCacheBase<K, V> {

	private HashMap<K, LinkedCacheBase.Node<K, V>> entries = new HashMap<>();

	public boolean contains(K k) {
		return this.entries.containsKey(k);
	}

	@Override
	protected LinkedCacheBase.Node<K, V> lookup(K k) {
		return this.entries.get(k);
	}

	// Keeps an existing value and returns it instead of replacing it
	@Override
	public V put(K k, V v) {
		LinkedCacheBase.Node<K, V> findEntry = lookup(k);
		if (findEntry != null) {
			return findEntry.value;
		}
		this.entries.put(k, insert(k, v));
		return null;
	}

	@Override
	public V remove(K k) {
		V removed = super.remove(k);
		// The map entry is removed after super.remove has returned, so lookup still finds the node
		// while the superclass call runs.
		this.entries.remove(k);
		return removed;
	}

	/**
	 * Returns the node's linked entry, or null when the key is absent.
	 */
	public Map.Entry<K, V> getEntry(K k) {
		if (contains(k)) {
			return this.entries.get(k).linked;
		}
		return null;
	}
}
