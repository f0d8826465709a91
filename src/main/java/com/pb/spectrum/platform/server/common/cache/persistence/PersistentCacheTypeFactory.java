/*
 * Builds caches of the Persistent type. afterPropertiesSet registers this factory under
 * CacheType.Persistent. For each request, createCache resolves the schema's EntityManager,
 * registers the entity class with it, gets the key field, and wraps the named Hazelcast map in a
 * PersistentHazelcastEntityCache that writes through to that manager. setEntityManagerLookup must
 * run before createCache.
 */
package com.pb.spectrum.platform.server.common.cache.persistence;

import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.map.IMap;
import com.pb.spectrum.api.cache.CacheType;
import com.pb.spectrum.api.cache.EntityCache;
import com.pb.spectrum.api.cache.EntityCacheConfiguration;
import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.platform.server.common.api.Lookup;
import com.pb.spectrum.platform.server.common.cache.hazelcast.AbstractCacheTypeFactory;
import com.pb.spectrum.platform.server.common.cache.hazelcast.CacheEntry;
import com.pb.spectrum.platform.server.common.cache.hazelcast.CacheEntryKey;

import java.io.Serializable;
import java.lang.reflect.Field;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PersistentCacheTypeFactory extends AbstractCacheTypeFactory {
	private static final Logger logger = LoggerFactory.getLogger(PersistentCacheTypeFactory.class);
	private Lookup<String, EntityManager> entityManagerLookup;
	
	
	/**
	 * @param entityManagerLookup the entityManagerLookup to set
	 */
	public void setEntityManagerLookup(Lookup<String, EntityManager> entityManagerLookup) {
		this.entityManagerLookup = entityManagerLookup;
	}


	@SuppressWarnings("unchecked")
	@Override
	public <K extends Serializable, V extends Serializable> EntityCache<K, V> createCache(
			String schema, String name, String cacheName, Class<V> entityClass, 
			EntityCacheConfiguration configuration, HazelcastInstance hazelcastInstance) {
		
		// The schema picks which EntityManager backs the cache, so caches in different schemas
		// persist through different managers.
		EntityManager entityManager = entityManagerLookup.find(schema);
		// Registering before the cache is built lets later persist, find and remove calls on this
		// manager accept entityClass.
		entityManager.registerEntity(entityClass);
		Field keyField = getKeyField(entityClass);
		
		// Hazelcast's getMap returns the existing distributed map for cacheName, or creates it, so
		// caches with the same cacheName share entries.
		IMap<CacheEntryKey, CacheEntry> hazelcastCache = hazelcastInstance.getMap(cacheName);
		return new PersistentHazelcastEntityCache<K, V>(
				schema, name, hazelcastCache, keyField, entityClass,  entityManager);
	}
	

	public void afterPropertiesSet() {
		// Without this registration no Persistent cache can be created through this factory.
		registerCacheTypeFactory(CacheType.Persistent, this);
	}


}
