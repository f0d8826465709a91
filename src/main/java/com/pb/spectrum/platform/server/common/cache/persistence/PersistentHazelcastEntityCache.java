/*
 * Keeps a Hazelcast cache of entities in step with a persistent store. put, putAndUnlock and
 * remove change the cache first and then the EntityManager. get, lockAndGet and tryLockAndGet fall
 * back to the store through load when the cache has no value, and load caches any value it finds.
 * Each public operation is marked @Transactional.
 */
package com.pb.spectrum.platform.server.common.cache.persistence;

import com.hazelcast.map.IMap;
import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.platform.server.common.cache.hazelcast.CacheEntry;
import com.pb.spectrum.platform.server.common.cache.hazelcast.CacheEntryKey;
import com.pb.spectrum.platform.server.common.cache.hazelcast.HazelcastEntityCache;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Collection;

import org.springframework.transaction.annotation.Transactional;

public class PersistentHazelcastEntityCache<K extends Serializable, V extends Serializable> extends HazelcastEntityCache<K, V> {

	private final EntityManager entityManager;

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public PersistentHazelcastEntityCache(String schema, String name, IMap<CacheEntryKey, CacheEntry> map,
			Field keyField, Class<? extends V> entityClass, EntityManager entityManager) {

		// The raw cast lets the wildcard-typed entity class pass to the superclass constructor.
		super(schema, name, map, keyField, (Class) entityClass);
		this.entityManager = entityManager;
	}
	/**
	 * Update cache. Update persistent map.
	 */
	@Override
	@Transactional
	public void put(V value) {
		super.put(value);
		entityManager.persist(value);
	}
	/**
	 * Updates the cache entry and releases its lock, then persists the value.
	 */
	@Override
	@Transactional
	public void putAndUnlock(V value) {
		super.putAndUnlock(value);
		entityManager.persist(value);
	}
	
	@Override
	@Transactional
	public void unlock(K key) {

		super.unlock(key);

	}

	@Override
	@Transactional
	public V remove(K key) {
		V value = super.remove(key);		
		// The store row is removed even when the cache held no value for the key.
		entityManager.remove(entityClass, key);
		return value;
	}

	@Override
	@Transactional
	public void removeAll() {
		super.removeAll();
		// The store is cleared key by key: every key listed for entityClass is removed one at a
		// time.
		Collection<?> keys = entityManager.listKeys(entityClass);
		keys.forEach(key -> entityManager.remove(entityClass, key));
	}

	@SuppressWarnings("unchecked")
	@Override
	@Transactional
	public V get(K key) {

		V value = super.get(key);
		return load(key, value);
	}

	@SuppressWarnings("unchecked")
	@Override
	@Transactional
	public V lockAndGet(K key) {

		// On a miss, load caches the value through put rather than putAndUnlock, so the caller
		// still holds the lock and must release it.
		V value = super.lockAndGet(key);
		return load(key, value);

	}

	@SuppressWarnings("unchecked")
	@Override
	@Transactional
	public V tryLockAndGet(K key, long time) {

		V value = super.tryLockAndGet(key, time);
		return load(key, value);

	}

	@Override
	@Transactional
	public void delete() {

		super.delete();
		// removeAll also deletes every stored entity of entityClass, so deleting the cache empties
		// its persistent data too.
		removeAll();
	}
	
	/**
	 * On a cache miss, reads the value from the persistent store and caches it if found.
	 */
	private V load(K key, V value) {
		// A null value is treated as a cache miss.
		if ( value == null ) {
			value = (V) entityManager.find(entityClass, key);
			if ( value != null ) {
				// put also calls persist, so a value just read from the store is written back to
				// it.
				put(value);
			}
		}
		return value;
	}

}
