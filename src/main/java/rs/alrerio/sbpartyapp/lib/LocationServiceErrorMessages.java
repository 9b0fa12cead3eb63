/*
 * Turns a numeric connection error code into a user-readable message from the app's string
 * resources. It is a static-only helper: callers pass any Context that can reach the resources,
 * plus the code, and get back the matching localized string, with a generic unknown-error message
 * as the fallback.
 */
package rs.alrerio.sbpartyapp.lib;

import android.content.Context;
import android.content.res.Resources;

import rs.alrerio.sbpartyapp.R;

public class LocationServiceErrorMessages {
    /**
     * The private constructor keeps the class from being instantiated, so getErrorString is only
     * reached statically.
     */
    private LocationServiceErrorMessages() {}

    // errorCode values follow the Google Play Services ConnectionResult codes
    public static String getErrorString(Context context, int errorCode) {
        Resources mResources = context.getResources();
        // Codes 1 through 11 each pick their own string. For example, 7 returns
        // connection_error_network, while 0, negatives and anything above 11 fall to the
        // unknown-error string.
        switch (errorCode) {
            case 1:
                return mResources.getString(R.string.connection_error_missing);
            case 2:
                return mResources.getString(R.string.connection_error_outdated);
            case 3:
                return mResources.getString(R.string.connection_error_disabled);
            case 4:
                return mResources.getString(R.string.connection_error_sign_in_required);
            case 5:
                return mResources.getString(R.string.connection_error_invalid_account);
            case 6:
                return mResources.getString(R.string.connection_error_needs_resolution);
            case 7:
                return mResources.getString(R.string.connection_error_network);
            case 8:
                return mResources.getString(R.string.connection_error_internal);
            case 9:
                return mResources.getString(R.string.connection_error_invalid);
            case 10:
                return mResources.getString(R.string.connection_error_misconfigured);
            case 11:
                return mResources.getString(R.string.connection_error_license_check_failed);
            default:
                return mResources.getString(R.string.connection_error_unknown);
        }
    }
}
