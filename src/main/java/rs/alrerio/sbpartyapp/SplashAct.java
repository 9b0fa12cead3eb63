package rs.alrerio.sbpartyapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.google.analytics.tracking.android.EasyTracker;

import rs.alrerio.sbpartyapp.lib.ConnectionDetector;
import rs.alrerio.sbpartyapp.lib.SessionManager;

/**
 * Entry screen. It checks connectivity on every resume, wipes stored data when the installed
 * version changes, plays the loader animation and then routes to the tutorial, main or login
 * screen.
 */
public class SplashAct extends Activity {
	
	private final static int KEY_LOGIN = 1;
	private final static int KEY_MAIN = 2;
	private int key = 0;
	
	private boolean conn;
	private ConnectionDetector cd;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            
            cd = new ConnectionDetector(getApplicationContext());

        	//Saljemo referencu nase Splash ekranu i on postaje Current Activity
            setContentView(R.layout.splash_screen);
            imgSplashFrame = (ImageView) this.findViewById(R.id.imgSplashFrame);
            
    }
    
    
    private ImageView imgSplashFrame;//frejm za bilo koji potreban splash screen
    private boolean firstOpening;
    private SessionManager storeSession;
    // Starter, the checks and the launcher are cancelled on pause; onResume starts them again.
    private final Starter starter = new Starter();
    private final Handler h = new Handler();
    private IntentLauncher launcher;
    
    @Override
    protected void onPause() {
    	super.onPause();
    	imgSplashFrame.removeCallbacks(starter);
    	h.removeCallbacksAndMessages(null);
    	if (launcher != null) {
    		launcher.interrupt();
    	}
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// This runs in onResume, not onCreate, so coming back to this screen without network
    	// reroutes to NoConnAct again.
    	conn = cd.isNetworkAvailable();
     	if(!conn)
     	{
     		// Konekcija ne postoji...	
     		// Moramo ugasiti trenutni activity i prebaciti se na activity kojim
     		// informisemo Korisnika da nema konekcije.	
     	    Intent icon = new Intent(getApplicationContext(),NoConnAct.class);
     		icon.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
     	    startActivity(icon);
     	    // finish() removes the splash, so Back from the no-connection screen does not return
     	    // here.
     	    finish();
     	}else{// Znaci imamo konekciju i mozemo pokrenuti splash.
     	      
     	 // Instanciram SessionManager (preferences)
		storeSession = new SessionManager(getApplicationContext());
     	// firstOpening is read before the version check below, so it keeps the value stored before
     	// any clearStoredData call.
     	firstOpening = storeSession.isFirstOpening();
     	
     	/* Proveravamo sacuvanu verziju app i verziju app na uredjaju. Ukoliko se verzije
     	 * ne poklapaju onda oni moraju biti novi ili im je update odradjen. 
     	 * Ako se razlikuju trebamo uraditi storeSession.clearStoredData();
     	 * */
     	
     	int currentVersion = storeSession.getAppVersion();
        int registeredVersion = getAppVersion(getApplicationContext());
        // Any mismatch between the saved and installed versionCode wipes stored data before
        // isLoggedIn is read. The new code is then saved, so the wipe runs once per installed
        // version.
        if (currentVersion != registeredVersion) {
            Log.i("App version", "App version changed.");
            storeSession.clearStoredData();
            storeSession.saveAppVersion(registeredVersion);
        }
 
     	// key is fixed here and read later by IntentLauncher. It is ignored when firstOpening is
     	// true.
     	if (storeSession.isLoggedIn()) {
			key = KEY_MAIN;
		} else
			key = KEY_LOGIN;

		// Imajte na umu da Runnable Starter implementira inicijalizaciju
		// splashFrame-a
		imgSplashFrame.post(starter);

     	}
    }
    
    //Metod kojim ce se pokrecati sledeci activity
    private void startMainAct(){
   	 //pravim instancu klase IntentLauncher i startujem je
	   	launcher = new IntentLauncher();
	    launcher.start();
    }
    
  
    
    private void checkIfAnimationDone(final AnimationDrawable anim){
    	final AnimationDrawable animation = anim;
    	final int timeBetweenChecks = 300;
		// h is bound to the main looper, where the activity was created, so the checks run there.
		h.postDelayed(new Runnable(){
	    	public void run(){
	    		// The animation counts as done only when its current frame is the last one. The
	    		// check repeats every 300 ms, so the hand-off can trail the last frame by up to
	    		// 300 ms plus the 500 ms sleep in IntentLauncher.
	    		if (animation.getCurrent()!=animation.getFrame(animation.getNumberOfFrames()-1)){
	    			checkIfAnimationDone(animation);
	    		}else{
	    			startMainAct();
	    		}
	    	}
		}, timeBetweenChecks);
    }
    
     
    @Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}
 
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
    
    class Starter implements Runnable { // Runnable koji ce pokrenuti animaciju splash frame-a

		@Override
		public void run() {
			 // The cast below requires frame_splash_loader to be an AnimationDrawable resource.
			 imgSplashFrame.setBackgroundResource(R.drawable.frame_splash_loader);
    		 AnimationDrawable loaderAnimation = (AnimationDrawable) imgSplashFrame.getBackground();
    		 loaderAnimation.start();
    		 checkIfAnimationDone(loaderAnimation); // Provera da li je animacija zavrsena... i zapocinje sledeci activity
		}
    	
    }
    
    
    /**
	 * Vraca verziju App-a
	 * 
	 * @param context Kontekst App-a
	 * @return verzija
	 */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
    
/*******************************************************/
    private class IntentLauncher extends Thread{
    	@Override
    	public void run() {
    		 try {
  					Thread.sleep(500);
 			 } catch (InterruptedException e) {
  					return; // the splash was paused or left meanwhile
 			 }
    		Intent intent;
    		// A first opening always goes to the tutorial, whatever the login state in key.
    		if (firstOpening){
    			intent = new Intent(SplashAct.this, TutorijalAct.class);
    		}
    		else {
    			if (key == KEY_MAIN) {
					intent = new Intent(SplashAct.this, MainAct.class);
				} else {
					intent = new Intent(SplashAct.this, LoginActivity.class);
				}
    		}
    
    		// Dajemo instrukciju Android-u da kreira nov activity sa svim
    		// definicijama navedenim u manifestu
    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		SplashAct.this.startActivity(intent);
    		// Izbacujemo ga iz Activity Stack-a
    		SplashAct.this.finish();
			
		} 
    }
}
