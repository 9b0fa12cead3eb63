package rs.alrerio.sbpartyapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import rs.alrerio.sbpartyapp.lib.ConnectionDetector;

/**
 * Tells the user there is no connection; Try again starts the app anew once there is one.
 */
public class NoConnAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.no_conn);
	}

	public void pokusajPonovo(View v) {
		if (new ConnectionDetector(getApplicationContext()).isNetworkAvailable()) {
			Intent i = new Intent(getApplicationContext(), SplashAct.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		} else {
			Toast.makeText(getApplicationContext(), R.string.noConnection, Toast.LENGTH_SHORT).show();
		}
	}
}
