/*
 * Wires a PersistentCacheTypeFactory to one EntityManager and builds a persistent cache named
 * items on the local Hazelcast instance; main caches an Item per id=name argument and prints the
 * store's keys, showing that puts reach the store.
 */
package com.pb.spectrum.platform.server.common.cache.persistence;

import com.hazelcast.core.Hazelcast;
import com.pb.spectrum.api.cache.*;
import com.pb.spectrum.api.persistence.*;

import jakarta.persistence.Id;

import java.io.Serializable;
import java.util.Map;

/** Caches an item per id=name argument and prints the keys in the store. */
public class Example {
	public record Item(@Id String id, String name) implements Serializable {
	}

	static <V extends Serializable> EntityCache<String, V> createCache(EntityManager store, String schema,
			Class<V> entityClass) {
		PersistentCacheTypeFactory factory = new PersistentCacheTypeFactory();
		factory.setEntityManagerLookup(Map.of(schema, store)::get);
		factory.afterPropertiesSet();
		return PersistentCacheTypeFactory.getCacheTypeFactory(CacheType.Persistent).createCache(schema, "items",
				"items", entityClass, new EntityCacheConfiguration(), Hazelcast.getOrCreateHazelcastInstance());
	}

	public static void main(String[] args) {
		EntityManager store = new InMemoryEntityManager();
		EntityCache<String, Item> cache = createCache(store, "demo", Item.class);
		for ( String arg : args ) {
			// An argument without = makes split return one element, so index 1 throws
			// ArrayIndexOutOfBoundsException; for a=b=c only a and b are used.
			cache.put(new Item(arg.split("=")[0], arg.split("=")[1]));
		}
		System.out.println(store.listKeys(Item.class));
		Hazelcast.shutdownAll();
	}
}
