/*
 * Holds a static reference to the running activity, set by setActivity from onCreate, plus shared
 * static fields.
 */
package jp.gr.java_conf.gigavitts.BtlPachi;

import android.app.Activity;

class AppState {
	private static Activity activityRef;

	static String pendingMessage;
	static int sceneId;
	static int frameCount;
	static boolean pauseRequested;

	public static void setActivity(Activity activity) {
		activityRef = activity;
	}

	AppState() {
	}
}
