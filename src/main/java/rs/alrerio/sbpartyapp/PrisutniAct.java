package rs.alrerio.sbpartyapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.ActionBar.TabListener;

import rs.alrerio.sbpartyapp.async.PrijaviKorisnika;
import rs.alrerio.sbpartyapp.async.UzmiListuPrisutnih;
import rs.alrerio.sbpartyapp.base.BaseSherlockFragmentActivity;
import rs.alrerio.sbpartyapp.domen.Checkin;
import rs.alrerio.sbpartyapp.domen.Korisnik;
import rs.alrerio.sbpartyapp.lib.ConnectionDetector;
import rs.alrerio.sbpartyapp.lib.SessionManager;

/**
 * Hosts the Guests/Staff tabs over a ViewPager. On each resume it may reload the attendee list and
 * then installs a new adapter built from this activity's intent. That intent carries the list,
 * "did" and the logged-in user to the pages.
 */
public class PrisutniAct extends BaseSherlockFragmentActivity {
	ViewPager mPager;
	ActionBar mActionBar;
	private FragmentManager fm;
	private Intent i;
	private int et;
	private Korisnik kor;
	private SessionManager session;
	private int did;
	private boolean prvi = false;
	private int uspeh = 5;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		boolean conn = cd.isNetworkAvailable();
		if(!conn){
			Intent icon = new Intent(getApplicationContext(), NoConnAct.class);
			icon.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(icon);				
			finish();
		}
		else{
			setContentView(R.layout.prisutni);
			session = new SessionManager(getApplicationContext());
			i = getIntent();
			// "et" must be a numeric string extra, otherwise parseInt throws.
			et = Integer.parseInt(i.getStringExtra("et"));
			Log.d("ET", ""+et);
			kor = session.vratiPodatkePrijavljenog();
			// Stored on the intent so MyFragmentPagerAdapter can pass the logged-in user to the
			// Staff page.
			i.putExtra("Prijavljeni", kor);
			
			mActionBar = getSupportActionBar();
			mActionBar.setDisplayHomeAsUpEnabled(true);
			
			mPager = (ViewPager) findViewById(R.id.pager);
			fm = getSupportFragmentManager();
			
			// Keeps the tab selection in step with swipes. The tab listener below does the
			// reverse.
			ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

	            @Override
	            public void onPageSelected(int position) {
	                super.onPageSelected(position);
	                mActionBar.setSelectedNavigationItem(position);
	            }
	            
	        };
	        mPager.setOnPageChangeListener(pageChangeListener);
			mActionBar.setDisplayShowTitleEnabled(true);
			
			TabListener tabListener = new TabListener() {
				
				@Override
				public void onTabUnselected(Tab tab, FragmentTransaction ft) {
	            }
				
				@Override
				public void onTabSelected(Tab tab,
						android.support.v4.app.FragmentTransaction ft) {
					mPager.setCurrentItem(tab.getPosition());
				}
				
				@Override
				public void onTabReselected(Tab tab, FragmentTransaction ft) {
	                // probably ignore this event
	            }
			};
			
			Tab tab = mActionBar.newTab().setText("Guests")
	                .setTabListener(tabListener);
	        mActionBar.addTab(tab);
	        
