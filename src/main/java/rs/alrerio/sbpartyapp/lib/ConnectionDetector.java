package rs.alrerio.sbpartyapp.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection, and warns the user when it has none.
 */
public class ConnectionDetector {

	private Context context;

	public ConnectionDetector(Context context) {
		this.context = context;
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public void prikaziUpozorenje(Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle("No connection")
				.setMessage("There is no internet connection. Please check your network and try again.")
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
