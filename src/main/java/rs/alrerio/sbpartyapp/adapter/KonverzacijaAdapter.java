/*
 * Shows a conversation as one row per Poruka from konverzacija_litm, styling each bubble by
 * comparing the sender's email with the email given to the constructor. Matching messages get
 * white text on speech_bubble_me, aligned right. All others get black text on speech_bubble_other,
 * aligned left. isEnabled returns false for every position, so list rows cannot be selected or
 * clicked.
 */
package rs.alrerio.sbpartyapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import rs.alrerio.sbpartyapp.R;
import rs.alrerio.sbpartyapp.domen.Poruka;

public class KonverzacijaAdapter extends ArrayAdapter<Poruka> {
	private Activity             act;
	private ArrayList<Poruka>    listaPoruka;
	/**
	 * Reassigned on each getView to the row currently being bound; it has no meaning between
	 * calls.
	 */
	private LinearLayout         wrapper;
	/**
	 * The current user's email; equals is called on it, so it must not be null.
	 */
	private String               emailMoj;
	// ----------------------------------------------------------------------------------
	public KonverzacijaAdapter(Activity act, int textViewResourceId, ArrayList<Poruka> lista, String mail) {
				
		super(act, textViewResourceId, lista);
		this.act = act;
		listaPoruka = lista;
		emailMoj = mail;
	}
	// ----------------------------------------------------------------------------------
	@Override
	public boolean isEnabled(int position) {
	    // Disabling every position stops the ListView from reporting item clicks or highlighting
	    // rows.
	    return false;
	}
	// ----------------------------------------------------------------------------------
	@Override
	public int getCount() { 
        return listaPoruka.size(); 
    } 
    // ----------------------------------------------------------------------------------
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
        if (v == null) {
        	    // ---------- u slucaju kada ne postoji kreiraj novi prikaz -----------
            LayoutInflater vi = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A single layout serves both sides; alignment and bubble style are set in code below.
            v = vi.inflate(R.layout.konverzacija_litm, null);           
        }
        // ----------------------------------------------------------------------------------
        Poruka p = listaPoruka.get(position);
        // ----------------------------------------------------------------------------------
        if(p!=null) {
        	    TextView tvPoruka = (TextView) v.findViewById(R.id.tvKTekstPoruke);          
                wrapper = (LinearLayout) v.findViewById(R.id.wrapper);
                // ---------------------------------------------------------------------------------------
        		tvPoruka.setText(p.getTekst());
        		if(emailMoj.equals(p.getSender().getEmail())) {
        			tvPoruka.setTextColor(act.getResources().getColor(R.color.white));              
                	tvPoruka.setBackgroundResource(R.drawable.speech_bubble_me);
        			// Gravity is set in both branches because a recycled row keeps the alignment
        			// from its previous message.
        			wrapper.setGravity(Gravity.RIGHT);
        			// Padding is set after setBackgroundResource because a background drawable
        			// with its own padding replaces the view's padding. The values are raw pixels.
        			tvPoruka.setPadding(22, 15, 22, 15);
        		} else {
        			tvPoruka.setTextColor(act.getResources().getColor(R.color.black));
                	tvPoruka.setBackgroundResource(R.drawable.speech_bubble_other);
                	wrapper.setGravity(Gravity.LEFT);
                	tvPoruka.setPadding(22, 15, 22, 15);
        		}
        }
        return v;
	}

}
