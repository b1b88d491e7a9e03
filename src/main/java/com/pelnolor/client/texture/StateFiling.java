package com.pelnolor.client.texture;

import java.util.HashMap;
import java.util.Map;

/**
 * Values filed per key and state place (0 to 15, see {@link StateSets}).
 */
public final class StateFiling<K, V> {

    private static final StateFiling<?, ?> EMPTY = new StateFiling<>(new HashMap<>());

    private final Map<K, Object[]> filed;

    private StateFiling(Map<K, Object[]> filed) {
        this.filed = filed;
    }

    @SuppressWarnings("unchecked")
    public static <K, V> StateFiling<K, V> empty() {
        return (StateFiling<K, V>) EMPTY;
    }

    public static <K, V> Builder<K, V> builder() {
        return new Builder<>();
    }

    /** The value filed for a key at a place, or null. */
    @SuppressWarnings("unchecked")
    public V get(K key, int place) {
        Object[] places = filed.get(key);
        return places == null || place < 0 || place >= places.length ? null : (V) places[place];
    }

    /** How many key and place pairs hold a value. */
    public int states() {
        return count(filed);
    }

    private static int count(Map<?, Object[]> filed) {
        int count = 0;
        for (Object[] places : filed.values()) {
            for (Object value : places) {
                if (value != null) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Files values one key and place at a time.
     */
    public static final class Builder<K, V> {

        private final Map<K, Object[]> filed = new HashMap<>();

        public boolean has(K key, int place) {
            Object[] places = filed.get(key);
            return places != null && places[place] != null;
        }

        /** Files a value, replacing any filed before at that key and place. */
        public void file(K key, int place, V value) {
            filed.computeIfAbsent(key, unused -> new Object[StateSets.PLACES])[place] = value;
        }

        public int states() {
            return count(filed);
        }

        public StateFiling<K, V> build() {
            Map<K, Object[]> copy = new HashMap<>();
            filed.forEach((key, places) -> copy.put(key, places.clone()));
            return new StateFiling<>(copy);
        }
    }
}
