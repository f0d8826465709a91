package com.pb.spectrum.api.persistence;

import com.pb.spectrum.platform.server.common.cache.hazelcast.AbstractCacheTypeFactory;

import java.util.*;

/** In-memory stand-in for the platform's store. */
public class InMemoryEntityManager implements EntityManager {
	private final Map<Class<?>, Map<Object, Object>> tables = new HashMap<>();

	public void registerEntity(Class<?> entityClass) {
		tables.putIfAbsent(entityClass, new HashMap<>());
	}

	public void persist(Object entity) {
		try {
			tables.get(entity.getClass()).put(AbstractCacheTypeFactory.getKeyField(entity.getClass()).get(entity), entity);
		} catch ( IllegalAccessException e ) {
			throw new IllegalStateException(e);
		}
	}

	public Object find(Class<?> entityClass, Object key) {
		return tables.get(entityClass).get(key);
	}

	public void remove(Class<?> entityClass, Object key) {
		tables.get(entityClass).remove(key);
	}

	public Collection<?> listKeys(Class<?> entityClass) {
		return List.copyOf(tables.get(entityClass).keySet());
	}
}
