/*
 * Key-based entity cache contract: reads, writes and removals, plus per-key locks that lockAndGet
 * or tryLockAndGet take and putAndUnlock or unlock release.
 */
package com.pb.spectrum.api.cache;

import java.io.Serializable;

/** Cache of entities by key. */
public interface EntityCache<K extends Serializable, V extends Serializable> {
	void put(V value);
	void putAndUnlock(V value);
	void unlock(K key);
	V remove(K key);
	void removeAll();
	V get(K key);
	V lockAndGet(K key);
	V tryLockAndGet(K key, long time);
	void delete();
}
