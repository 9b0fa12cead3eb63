/*
 * Binds a list of Dogadjaj events to rows built from dogadjaji_litm, showing category, start date,
 * name and a thumbnail fetched through ImageLoader. Each row's look depends on getSada(). A value
 * of 1 gives the highlighted style: button_select background, a visible active marker, black date
 * and category text and the dark next arrow. Any other value gives list_selector, a hidden marker,
 * white text and the light arrow. Recycled rows keep the previous item's styling, so both branches
 * set the same six properties.
 */
package rs.alrerio.sbpartyapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import rs.alrerio.sbpartyapp.R;
import rs.alrerio.sbpartyapp.domen.Dogadjaj;
import rs.alrerio.sbpartyapp.slike.ImageLoader;

public class DogadjajiAdapter extends ArrayAdapter<Dogadjaj> {
	/**
	 * Kept so the layout inflater and resources come from the activity, while the superclass gets
	 * only the application context.
	 */
	private Activity                act;
	private ArrayList<Dogadjaj>     listaDogadjaja;
	/**
	 * Overwritten by every getView call and read only within that call, so it holds whichever item
	 * was bound last.
	 */
	private Dogadjaj                dogadjaj;
	/**
	 * Created once per adapter and reused for every row's thumbnail.
	 */
	public  ImageLoader             imageLoader;
	// ----------------------------------------------------------------------------------
	public DogadjajiAdapter(Activity act, int textViewResourceId, ArrayList<Dogadjaj> lista) {
		
		// ArrayAdapter receives the same list object that is stored in listaDogadjaja below.
		super(act.getApplicationContext(), textViewResourceId, lista);
		this.act = act;
		listaDogadjaja = lista;
		imageLoader = new ImageLoader( act.getApplicationContext(), 2);
	}
	// ----------------------------------------------------------------------------------
	public int getCount() { 
        // The count is read from the stored list, so an empty list yields zero rows and getView is
        // never called.
        return listaDogadjaja.size(); 
    } 
	// ----------------------------------------------------------------------------------
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
        if (v == null) {
        	    // ---------- u slucaju kada ne postoji kreiraj novi prikaz -----------
            LayoutInflater vi = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent the root element's layout_* attributes are not applied against
            // the list, and the row is not attached here; the ListView attaches the returned view.
            v = vi.inflate(R.layout.dogadjaji_litm, null);
        }
        // ----------------------------------------------------------------------------------
        dogadjaj = listaDogadjaja.get(position);
        // A null entry returns the view untouched, so a recycled row keeps whatever the previous
        // item put there.
        if(dogadjaj!=null) {
        	    // All child views are looked up by id on every call, both for fresh and recycled
        	    // rows.
        	    TextView  tvDatumVreme = (TextView) v.findViewById(R.id.txtDatumVreme);
        		TextView  tvNaziv = (TextView) v.findViewById(R.id.txtNazivDogadjaja);
        		ImageView ivSlika = (ImageView) v.findViewById(R.id.list_image);
                RelativeLayout llItm = (RelativeLayout) v.findViewById(R.id.litm);
                TextView txtKategorija = (TextView) v.findViewById(R.id.txtKategorija); 
                TextView txtActive = (TextView) v.findViewById(R.id.txtActive);
                ImageView imgNext = (ImageView) v.findViewById(R.id.imgNextItem);

                // A null type leaves the category empty.
                txtKategorija.setText(dogadjaj.getTip() != null ? dogadjaj.getTip().toUpperCase() : "");
                // The start date is shown as the raw string from the model, without any
                // formatting.
                tvDatumVreme.setText(dogadjaj.getDatumOd());
        		tvNaziv.setText(dogadjaj.getNaziv());        		        		               		
        		// --------------------------------------------------------------------------------------
                imageLoader.DisplayImage(dogadjaj.getThumbImg(),ivSlika);
                // --------------------------------------------------------------------------------------
                if(dogadjaj.getSada()==1) {
                	// setBackground exists only from API 16 (Jelly Bean); older devices need the
                	// deprecated setBackgroundDrawable, which does the same thing.
                	if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
                		llItm.setBackground(act.getResources().getDrawable(R.drawable.button_select));
                	} else {
                		llItm.setBackgroundDrawable(act.getResources().getDrawable(R.drawable.button_select));
                	}
                	// The marker is set explicitly because a recycled inactive row arrives with it
                	// INVISIBLE.
                	txtActive.setVisibility(View.VISIBLE);
                	tvDatumVreme.setTextColor(act.getResources().getColor(R.color.black));
                	txtKategorija.setTextColor(act.getResources().getColor(R.color.black));
                	imgNext.setImageResource(R.drawable.navigation_next_item_dark);              	
                	// The title shadow is identical in both branches, so only colours, background,
                	// marker and arrow differ between states.
                	tvNaziv.setShadowLayer(0.01f, 1.0f, 1.0f, act.getResources().getColor(R.color.black));                 	
                } else {
                	if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
                		llItm.setBackground(act.getResources().getDrawable(R.drawable.list_selector));
                	} else {
                		llItm.setBackgroundDrawable(act.getResources().getDrawable(R.drawable.list_selector));
                	}
                	// INVISIBLE rather than GONE keeps the marker's space, so the row layout does
                	// not shift between active and inactive items.
                	txtActive.setVisibility(View.INVISIBLE);
                	tvDatumVreme.setTextColor(act.getResources().getColor(R.color.white));
                	txtKategorija.setTextColor(act.getResources().getColor(R.color.white));
                	imgNext.setImageResource(R.drawable.navigation_next_item);              	
                	tvNaziv.setShadowLayer(0.01f, 1.0f, 1.0f, act.getResources().getColor(R.color.black));                 	
                }
        }
        // The same view instance that came in as convertView is returned whenever one was
        // supplied.
        return v;
	}
	// ----------------------------------------------------------------------------------

}
