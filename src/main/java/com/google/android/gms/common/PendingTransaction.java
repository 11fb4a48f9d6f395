/*
 * A read-only record of a pending request, carrying an ID, a request type, a value, a date string
 * and a timestamp. It can be parcelled and frozen.
 */
package com.google.android.gms.common;

import android.os.Parcelable;

import com.google.android.gms.common.data.Freezable;

public interface PendingTransaction extends Parcelable, Freezable<PendingTransaction> {

	public abstract String getPendingID();

	public abstract String getRequestType();

	public abstract String getPendingValue();

	public abstract String getDate();

	public abstract long getTimestamp();

}
