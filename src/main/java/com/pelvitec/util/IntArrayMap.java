package com.pelvitec.util;

import java.util.TreeMap;

/** A map from int keys to values of mixed types, with typed getters. */
public class IntArrayMap {

    private final TreeMap<Integer, Object> values = new TreeMap<Integer, Object>();

    public void put(int key, Object value) {
        values.put(key, value);
    }

    public Object get(int key) {
        return values.get(key);
    }

    public String getString(int key) {
        return getString(key, null);
    }

    public String getString(int key, String defaultValue) {
        Object value = values.get(key);
        return value == null ? defaultValue : value.toString();
    }

    public boolean getBoolean(int key, boolean defaultValue) {
        Object value = values.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public int getInt(int key, int defaultValue) {
        Object value = values.get(key);
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    public long getLong(int key, long defaultValue) {
        Object value = values.get(key);
        return value instanceof Number ? ((Number) value).longValue() : defaultValue;
    }
}
