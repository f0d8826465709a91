package com.pb.spectrum.platform.server.common.api;

/** Finds a value by its key. */
public interface Lookup<K, V> {
	V find(K key);
}
