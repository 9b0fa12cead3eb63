/*
 * Renders events in dogadjaj_litm2 rows using two view types keyed on getSada(): a value of 1 is
 * the active type, any other value is inactive. Both types inflate the same layout and fill the
 * same category, date, title and full-size image. Active rows load the image with ImageLoader and
 * use a gold title. Inactive rows go through ImageLoaderGrayscale and use a white title with a
 * black shadow. After binding, every row starts a slide animation picked by comparing its position
 * with lastPosition, which is then updated, so the direction follows the order in which rows are
 * bound.
 */
package rs.alrerio.sbpartyapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import rs.alrerio.sbpartyapp.R;
import rs.alrerio.sbpartyapp.domen.Dogadjaj;
import rs.alrerio.sbpartyapp.lib.ResizableImageView;
import rs.alrerio.sbpartyapp.slike.ImageLoader;
import rs.alrerio.sbpartyapp.slike.ImageLoaderGrayscale;

public class DogadjajiAdapter2 extends ArrayAdapter<Dogadjaj> {
	/**
	 * View type ids must lie in 0 to getViewTypeCount() - 1; these two constants cover exactly 0
	 * and 1.
	 */
	private static final int     TYPE_ACTIVE = 1;
    private static final int     TYPE_INACTIVE = 0;

	private Activity                act;
	private ArrayList<Dogadjaj>     listaDogadjaja;
	private Dogadjaj                dogadjaj;
	/**
	 * Loader for active rows, built from the activity itself rather than the application context.
	 */
	public  ImageLoader             il;
	/**
	 * Grayscale loader, used only for inactive rows.
	 */
	public  ImageLoaderGrayscale    imageLoader;
	/**
	 * Starts at -1, so the first bound row (position 0 or more) counts as moving forward and gets
	 * up_from_bottom.
	 */
	private int                     lastPosition=-1;
	// ----------------------------------------------------------------------------------
	public DogadjajiAdapter2(Activity act, int textViewResourceId, ArrayList<Dogadjaj> lista) {
		super(act.getApplicationContext(), textViewResourceId, lista);
		this.act = act;
		listaDogadjaja = lista;
		// The second argument, 55, is passed unexplained; the other adapters pass 1 or 2 to the
		// same constructor.
		il = new ImageLoader(act,55);
		imageLoader = new ImageLoaderGrayscale( act.getApplicationContext());
	}
	// ----------------------------------------------------------------------------------
	@Override
	public int getCount() { 
        return listaDogadjaja.size(); 
    }
	// ----------------------------------------------------------------------------------
	@Override
	public int getViewTypeCount() {
	    // Must equal the number of distinct values getItemViewType can return; here that is
	    // TYPE_ACTIVE and TYPE_INACTIVE.
	    return 2;
	}
	// ----------------------------------------------------------------------------------
	@Override
	public int getItemViewType(int position) {
	    Dogadjaj d = listaDogadjaja.get(position);
	    // Example: getSada() 1 gives TYPE_ACTIVE (1); 0, 2 or any other value gives TYPE_INACTIVE
	    // (0).
	    return d.getSada()==1 ? TYPE_ACTIVE : TYPE_INACTIVE;
	}
	// ----------------------------------------------------------------------------------
	public View getView(int position, View convertView, ViewGroup parent) {
		View   v = convertView;
	    // The type picks the branch, and the ListView only passes in a convertView that was
	    // produced for the same type.
	    int    rowType = getItemViewType(position);
		// ----------------------------------------------------------------------------------	    
	    if(rowType == TYPE_ACTIVE) {
            // Both branches inflate the same layout; the types exist so recycled rows are reused
            // only for items with the same colour scheme and loader.
            if (v == null) {
                // ---------- u slucaju kada ne postoji kreiraj novi prikaz -----------
                LayoutInflater vi = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.dogadjaj_litm2, null);
            }
            // ----------------------------------------------------------------------------------
            dogadjaj = listaDogadjaja.get(position);
            if(dogadjaj!=null) {
            	    TextView  tvDatumVreme = (TextView) v.findViewById(R.id.txtEventDate);
            		TextView  tvNaziv = (TextView) v.findViewById(R.id.txtEventTitle);
            		ResizableImageView ivSlika = (ResizableImageView) v.findViewById(R.id.imgEventThumb);
                    TextView txtKategorija = (TextView) v.findViewById(R.id.txtEventCategory);

                    // A null or empty type hides the category label. Otherwise it is upper-cased,
                    // so "koncert" shows as "KONCERT". The old text stays in a hidden label but
                    // cannot be seen.
                    if(dogadjaj.getTip() != null && dogadjaj.getTip().length() !=0) {
                    	txtKategorija.setText(dogadjaj.getTip().toUpperCase());
                    	txtKategorija.setVisibility(View.VISIBLE);
                    } else {
                    	txtKategorija.setVisibility(View.INVISIBLE);
                    }
                    tvDatumVreme.setText(dogadjaj.getDatumOd());
            		tvNaziv.setText(dogadjaj.getNaziv());        		        		               		
            		// --------------------------------------------------------------------------------------
                    il.DisplayImage(dogadjaj.getFullImg(),ivSlika);          	
                	// Active rows use braun_gold text with a gold_middle shadow.
                	tvNaziv.setTextColor(act.getResources().getColor(R.color.braun_gold));
                	tvNaziv.setShadowLayer(0.01f, 1.0f, 1.0f, act.getResources().getColor(R.color.gold_middle));                 	
            }        	
	    } else {
            // Inactive branch: identical binding to the active branch except for the image loader
            // and the title colours.
            if (v == null) {
                // ---------- u slucaju kada ne postoji kreiraj novi prikaz -----------
                LayoutInflater vi = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.dogadjaj_litm2, null);
            }
            // ----------------------------------------------------------------------------------
            dogadjaj = listaDogadjaja.get(position);
            if(dogadjaj!=null) {
            	    TextView  tvDatumVreme = (TextView) v.findViewById(R.id.txtEventDate);
            		TextView  tvNaziv = (TextView) v.findViewById(R.id.txtEventTitle);
            		ResizableImageView ivSlika = (ResizableImageView) v.findViewById(R.id.imgEventThumb);
                    TextView txtKategorija = (TextView) v.findViewById(R.id.txtEventCategory);

                    if(dogadjaj.getTip() != null && dogadjaj.getTip().length() !=0) {
                    	txtKategorija.setText(dogadjaj.getTip().toUpperCase());
                    	txtKategorija.setVisibility(View.VISIBLE);
                    } else {
                    	txtKategorija.setVisibility(View.INVISIBLE);
                    }
                    tvDatumVreme.setText(dogadjaj.getDatumOd());
            		tvNaziv.setText(dogadjaj.getNaziv());        		        		               		
            		// --------------------------------------------------------------------------------------
                    imageLoader.DisplayImage(dogadjaj.getFullImg(),ivSlika,true);
                	// White text on a black shadow sets inactive titles apart from the gold active
                	// ones.
                	tvNaziv.setTextColor(act.getResources().getColor(R.color.white));
                	tvNaziv.setShadowLayer(0.01f, 1.0f, 1.0f, act.getResources().getColor(R.color.black));                 	
            }
	    }
	    // --------------------------------------------------------------------------------------
	    Animation animation = AnimationUtils.loadAnimation(act.getApplicationContext(), (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        // The animation starts on every bind, including rebinding a row that is already on screen.
        v.startAnimation(animation);
        // Updated after starting the animation, so the next call compares against this row.
        lastPosition = position;
        return v;
	}
	// ----------------------------------------------------------------------------------

}
