// Stands in for the platform interface com.android.internal.util.Predicate (gone since Android 10), which Fresco 1.x calls.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
