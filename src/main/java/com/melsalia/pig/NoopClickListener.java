package com.melsalia.pig;

import android.content.DialogInterface;

final class NoopClickListener implements DialogInterface.OnClickListener {
	final PigActivity activity;
	NoopClickListener(PigActivity activity) { this.activity = activity; }
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
	}
}
