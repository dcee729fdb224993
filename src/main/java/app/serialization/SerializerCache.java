/*
 * Wraps a ConcurrentHashMap created empty with each instance. The static accessor returns the map
 * itself, so callers read and write the live map.
 */
package app.serialization;

import java.util.concurrent.ConcurrentHashMap;

final class SerializerCache {
    private final ConcurrentHashMap cache = new ConcurrentHashMap();

    public SerializerCache() {}

    public static final ConcurrentHashMap getCache(SerializerCache serializerCache) {
        return serializerCache.cache;
    }
}
