/*
 * Dialog button listener with an empty body, so a click only gets the dialog's default dismissal.
 */
package com.melsalia.pig;

import android.content.DialogInterface;

final class PlaceholderClickListener implements DialogInterface.OnClickListener {
	final PigActivity activity;

	PlaceholderClickListener(PigActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
