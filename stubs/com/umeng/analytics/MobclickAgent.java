// Stand-in for the Umeng analytics SDK, which Maven Central does not serve: events are only logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	public static void onEvent(Context context, String eventId) {
		Log.v("MobclickAgent", "event " + eventId);
	}

	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}
}
