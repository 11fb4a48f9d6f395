package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcelable;

/**
 * Marks an entity that can be written to a Parcel.
 */
public interface SafeParcelable extends Parcelable {
}
