/*
 * Stand-in for the GCM client library's base push service; the push service can't be had here.
 * It hands a registration intent to onRegistered and a message intent to onMessage. Only what the
 * app's own GCMIntentService uses.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		if (REGISTRATION.equals(intent.getAction())) {
			onRegistered(this, intent.getStringExtra("registration_id"));
		} else if (RECEIVE.equals(intent.getAction())) {
			onMessage(this, intent);
		}
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);
}
