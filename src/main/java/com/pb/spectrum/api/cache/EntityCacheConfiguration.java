package com.pb.spectrum.api.cache;

/** Settings of an entity cache. */
public class EntityCacheConfiguration {
}
