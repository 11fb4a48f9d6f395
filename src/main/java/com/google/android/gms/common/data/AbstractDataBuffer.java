/*
 * Wraps an ArrayList as an indexed, iterable buffer; subclasses only fix the item type. The list
 * passed in is stored as is, not copied, so later changes to it show through the buffer.
 */
package com.google.android.gms.common.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * A read-only buffer over a plain list of items; a null list is an empty buffer.
 */
public abstract class AbstractDataBuffer<T> implements Iterable<T> {

	protected ArrayList<T> dataHolder;

	protected AbstractDataBuffer(ArrayList<T> dataHolder) {
		this.dataHolder = dataHolder;
	}

	public T get(int position) {
		return dataHolder.get(position);
	}

	public int getCount() {
		// A null list counts as 0 items, matching the empty iteration in iterator.
		return dataHolder != null ? dataHolder.size() : 0;
	}

	@Override
	public Iterator<T> iterator() {
		return dataHolder != null ? dataHolder.iterator() : Collections.<T> emptyList().iterator();
	}
}
