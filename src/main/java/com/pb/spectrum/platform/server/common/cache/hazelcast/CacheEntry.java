package com.pb.spectrum.platform.server.common.cache.hazelcast;

import java.io.Serializable;

/** Cached entity. */
public record CacheEntry(Serializable value) implements Serializable {
}
