/* Stand-in for the native Vitamio player (not available here): library initialisation. The real one unpacks its native decoder libraries; the stand-in player has no decoder, so there is nothing to unpack and initialize only records that it was called. */
package io.vov.vitamio;

import android.content.Context;

public final class Vitamio {
	private static volatile boolean sInitialized;

	private Vitamio() {
	}

	/** Whether {@link #initialize(Context)} has been called in this process. */
	public static boolean isInitialized(Context context) {
		return sInitialized;
	}

	/** Marks the library initialised; returns true (there is nothing that could fail). */
	public static boolean initialize(Context context) {
		sInitialized = true;
		return true;
	}
}
