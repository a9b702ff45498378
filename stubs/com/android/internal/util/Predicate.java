/*
 * Stand-in for a hidden framework interface that Fresco 0.10.0 uses and Android SDK 35 no longer
 * has.
 */
package com.android.internal.util;

public interface Predicate<T> {

    boolean apply(T t);
}
