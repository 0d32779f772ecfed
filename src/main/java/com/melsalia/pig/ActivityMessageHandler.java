/*
 * Shows UI feedback on the activity's thread for message codes posted from other threads. Codes 0
 * and 3 build two-button dialogs whose text comes from the activity's updateInfo and whose
 * positive buttons start a download through different listeners. Codes 1 and 2 show long toasts,
 * and any other code is ignored.
 */
package com.melsalia.pig;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**************************************************************************
 * 类说明： 用于参与到多线程消息队列信息传输
 ***************************************************************************/
final class ActivityMessageHandler extends Handler {
	/**
	 * Serves as the dialog and toast context and supplies updateInfo, so it must still be alive
	 * when a message is handled.
	 */
	final PigActivity activity;

	ActivityMessageHandler(PigActivity p) {
		activity = p;
	}

	public final void handleMessage(Message msg) {
		super.handleMessage(msg);

		switch (msg.what) {
		case 0:
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("\u9417\u581f\u6e70\u9357\u56e9\u9a87");
			// The message body is read from updateInfo when the message is handled, so updateInfo
			// must be filled before code 0 is posted.
			builder.setMessage(activity.updateInfo.getDescription());
			builder.setPositiveButton("\u7ead\ue1bc\u757e", new DownloadClickListener(activity));
			builder.setNegativeButton("\u9359\u6828\u79f7", new NoopClickListener(activity));
			builder.create().show();
			break;
		case 1:
			Toast.makeText(activity.getApplicationContext(),
					"\u941b\u63d2\u5f47\u93c8\u5d85\u5acf\u9363\u3126\u6d3f\u93c2\u9881\u4fca\u93ad\ue21a\u3051\u951f???",
					Toast.LENGTH_LONG).show();
			break;
		case 2:
			Toast.makeText(activity.getApplicationContext(),
					"\u6d93\u5b2d\u7d1a\u93c2\u626e\u5897\u93c8\ue100\u3051\u951f???",
					Toast.LENGTH_LONG).show();
			break;
		case 3:
			AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
			builder1.setTitle("\u6434\u65c2\u6564\u93ba\u3128\u5d18");
			// Code 3 reads newapp_description directly and pairs the positive button with
			// ApkDownloadListener, whereas code 0 uses DownloadClickListener.
			builder1.setMessage(activity.updateInfo.newapp_description);
			builder1.setPositiveButton("\u7ead\ue1bc\u757e", new ApkDownloadListener(activity));
			builder1.setNegativeButton("\u9359\u6828\u79f7",
					new PlaceholderClickListener(activity));
			builder1.create().show();

			break;
		}
	}
}
