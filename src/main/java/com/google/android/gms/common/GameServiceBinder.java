/*
 * An abstract Binder whose subclasses return a Service through getService.
 */
package com.google.android.gms.common;

import android.app.Service;
import android.os.Binder;

public abstract class GameServiceBinder extends Binder {
	public abstract Service getService();
}
