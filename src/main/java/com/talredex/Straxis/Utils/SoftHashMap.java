/*
 * Maps keys to SoftValue references that are registered on one ReferenceQueue. When the collector
 * clears a value, its reference is put on the queue. purge, run by put, size, clear and entrySet,
 * drains the queue and drops those entries. get also removes an entry whose value it finds already
 * cleared. entrySet returns a snapshot of the values still alive, and removing through its
 * iterator removes from the backing map too.
 */
package com.talredex.Straxis.Utils;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A map whose values are held by soft references, so the garbage collector may drop them (the
 * bitmaps of the image caches) when memory runs low. A dropped value reads as absent.
 */
public class SoftHashMap<K, V> extends AbstractMap<K, V> {

	private final Map<K, SoftValue<K, V>> map = new HashMap<K, SoftValue<K, V>>();
	private final ReferenceQueue<V> queue = new ReferenceQueue<V>();

	private static class SoftValue<K, V> extends SoftReference<V> {
		/**
		 * The key travels with the reference so that purge can find the map entry after the value
		 * is gone.
		 */
		private final K key;

		SoftValue(K key, V value, ReferenceQueue<V> queue) {
			super(value, queue);
			this.key = key;
		}
	}

	@Override
	public V get(Object key) {
		SoftValue<K, V> ref = map.get(key);
		if (ref == null) {
			return null;
		}
		V value = ref.get();
		if (value == null) {
			// The key is removed at once, so the next get on it doesn't test a dead reference
			// again.
			map.remove(key);
		}
		return value;
	}

	@Override
	public V put(K key, V value) {
		purge();
		// put purges first, so that cleared entries don't build up in a map that is only ever
		// written to.
		SoftValue<K, V> old = map.put(key, new SoftValue<K, V>(key, value, queue));
		// The old value is returned only if it hasn't been collected, so null means either no
		// previous mapping or a value already dropped.
		return old == null ? null : old.get();
	}

	@Override
	public void clear() {
		map.clear();
		// Draining the queue after clear discards references cleared earlier; their keys are no
		// longer mapped.
		purge();
	}

	@Override
	public int size() {
		purge();
		return map.size();
	}

	@Override
	public Set<Map.Entry<K, V>> entrySet() {
		purge();
		// The snapshot holds strong references, so no value it lists can be collected while the
		// set is in use. Later changes to the map don't show in it.
		final Set<Map.Entry<K, V>> entries = new LinkedHashSet<Map.Entry<K, V>>();
		for (Map.Entry<K, SoftValue<K, V>> entry : map.entrySet()) {
			V value = entry.getValue().get();
			if (value != null) {
				entries.add(new AbstractMap.SimpleEntry<K, V>(entry.getKey(), value));
			}
		}
		return new AbstractSet<Map.Entry<K, V>>() {
			@Override
			public Iterator<Map.Entry<K, V>> iterator() {
				final Iterator<Map.Entry<K, V>> it = entries.iterator();
				return new Iterator<Map.Entry<K, V>>() {
					private Map.Entry<K, V> last;

					@Override
					public boolean hasNext() {
						return it.hasNext();
					}

					@Override
					public Map.Entry<K, V> next() {
						last = it.next();
						return last;
					}

					@Override
					public void remove() {
						// The entry is removed from the snapshot and then from the backing map by
						// the key that next() returned last.
						it.remove();
						map.remove(last.getKey());
					}
				};
			}

			@Override
			public int size() {
				return entries.size();
			}
		};
	}

	/**
	 * Removes the entries whose values the collector has dropped.
	 */
	@SuppressWarnings("unchecked")
	private void purge() {
		Reference<? extends V> ref;
		while ((ref = queue.poll()) != null) {
			SoftValue<K, V> value = (SoftValue<K, V>) ref;
			// The identity check matters when a key has been put again after its old value was
			// cleared: only the stale reference's entry goes, not the new one.
			if (map.get(value.key) == value) {
				map.remove(value.key);
			}
		}
	}
}
