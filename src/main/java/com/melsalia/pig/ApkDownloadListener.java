/*
 * Handles the positive button of the code-3 dialog by showing a horizontal progress dialog and
 * handing it to a NewAppDownloadThread, which runs off the UI thread.
 */
package com.melsalia.pig;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.melsalia.utils.TLog;

final class ApkDownloadListener implements DialogInterface.OnClickListener {
	final PigActivity activity;

	ApkDownloadListener(PigActivity p) {
		activity = p;
	}

	public final void onClick(DialogInterface dialog, int which) {
		TLog.v("upgrade", "\u6d93\u5b2d\u6d47apk,\u93c7\u5b58\u67ca");

		// This listener keeps no reference to the dialog once it is passed to the thread.
		ProgressDialog mpDialog = new ProgressDialog(activity);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mpDialog.setMessage("\u59dd\uff45\u6e6a\u6d93\u5b2d\u6d47\u6434\u65c2\u6564");
		mpDialog.show();
		// 调用线程类
		new NewAppDownloadThread(activity, mpDialog).start();
	}
}
