package com.pb.spectrum.api.persistence;

import java.util.Collection;

/** Store of entities by class and key. */
public interface EntityManager {
	void registerEntity(Class<?> entityClass);
	void persist(Object entity);
	Object find(Class<?> entityClass, Object key);
	void remove(Class<?> entityClass, Object key);
	Collection<?> listKeys(Class<?> entityClass);
}
