/*
 * Stand-in for the GCM client library's broadcast receiver; the push service can't be had here.
 * Like the library's, it hands each push intent (registration or message) to the app's
 * GCMIntentService, found among the services of the app's manifest.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		try {
			ServiceInfo[] services = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
			for (ServiceInfo s : services) {
				if (s.name.endsWith(".GCMIntentService")) {
					context.startService(new Intent(intent).setClassName(context, s.name));
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
