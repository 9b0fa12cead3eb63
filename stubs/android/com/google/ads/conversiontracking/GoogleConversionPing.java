/*
 * Stand-in for Google's ad conversion tracking, which can't be had here: the ping goes nowhere.
 * Only the member the app calls.
 */
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.Map;

public class GoogleConversionPing {

	public static void recordRemarketingPing(Context context, String conversionId, String label,
			String screenName, Map<String, String> customParameters) {
	}
}
