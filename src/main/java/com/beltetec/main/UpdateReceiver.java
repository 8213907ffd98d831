/*
 * Forwards every received broadcast to the Update callback given at construction, whatever the
 * intent's action or extras.
 */
package com.beltetec.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UpdateReceiver extends BroadcastReceiver {
	private Update update;

	public UpdateReceiver(Update update) {
		this.update = update;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		update.update();
	}

	public interface Update {
		public void update();
	}
}
