/*
 * Contract for values that can produce an unchanging copy and report whether their data is valid.
 */
package com.google.android.gms.common.data;

/**
 * A value that can hand out a copy of itself that no longer changes.
 */
public interface Freezable<T> {

	T freeze();

	boolean isDataValid();
}
