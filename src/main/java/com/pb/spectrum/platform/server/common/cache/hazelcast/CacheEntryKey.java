package com.pb.spectrum.platform.server.common.cache.hazelcast;

import java.io.Serializable;

/** Schema, cache name and entity key of a cache entry. */
public record CacheEntryKey(String schema, String name, Serializable key) implements Serializable {
}
