package rs.alrerio.sbpartyapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import rs.alrerio.sbpartyapp.base.BaseSherlockActivity;

/**
 * Directions to the venue, with a control that opens it in the device's map app.
 */
public class PutokazAct extends BaseSherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.putokaz);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	public void otvoriMapu(View v) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.venueGeo))));
	}
}
