/*
 * Dialog button listener that stores an activity reference, but whose onClick performs no action.
 */
package com.melsalia.pig;

import android.content.DialogInterface;

final class ShowMessageOkListener implements DialogInterface.OnClickListener {
	final PigActivity activity;

	ShowMessageOkListener(PigActivity activity) {this.activity = activity; }

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
	}
}
