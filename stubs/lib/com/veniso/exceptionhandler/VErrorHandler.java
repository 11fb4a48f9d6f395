package com.veniso.exceptionhandler;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Stand-in for the maker's crash handler library, which can't be had: register(Context) keeps
 * the stack trace of a crash in the app's files folder (crash.log) and in the log, then hands the
 * crash on to the handler that was there before.
 */
public final class VErrorHandler implements Thread.UncaughtExceptionHandler {

	private final File log;
	private final Thread.UncaughtExceptionHandler previous;

	private VErrorHandler(File log, Thread.UncaughtExceptionHandler previous) {
		this.log = log;
		this.previous = previous;
	}

	public static void register(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (!(current instanceof VErrorHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(new VErrorHandler(
					new File(context.getFilesDir(), "crash.log"), current));
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable error) {
		Log.e("VErrorHandler", "crash in " + thread.getName(), error);
		try (PrintWriter out = new PrintWriter(new FileWriter(log, true))) {
			error.printStackTrace(out);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (previous != null) {
			previous.uncaughtException(thread, error);
		}
	}
}
