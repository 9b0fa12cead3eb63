/*
 * Builds the two pages of a view pager from values carried in an Intent: a Korisnik under
 * "listap", a numeric "did" string and the signed-in Korisnik under "Prijavljeni". The constructor
 * reads them once, and getItem copies them into a new argument Bundle for each page it creates.
 */
package rs.alrerio.sbpartyapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.actionbarsherlock.app.SherlockListFragment;

import rs.alrerio.sbpartyapp.domen.Korisnik;

public class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
	
	private int PAGE_COUNT = 2;
	private Intent i;
	private Korisnik k;
	private int did;
	private Korisnik prijavljeni;
	
	public MyFragmentPagerAdapter(FragmentManager fm, Intent i) {
		super(fm);
		this.i = i;
		this.k = (Korisnik) i.getSerializableExtra("listap");
		// "did" must be present and numeric, since parseInt throws NumberFormatException on null
		// or non-numeric text, so the adapter cannot be built without it.
		this.did = Integer.parseInt(i.getStringExtra("did"));
		this.prijavljeni = (Korisnik) i.getSerializableExtra("Prijavljeni");
	}
	
	@Override
    public Fragment getItem(int position) {
        SherlockListFragment fragment = null;
        Bundle data = new Bundle();
        // Any position other than 0 or 1 falls through and returns null. getCount limits the pager
        // to those two positions.
        switch (position) {
        case 0:
        	ListaPrisutnihFr lpa = new ListaPrisutnihFr();
        	fragment = lpa;
    		data.putInt("current_page", position + 1);
    		data.putSerializable("listap", this.k);
    		data.putString("did", String.valueOf(this.did));
    		lpa.setArguments(data);
            break;
        case 1:
        	ListaBarmenaFr lpa2 = new ListaBarmenaFr();
    		data.putInt("current_page", position + 1);
    		data.putSerializable("listap", this.k);
    		data.putString("did", String.valueOf(this.did));
    		data.putSerializable("Prijavljeni", prijavljeni);
    		lpa2.setArguments(data);
    		fragment = lpa2;
            break;
        }

        return fragment;
    }

	@Override
	public int getCount() {
		return this.PAGE_COUNT;
	}
}
