/*
 * Stores entities in a Hazelcast IMap that several caches can share, wrapping each key in a
 * CacheEntryKey with this cache's schema and name so their entries stay apart. Writes take the key
 * from the entity's key field; reads unwrap the CacheEntry, giving null when absent. Locks are
 * Hazelcast per-key locks on the wrapped key, owned by the locking thread, so lockAndGet or
 * tryLockAndGet must be paired with putAndUnlock or unlock on that thread.
 */
package com.pb.spectrum.platform.server.common.cache.hazelcast;

import com.hazelcast.map.IMap;
import com.pb.spectrum.api.cache.EntityCache;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/** Entity cache in a Hazelcast map. */
public class HazelcastEntityCache<K extends Serializable, V extends Serializable> implements EntityCache<K, V> {
	private final String schema;
	private final String name;
	private final IMap<CacheEntryKey, CacheEntry> map;
	private final Field keyField;
	protected final Class<V> entityClass;

	public HazelcastEntityCache(String schema, String name, IMap<CacheEntryKey, CacheEntry> map,
			Field keyField, Class<V> entityClass) {
		this.schema = schema;
		this.name = name;
		this.map = map;
		this.keyField = keyField;
		this.entityClass = entityClass;
	}

	public void put(V value) {
		set(value);
	}

	public void putAndUnlock(V value) {
		map.unlock(set(value));
	}

	public void unlock(K key) {
		map.unlock(entryKey(key));
	}

	public V remove(K key) {
		return value(map.remove(entryKey(key)));
	}

	public void removeAll() {
		// Copies the fields into locals so the predicate, which Hazelcast serializes, captures two
		// strings rather than this cache.
		String schema = this.schema;
		String name = this.name;
		map.removeAll(entry -> entry.getKey().schema().equals(schema) && entry.getKey().name().equals(name));
	}

	public V get(K key) {
		return value(map.get(entryKey(key)));
	}

	public V lockAndGet(K key) {
		map.lock(entryKey(key));
		return value(map.get(entryKey(key)));
	}

	public V tryLockAndGet(K key, long time) {
		try {
			if ( map.tryLock(entryKey(key), time, TimeUnit.MILLISECONDS) ) {
				return value(map.get(entryKey(key)));
			}
		} catch ( InterruptedException e ) {
			Thread.currentThread().interrupt();
		}
		// Reached both on timeout and after an interrupt, whose flag is restored first.
		throw new IllegalStateException("Entry " + key + " is locked");
	}

	public void delete() {
		// Destroys the whole map, entries of other caches sharing it included.
		map.destroy();
	}

	private CacheEntryKey entryKey(Serializable key) {
		return new CacheEntryKey(schema, name, key);
	}

	private CacheEntryKey set(V value) {
		try {
			CacheEntryKey key = entryKey((Serializable) keyField.get(value));
			map.set(key, new CacheEntry(value));
			return key;
		} catch ( IllegalAccessException e ) {
			throw new IllegalStateException(e);
		}
	}

	private V value(CacheEntry entry) {
		return entry == null ? null : (V) entry.value();
	}
}
