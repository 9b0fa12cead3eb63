/*
 * Stand-in for the GCM client library's registrar; the push service can't be had here. register
 * gives the device a new registration id at once, keeps it in the app's preferences and hands it
 * to the app's push service as a registration, through GCMBroadcastReceiver.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	private static final String PREFS = "com.google.android.gcm";
	private static final String REG_ID = "regId";
	private static final String ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString(REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		String regId = "stub-" + UUID.randomUUID();
		prefs(context).edit().putString(REG_ID, regId).commit();
		context.sendBroadcast(new Intent(GCMBaseIntentService.REGISTRATION)
				.setPackage(context.getPackageName()).putExtra("registration_id", regId));
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean(ON_SERVER, flag).commit();
	}

	public static void onDestroy(Context context) {
	}
}
