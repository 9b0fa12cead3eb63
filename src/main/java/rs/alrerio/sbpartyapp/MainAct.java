/*
 * Serves as the home screen for a signed-in user and sends anyone else to the splash screen. When
 * logged in, onCreate shows three image sections and onResume replays their entry animations each
 * time the screen returns. showSection opens the screen that matches the tapped image.
 */
package rs.alrerio.sbpartyapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.google.analytics.tracking.android.EasyTracker;

import rs.alrerio.sbpartyapp.lib.ResizableImageView;
import rs.alrerio.sbpartyapp.lib.SessionManager;

public class MainAct extends Activity
{
	private SessionManager session;
	private ResizableImageView imgSection1, imgSection2, imgSection3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		session = new SessionManager(getApplicationContext());
		if (session.isLoggedIn())
		{
			// The image fields are set only on this branch; onResume uses them only after the same
			// login check.
			setContentView(R.layout.activity_main);
			imgSection1 = (ResizableImageView)findViewById(R.id.imgSection1);
			imgSection2 = (ResizableImageView)findViewById(R.id.imgSection2);
			imgSection3 = (ResizableImageView)findViewById(R.id.imgSection3);
		}
		else
		{
			startSplash();
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// The session is checked again, so a logout made while this screen was in the background
		// sends the user to the splash screen on return.
		if (session.isLoggedIn())
		{
			Animation a1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_down);
			imgSection1.startAnimation(a1);
		
			Animation a2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
			imgSection2.startAnimation(a2);
		
			Animation a3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
			imgSection3.startAnimation(a3);
		}
		else
		{
			startSplash();
		}
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
		
	}
	
	public void showSection(View v)
	{
		// Section 1 opens the events list, section 2 the guest book, and any other view opens
		// PutokazAct.
		if (v.getId() == R.id.imgSection1)
		{
			Intent i = new Intent(getApplicationContext(), ListaDogadjajaAct.class);
			startActivity(i);
		}
		else if (v.getId() == R.id.imgSection2)
		{
			Intent i = new Intent(getApplicationContext(), ListaUtisakaAct.class);
			startActivity(i);
		}
		else
		{
			Intent i = new Intent(getApplicationContext(), PutokazAct.class);
			startActivity(i);
		}
	}
	
	public void startSplash()
	{
		Intent i = new Intent(getApplicationContext(), SplashAct.class);
		startActivity(i);
		// Finishing removes this screen from the back stack, so Back from the splash screen does
		// not return here.
		finish();
	}
}
