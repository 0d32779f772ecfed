/*
 * Negative-button listener for the exit dialog; its empty body means a click only gets the
 * dialog's default close.
 */
package com.melsalia.pig;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	final PigActivity activity;

	CancelClickListener(PigActivity activity) {this.activity = activity; }

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
	}
}
