/*
 * Background thread that downloads the update package from the activity's update info URL, showing
 * byte progress in the given dialog. It waits three seconds, opens the installer for the file,
 * then dismisses the dialog; any exception dismisses the dialog and sends message 2 to the
 * activity's updateHandler.
 */
package com.melsalia.pig;

import android.app.ProgressDialog;
import android.os.Message;

import java.io.File;

final class ApkDownloadThread extends Thread {
	final PigActivity activity;
	final ProgressDialog dialog;

	ApkDownloadThread(PigActivity activity, ProgressDialog dialog) {
		super();
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void run () {
		try {
			File apk = activity.downloadFile(activity.updateInfo.getUrl(), dialog);
			sleep(3000);
			activity.installApk(apk);
			dialog.dismiss();
		} catch (Exception e) {
			dialog.dismiss();
			Message msg = new Message();
			msg.what=2;
			activity.updateHandler.sendMessage(msg);
			e.printStackTrace();
		}
	}
}
