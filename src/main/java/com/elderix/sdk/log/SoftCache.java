/*
 * Caches values behind soft references, so the garbage collector may reclaim them under memory
 * pressure. get then returns null and removes the stale entry. Hashtable synchronizes each single
 * call.
 */
package com.elderix.sdk.log;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class SoftCache<K, V> {
    Hashtable<K, SoftReference<V>> cache = new Hashtable<K, SoftReference<V>>();

    public V put(K key, V value) {
        // Returns the replaced value, or null if there was none or it had already been reclaimed.
        SoftReference<V> result = cache.put(key, new SoftReference<V>(value));
        if (result == null) {
            return null;
        } else {
            return result.get();
        }
    }

    public V get(K key) {
        SoftReference<V> result = cache.get(key);
        if (result == null) {
            return null;
        } else {
            V v = result.get();

            if (v == null) {
                cache.remove(key);
            }

            return v;
        }
    }
}
