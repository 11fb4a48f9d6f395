/*
 * Base type of every request result: each one exposes the status the request ended with.
 */
package com.google.android.gms.common.api;

/**
 * The result of a request: at least its status.
 */
public interface Result {

	Status getStatus();
}
