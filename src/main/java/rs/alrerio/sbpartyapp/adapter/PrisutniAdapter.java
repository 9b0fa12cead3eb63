/*
 * Lists Korisnik attendees in prisutni_litm rows with name, avatar and a trailing icon. The icon
 * is chosen from the user's status, request type and event type. The icon choice is an if-else
 * chain in which the first matching test wins. Every path, including the final else, sets an icon,
 * so a recycled row never keeps the previous user's icon.
 */
package rs.alrerio.sbpartyapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import rs.alrerio.sbpartyapp.R;
import rs.alrerio.sbpartyapp.domen.Korisnik;
import rs.alrerio.sbpartyapp.slike.ImageLoader;

public class PrisutniAdapter extends ArrayAdapter<Korisnik> {
	private Activity                act;
	private ArrayList<Korisnik>     listaKorisnika;
	/**
	 * Holds the user bound by the latest getView call and is overwritten each time.
	 */
	private Korisnik                korisnik;
	protected ListView              mListView;
	/**
	 * Public loader reused for every row's avatar.
	 */
	public    ImageLoader           imageLoader;
	// ----------------------------------------------------------------------------------
	public PrisutniAdapter(Activity act, int textViewResourceId, ArrayList<Korisnik> lista) {
		
		// The application context goes to ArrayAdapter, while the activity is kept for inflating
		// rows.
		super(act.getApplicationContext(), textViewResourceId, lista);
		this.act = act;
		this.listaKorisnika = lista;
		imageLoader = new ImageLoader( act.getApplicationContext(), 1);
	}
	// ----------------------------------------------------------------------------------
	public int getCount() { 
        // Count follows the stored list, so an empty list gives no rows.
        return listaKorisnika.size(); 
    }
	// ----------------------------------------------------------------------------------
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
        if (v == null) {
        	    // ---------- u slucaju kada ne postoji kreiraj novi prikaz -----------
            LayoutInflater vi = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent; the ListView attaches the returned row.
            v = vi.inflate(R.layout.prisutni_litm, null);
        }
        // ----------------------------------------------------------------------------------
        korisnik = listaKorisnika.get(position);
        // A null user leaves the row, including any recycled content, unchanged.
        if(korisnik!=null) {
        	    TextView tvIme = (TextView) v.findViewById(R.id.txtImeKorisnika);
        		ImageView ivSlika = (ImageView) v.findViewById(R.id.list_image);
        		ImageView ivListArrow = (ImageView) v.findViewById(R.id.list_arrow);
                // ---------------------------------------------------------------------------------------
        		tvIme.setText(korisnik.getImePrezime());
        		imageLoader.DisplayImage(korisnik.getSlika(),ivSlika);
        		// Status 0 shows the clock icon whatever the request and event types are.
        		if(korisnik.getStatus()==0) {
        			ivListArrow.setImageResource(R.drawable.device_access_time);
        		} else if(korisnik.getStatus()==1 && korisnik.getRequestType()==1) {
            		ivListArrow.setImageResource(R.drawable.martini_glass);
        		} else if(korisnik.getStatus()==1 && korisnik.getRequestType()==2) {
        			ivListArrow.setImageResource(R.drawable.social_cc_bcc);
        		} else if(korisnik.getEventType()==1 && korisnik.getStatus()==2 && korisnik.getRequestType()==1) {
        			ivListArrow.setImageResource(R.drawable.martini_glass);
        		} else if(korisnik.getEventType()==1 && korisnik.getStatus()==2 && korisnik.getRequestType()==2) {
        			ivListArrow.setImageResource(R.drawable.social_cc_bcc);
        		} else if(korisnik.getEventType()==0 && korisnik.getStatus()==2) {
        			ivListArrow.setImageResource(R.drawable.navigation_cancel);
        		}  else if(korisnik.getEventType()==2 && korisnik.getStatus()==2) {
        			ivListArrow.setImageResource(R.drawable.navigation_cancel);
        		} else if(korisnik.getEventType()==1 && korisnik.getStatus()==3) {
        			ivListArrow.setImageResource(R.drawable.navigation_cancel);
        		} else ivListArrow.setImageResource(R.drawable.navigation_next_item);
        }
        // The row is returned whether or not it was bound.
        return v;
	}

}
