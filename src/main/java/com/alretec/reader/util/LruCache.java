/*
 * Combines LinkedHashMap's access order with removeEldestEntry, so a put that goes over capacity
 * evicts the least recently used entry. Each overridden method takes the same ReentrantLock.
 * Inherited methods such as remove, entrySet or iteration are not overridden and run without it,
 * so copyEntries offers a list snapshot taken under the lock.
 */
package com.alretec.reader.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Access-ordered map that drops its eldest entry once it holds more than {@code maxSize} entries.
 * The common accessors are guarded by a lock.
 */
public class LruCache<K, V> extends LinkedHashMap<K, V> {
    private static final float LOAD_FACTOR = 0.75f;
    private static final long serialVersionUID = -8905411069396610969L;
    private final Lock lock = new ReentrantLock();
    private final int maxSize;

    /**
     * The argument is both the initial capacity and the maximum entry count; with 2, putting a
     * third key evicts whichever of the first two was accessed least recently.
     */
    public LruCache(int i) {
        super(i, LOAD_FACTOR, true);
        this.maxSize = i;
    }

    protected boolean removeEldestEntry(Map.Entry<K, V> entry) {
        // LinkedHashMap calls this after each insertion, while put still holds the lock; the
        // size() call here takes the lock again, which a ReentrantLock allows.
        return size() > this.maxSize;
    }

    public boolean containsKey(Object obj) {
        try {
            this.lock.lock();
            boolean containsKey = super.containsKey(obj);
            return containsKey;
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * In access-order mode a get moves the entry to the tail, so it changes the map's structure
     * and needs the lock just as put does.
     */
    public V get(Object obj) {
        try {
            this.lock.lock();
            V v = super.get(obj);
            return v;
        } finally {
            this.lock.unlock();
        }
    }

    public V put(K k, V v) {
        try {
            this.lock.lock();
            V put = super.put(k, v);
            return put;
        } finally {
            this.lock.unlock();
        }
    }

    public int size() {
        try {
            this.lock.lock();
            int size = super.size();
            return size;
        } finally {
            this.lock.unlock();
        }
    }

    public void clear() {
        try {
            this.lock.lock();
            super.clear();
        } finally {
            this.lock.unlock();
        }
    }

    public Collection<Map.Entry<K, V>> copyEntries() {
        try {
            this.lock.lock();
            Collection<Map.Entry<K, V>> arrayList = new ArrayList<>(super.entrySet());
            return arrayList;
        } finally {
            this.lock.unlock();
        }
    }
}
