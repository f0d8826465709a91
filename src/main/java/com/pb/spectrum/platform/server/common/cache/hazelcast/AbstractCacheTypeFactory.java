/*
 * Keeps one static registry of cache factories per CacheType, which subclasses fill through
 * registerCacheTypeFactory and callers read with getCacheTypeFactory before calling createCache.
 * getKeyField finds the entity field marked @Id by reflection, so caches and stores can read an
 * entity's key without knowing its class.
 */
package com.pb.spectrum.platform.server.common.cache.hazelcast;

import com.hazelcast.core.HazelcastInstance;
import com.pb.spectrum.api.cache.CacheType;
import com.pb.spectrum.api.cache.EntityCache;
import com.pb.spectrum.api.cache.EntityCacheConfiguration;

import jakarta.persistence.Id;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.EnumMap;

/** Base of cache type factories, and their registry. */
public abstract class AbstractCacheTypeFactory {
	private static final EnumMap<CacheType, AbstractCacheTypeFactory> factories = new EnumMap<>(CacheType.class);

	public abstract <K extends Serializable, V extends Serializable> EntityCache<K, V> createCache(
			String schema, String name, String cacheName, Class<V> entityClass,
			EntityCacheConfiguration configuration, HazelcastInstance hazelcastInstance);

	protected static void registerCacheTypeFactory(CacheType cacheType, AbstractCacheTypeFactory factory) {
		factories.put(cacheType, factory);
	}

	/**
	 * Gives null for a type whose factory has not registered yet; a second registration for a type
	 * replaces the first.
	 */
	public static AbstractCacheTypeFactory getCacheTypeFactory(CacheType cacheType) {
		return factories.get(cacheType);
	}

	public static Field getKeyField(Class<?> entityClass) {
		for ( Field field : entityClass.getDeclaredFields() ) {
			if ( field.isAnnotationPresent(Id.class) ) {
				field.setAccessible(true);
				return field;
			}
		}
		throw new IllegalArgumentException(entityClass.getName() + " has no @Id field");
	}
}
