package com.dalbelio.Utils;

/**
 * Shared helpers of the plug-ins.
 */
public class Utils {

	/**
	 * The screen that a splash is laid out for, in pixels, as the host reads it from its display.
	 */
	public static class ScreenInfo {
		public int mScreenWidth;
		public int mScreenHeight;
		/**
		 * Set by the host; ExampleActivity makes it true only when width exceeds height.
		 */
		public boolean mLandscape;
	}
}
