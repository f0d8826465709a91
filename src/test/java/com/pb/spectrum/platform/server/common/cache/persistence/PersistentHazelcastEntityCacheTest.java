/*
 * Each test builds caches under its own schema over a store made fresh per test instance, while
 * all caches share one Hazelcast map, as clearsCacheAndStore shows.
 */
package com.pb.spectrum.platform.server.common.cache.persistence;

import static java.util.concurrent.CompletableFuture.runAsync;
import static org.junit.jupiter.api.Assertions.*;

import com.pb.spectrum.api.cache.EntityCache;
import com.pb.spectrum.api.persistence.InMemoryEntityManager;
import com.pb.spectrum.platform.server.common.cache.persistence.Example.Item;

import java.util.*;

import org.junit.jupiter.api.Test;

/** Tests each job of the persistent cache. */
class PersistentHazelcastEntityCacheTest {
	InMemoryEntityManager store = new InMemoryEntityManager();
	Item one = new Item("1", "one");
	Item two = new Item("2", "two");

	EntityCache<String, Item> cache(String schema) {
		return Example.createCache(store, schema, Item.class);
	}

	@Test
	void registersFactoryAndCreatesCache() {
		cache("create");
		assertEquals(List.of(), store.listKeys(Item.class));
		// String declares no @Id field, so createCache is expected to reject it.
		assertThrows(IllegalArgumentException.class, () -> Example.createCache(store, "create", String.class));
	}

	@Test
	void writesAndReadsThrough() {
		EntityCache<String, Item> cache = cache("writes");
		cache.put(one);
		// Locks a key not yet present; putAndUnlock below releases it, and both writes reach the
		// store as keys 1 and 2.
		cache.lockAndGet("2");
		cache.putAndUnlock(two);
		assertEquals(List.of("1", "2"), store.listKeys(Item.class));
		assertEquals(two, cache.remove("2"));
		assertNull(cache.get("2"));
		store.persist(two);
		assertEquals(two, cache.get("2"));
		store.remove(Item.class, "2");
		// The entry stays cached after it leaves the store, so get answers from the map.
		assertEquals(two, cache.get("2"));
	}

	@Test
	void locksEntries() {
		EntityCache<String, Item> cache = cache("locks");
		cache.lockAndGet("1");
		// runAsync runs on another thread, so the lock held here makes tryLockAndGet time out
		// after 9 ms and throw.
		runAsync(() -> assertThrows(IllegalStateException.class, () -> cache.tryLockAndGet("1", 9))).join();
		cache.putAndUnlock(one);
		runAsync(() -> {
			assertEquals(one, cache.tryLockAndGet("1", 9));
			cache.unlock("1");
		}).join();
		// The other thread unlocked, so this thread can take the lock again.
		assertEquals(one, cache.tryLockAndGet("1", 9));
	}

	@Test
	void clearsCacheAndStore() {
		EntityCache<String, Item> cache = cache("clear");
		EntityCache<String, Item> other = cache("other");
		other.put(one);
		cache.put(two);
		cache.removeAll();
		assertEquals(List.of(), store.listKeys(Item.class));
		// removeAll dropped only the clear schema's entries, so other keeps its item.
		assertNull(cache.get("2"));
		assertEquals(one, other.get("1"));
		cache.put(two);
		other.delete();
		// other.delete destroyed the map both caches share, so this cache's entry is gone too.
		assertNull(cache.get("2"));
	}
}
