/*
 * Null-to-default lookups in both directions of a Guava BiMap. NightSetbackScheduleCallback, for
 * example, uses findKey to turn a Recurrence string into a day number.
 */
package com.galterel.heating.data.helper;

import com.google.common.collect.BiMap;

/**
 * Lookups in the domain-to-JSON tables, inherited by the tables of each API version (for example
 * data.heating.cloud_1_1.json.Mappings).
 */
public abstract class Mappings {

    /**
     * The value for the key, or def when the table has none.
     */
    public static <K, V> V findValue(BiMap<K, V> map, K key, V def) {
        V value = map.get(key);
        return value != null ? value : def;
    }

    /**
     * The value for the key, or null when the table has none.
     */
    public static <K, V> V findValue(BiMap<K, V> map, K key) {
        return map.get(key);
    }

    /**
     * The key of the value, or def when no key has it.
     */
    public static <K, V> K findKey(BiMap<K, V> map, V value, K def) {
        // A BiMap allows each value only one key, so the key found here is unambiguous.
        K key = map.inverse().get(value);
        return key != null ? key : def;
    }
}
