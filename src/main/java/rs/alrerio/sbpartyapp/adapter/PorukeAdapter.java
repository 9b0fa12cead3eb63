/*
 * Lists Korisnik entries as poruke_litm rows, each with the user's full name and an avatar loaded
 * through ImageLoader, recycling row views the ListView passes back.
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
import rs.alrerio.sbpartyapp.domen.Korisnik;
import rs.alrerio.sbpartyapp.slike.ImageLoader;

public class PorukeAdapter extends ArrayAdapter<Korisnik> {
	private Activity                act;
	private ArrayList<Korisnik>     listaKorisnika;
	/**
	 * One loader per adapter serves every row's avatar.
	 */
	private ImageLoader             imageLoader;
	// ----------------------------------------------------------------------------------
	public PorukeAdapter(Activity act, int textViewResourceId, ArrayList<Korisnik> lista) {
		
		super(act, textViewResourceId, lista);
		this.act = act;
		listaKorisnika = lista;
		// Built from the application context, with 1 as the second argument, like the request and
		// attendee adapters.
		imageLoader = new ImageLoader( act.getApplicationContext(), 1);
	}
	// ----------------------------------------------------------------------------------
	@Override
	public int getCount() { 
        // Row count comes from the stored list, so an empty list shows no rows.
        return listaKorisnika.size(); 
    } 
    // ----------------------------------------------------------------------------------
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
        if (v == null) {
        	    // ---------- u slucaju kada ne postoji kreiraj novi prikaz -----------
            LayoutInflater vi = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent; the ListView attaches the returned row itself.
            v = vi.inflate(R.layout.poruke_litm, null);           
        }
        // ----------------------------------------------------------------------------------
        Korisnik k = listaKorisnika.get(position);
        // ----------------------------------------------------------------------------------
        if(k!=null) {
        	    TextView tvIme = (TextView) v.findViewById(R.id.zpKorisnik); 
                ImageView ivSlika = (ImageView) v.findViewById(R.id.zpSlika);
                // ---------------------------------------------------------------------------------------
        		tvIme.setText(k.getImePrezime());
        		// The avatar source comes from getSlika() and is handed straight to the loader.
        		imageLoader.DisplayImage(k.getSlika(),ivSlika);
        }
        return v;
	}

}
