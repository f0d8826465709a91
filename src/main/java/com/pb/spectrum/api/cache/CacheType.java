package com.pb.spectrum.api.cache;

/** Entity cache types. */
public enum CacheType {
	Persistent
}
