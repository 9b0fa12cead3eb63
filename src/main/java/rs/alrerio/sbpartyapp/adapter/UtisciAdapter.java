/*
 * Fills a list of impressions: each row shows one Utisak's author name and picture, its trimmed
 * text and its date, and slides in with an animation. The direction depends on whether the row
 * lies below or above the row drawn before it. getCount and getView read the list handed to the
 * constructor directly. Every author picture goes through one ImageLoader built from the
 * application context.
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
import rs.alrerio.sbpartyapp.domen.Utisak;
import rs.alrerio.sbpartyapp.lib.CircleImageView;
import rs.alrerio.sbpartyapp.slike.ImageLoader;

public class UtisciAdapter extends ArrayAdapter<Utisak> {

	private ArrayList<Utisak> listaUtisaka;
	private Activity act;
	private Context context;
	/**
	 * Position of the row drawn last; starting at -1 makes the first row, position 0, count as
	 * scrolling down.
	 */
	private int lastPosition = -1;
	private ImageLoader imageLoader;
	
	public UtisciAdapter(Activity activity, int textViewResourceId,
			ArrayList<Utisak> objects) {
		super(activity, textViewResourceId, objects);
		this.act = activity;
		this.listaUtisaka = objects;
		this.context =  activity.getApplicationContext();
		this.imageLoader=new ImageLoader(context, 1);

	}


	@Override
	public int getCount() {
		return listaUtisaka.size();
	}


	@Override
	public boolean isEnabled(int position) {
		// Returning false for every position makes no row clickable or selectable.
		return false;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated only when no recycled row is supplied; otherwise the recycled row's views
			// are overwritten below.
			v = inflater.inflate(R.layout.utisci_litm, null);
		}
		Utisak utisak = listaUtisaka.get(position);
		// A null entry leaves a recycled row showing its previous contents, and the row is still
		// animated.
		if (utisak != null) {

			TextView tvAutor = (TextView) v.findViewById(R.id.txtUtisakAutor);
			TextView tvTekst = (TextView) v.findViewById(R.id.txtUtisakTekst);
			TextView tvDatum = (TextView) v.findViewById(R.id.txtUtisakDatum);
			CircleImageView civSlikaAutora = (CircleImageView) v.findViewById(R.id.imgUtisakAutor);
			
			tvAutor.setText(utisak.getKorisnik().getImePrezime());
			tvTekst.setText(utisak.getTekstUtiska().trim());
			tvDatum.setText(utisak.getDatum());
			imageLoader.DisplayImage(utisak.getKorisnik().getSlika(), civSlikaAutora);

		}
		// scrolling down animates from the bottom, scrolling up from the top
		Animation animation = AnimationUtils.loadAnimation(context,
				(position > lastPosition) ? R.anim.up_from_bottom
						: R.anim.down_from_top);
		v.startAnimation(animation);
		// Example: drawing 5 after 4 uses up_from_bottom, then drawing 3 after 5 uses
		// down_from_top.
		lastPosition = position;
		return v;
	}

}
