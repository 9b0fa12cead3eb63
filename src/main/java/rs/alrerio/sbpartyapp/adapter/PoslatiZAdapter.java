/*
 * Shows a list of Zahtev requests in zahtev_litm rows. Each row carries the receiver's name, the
 * event, the send date and time, a state message and a picture loaded through ImageLoader. Views
 * passed back by the ListView are reused and every field is rebound on each call. It uses the same
 * layout and binding as PrimljeniZAdapter.
 */
package rs.alrerio.sbpartyapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import rs.alrerio.sbpartyapp.R;
import rs.alrerio.sbpartyapp.domen.Zahtev;
import rs.alrerio.sbpartyapp.slike.ImageLoader;

public class PoslatiZAdapter extends ArrayAdapter<Zahtev> {
	private Activity             act;
	private ArrayList<Zahtev>    listaZahteva;
	/**
	 * Holds the request bound by the latest getView call and is overwritten each time.
	 */
	private Zahtev               zahtev;
	/**
	 * Public loader shared by all rows of this adapter.
	 */
	public  ImageLoader          imageLoader;
	// ----------------------------------------------------------------------------------
	public PoslatiZAdapter(Activity act, int textViewResourceId, ArrayList<Zahtev> listaZahteva) {
		
		// The superclass gets the application context, while act is kept for the inflater.
		super(act.getApplicationContext(), textViewResourceId, listaZahteva);
		this.act = act;
		this.listaZahteva = listaZahteva;
		imageLoader = new ImageLoader( act.getApplicationContext(), 1);
	}
	// ----------------------------------------------------------------------------------
	public int getCount() { 
        // Count comes from the same list object that was handed to the superclass.
        return listaZahteva.size(); 
    } 
	// ----------------------------------------------------------------------------------
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
        if (v == null) {
        	    // ---------- u slucaju kada ne postoji kreiraj novi prikaz -----------
            LayoutInflater vi = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The same row layout is used by PrimljeniZAdapter.
            v = vi.inflate(R.layout.zahtev_litm, null);
        }
        // ----------------------------------------------------------------------------------
        zahtev = listaZahteva.get(position);
        // A null request leaves the row unchanged.
        if(zahtev!=null) {
        	    TextView tvIme = (TextView) v.findViewById(R.id.zKorisnik);
        		TextView tvDatum = (TextView) v.findViewById(R.id.zDatumVreme);
        		TextView tvDogadjaj = (TextView) v.findViewById(R.id.zNazivDogadjaja);
        		TextView tvStatus = (TextView) v.findViewById(R.id.zStatus);
        		ImageView ivSlika = (ImageView) v.findViewById(R.id.list_image);	
                // ---------------------------------------------------------------------------------------
                tvIme.setText(zahtev.getReceiver_name());
        		tvDogadjaj.setText(zahtev.getEvent());
        		// Send date and time are shown as the raw string from the model.
        		tvDatum.setText(zahtev.getDatetime_sent());
        		// The status text comes from getStateMsg(), not from a numeric state.
        		tvStatus.setText(zahtev.getStateMsg());
        		// The picture for the row comes from the request itself, not from a separate user
        		// lookup.
        		imageLoader.DisplayImage(zahtev.getSlika(),ivSlika);
        }
        return v;
	}

}
