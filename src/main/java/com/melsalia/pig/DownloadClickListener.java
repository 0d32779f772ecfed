/*
 * Update-download button listener: a click logs, opens a progress dialog and hands it to a new
 * ApkDownloadThread, which fills the bar and dismisses it when done or on failure.
 */
package com.melsalia.pig;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.melsalia.utils.TLog;

final class DownloadClickListener implements DialogInterface.OnClickListener {
	final PigActivity activity;
	DownloadClickListener(PigActivity activity) { this.activity = activity; }
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		TLog.v("iory", "\u6d93\u5b2d\u6d47apk,\u93c7\u5b58\u67ca");
		ProgressDialog apkDownloadProgress = new ProgressDialog(activity);
		// Horizontal style lets the setMax and setProgress byte counts from downloadFile show as a
		// filling bar.
		apkDownloadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		apkDownloadProgress.setMessage("\u59dd\uff45\u6e6a\u6d93\u5b2d\u6d47\u93c7\u5b58\u67ca");
		apkDownloadProgress.show();
		new ApkDownloadThread(activity, apkDownloadProgress).start();
	}
}
