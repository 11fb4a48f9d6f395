/*
 * Holds one pending transaction in five private fields. The constructor sets them and the
 * PendingTransaction getters read them back, and the class has no setters.
 */
package com.google.android.gms.common;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

public class PendingTransactionEntity implements SafeParcelable,  PendingTransaction {

	/**
	 * These empty-string defaults are always overwritten by the constructor arguments, which may
	 * be null.
	 */
	private String pendingID = "";
	private String requestType = "";
	private String pendingValue = "";
	private String date = "";
	private long timestamp = 0;

	public PendingTransactionEntity(String pendingID, String requestType,
			String pendingValue, String date, long timestamp) {
		this.pendingID = pendingID;
		this.requestType = requestType;
		this.pendingValue = pendingValue;
		this.date = date;
		this.timestamp = timestamp;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	@Override
	public PendingTransaction freeze() {
		 // No field changes after construction, so the object itself serves as its frozen copy.
		 return this;
	}

	@Override
	public boolean isDataValid() {
		  // Reports valid unconditionally, because there is no backing data that could be
		  // released.
		  return true;
	}

	@Override
	public String getPendingID() {
		return pendingID;
	}

	@Override
	public String getRequestType() {
		return requestType;
	}

	@Override
	public String getPendingValue() {
		return pendingValue;
	}

	@Override
	public String getDate() {
		return date;
	}

	@Override
	public long getTimestamp() {
		return timestamp;
	}

}