	        tab = mActionBar.newTab().setText("Staff")
	                .setTabListener(tabListener);
	        mActionBar.addTab(tab);
            // Tab order (Guests 0, Staff 1) must match the adapter's page positions.
            mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		}
	}

	@Override
    protected void onResume() {
        super.onResume();
        if(!session.isLoggedIn()){
        	Intent i = new Intent(getApplicationContext(), LoginActivity.class);
        	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
        }else{
        	// prvi marks the first resume. On that resume the list is fetched only when et is 2.
        	// On every later resume it is fetched whatever et is.
        	if(prvi == false){
        		prvi = true;
				Log.d("PRVI", "prvi put");
	        	if(et == 2){
					did = Integer.parseInt(i.getStringExtra("did"));
					Log.d("DID", ""+did);
					Checkin cin = new Checkin();
					cin.setEventid(did);
					cin.setEmail(kor.getEmail());
					cin.setToken(kor.getToken());
					// The list is fetched in the background. The pages are built when it arrives;
					// without a list the screen keeps the pages it has.
					try {
						/**
			        	 * Poziv API-ja za pristup listi registrovanih korisnika
			        	 */
						new UzmiListuPrisutnih() {
							@Override
							protected void onPostExecute(Korisnik ck) {
								// no answer that the task could read
								if (ck == null) {
									return;
								}
								if(ck.getLogsuc() == 1){
						        	/**
						        	 * Ako API uspesno obradi zahtev, nastavlja dalje sa izvrsavanjem koda
						        	 */
						        	i.putExtra("listap", ck);
						        	if (!isFinishing()) {
						        		mPager.setAdapter(new MyFragmentPagerAdapter(fm, i));
						        		mActionBar.setSelectedNavigationItem(0);
						        	}
						        }
						        else{
						        	/**
						        	 * Ako API ne moze da obradi zahtev zato sto zahteva nov token
						        	 * ponovo se poziva funkcija za log in i u slucaju uspesnog prijavljivanja
						        	 * kreira sesiju i redirektuje na ekran za prijavljivanje
						        	 */
						        	if(ck.getLogsuc() == 403){
							        	try {
							        		/**
							        		 * Re-autentifikacija
							        		 */
											new PrijaviKorisnika() {
												@Override
												protected void onPostExecute(Korisnik noviPodaci) {
													if(noviPodaci.getLogsuc() == 1){
														session.resetujToken();
									                    session.createLoginSession(noviPodaci.getEmail(),
									                    		kor.getSifra(), noviPodaci.getToken(), kor.getFbUserId(), kor.getFbAcToken());
									                    Intent i = new Intent(getApplicationContext(), LoginActivity.class);
									        			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									    		        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
									    		        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									        			startActivity(i);
									        			finish();
													}
												}
											}.execute(kor);
										} catch (Exception e) {
											e.printStackTrace();
										}
						        	}
						        }
							}
						}.execute(cin);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return; // the task builds the pages
				}
        	}else{
        		Log.d("PRVI", "drugi put");
        		// "did" is read here without checking et, so the intent must carry "did" on every
        		// resume after the first.
        		did = Integer.parseInt(i.getStringExtra("did"));
				Log.d("DID", ""+did);
				Checkin cin = new Checkin();
				cin.setEventid(did);
				cin.setEmail(kor.getEmail());
				cin.setToken(kor.getToken());
				try {
					/**
		        	 * Poziv API-ja za pristup listi registrovanih korisnika
		        	 */
					new UzmiListuPrisutnih() {
						@Override
						protected void onPostExecute(Korisnik ck) {
							// no answer that the task could read
							if (ck == null) {
								return;
							}
							if(ck.getLogsuc() == 1){
					        	/**
					        	 * Ako API uspesno obradi zahtev, nastavlja dalje sa izvrsavanjem koda
					        	 */
					        	i.putExtra("listap", ck);
					        	if (!isFinishing()) {
					        		mPager.setAdapter(new MyFragmentPagerAdapter(fm, i));
					        		mActionBar.setSelectedNavigationItem(0);
					        	}
					        }
					        else{
					        	/**
					        	 * Ako API ne moze da obradi zahtev zato sto zahteva nov token
					        	 * ponovo se poziva funkcija za log in i u slucaju uspesnog prijavljivanja
					        	 * kreira sesiju i redirektuje na ekran za prijavljivanje
					        	 */
					        	if(ck.getLogsuc() == 403){
						        	try {
						        		/**
						        		 * Re-autentifikacija
						        		 */
										new PrijaviKorisnika() {
											@Override
											protected void onPostExecute(Korisnik noviPodaci) {
												if(noviPodaci.getLogsuc() == 1){
													session.resetujToken();
								                    session.createLoginSession(noviPodaci.getEmail(),
								                    		kor.getSifra(), noviPodaci.getToken(), kor.getFbUserId(), kor.getFbAcToken());
								                    Intent i = new Intent(getApplicationContext(), LoginActivity.class);
								        			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								    		        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								    		        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								        			startActivity(i);
								        			finish();
												}
											}
										}.execute(kor);
									} catch (Exception e) {
										e.printStackTrace();
									}
					        	}
					        }
						}
					}.execute(cin);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return; // the task builds the pages
        	}
			// The pages read the "listap" that the intent holds. The adapter parses "did" itself,
			// so the intent needs it even when et is not 2.
			MyFragmentPagerAdapter fragmentPagerAdapter = new MyFragmentPagerAdapter(fm, i);
			mPager.setAdapter(fragmentPagerAdapter);
            // Returns the view to the Guests tab after the adapter is replaced.
            mActionBar.setSelectedNavigationItem(0);
        }
	}
}
