/*
 * Renders a conversation with two view types. getItemViewType compares each sender's email with
 * emailMoj: a match is TYPE_RIGHT and uses konv_litm_right, anything else is TYPE_LEFT and uses
 * konv_litm_left. Both branches show the trimmed message text and the sender's avatar through a
 * shared ImageLoader. Only left rows make the avatar clickable. A click opens PregledProfilaAct
 * with a Zahtev carrying the sender's email and name under the "zahtev" extra. Since each type has
 * its own layout, recycled views always match the ids looked up in their branch.
 */
package rs.alrerio.sbpartyapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import rs.alrerio.sbpartyapp.PregledProfilaAct;
import rs.alrerio.sbpartyapp.R;
import rs.alrerio.sbpartyapp.domen.Poruka;
import rs.alrerio.sbpartyapp.domen.Zahtev;
import rs.alrerio.sbpartyapp.lib.ResizableImageView;
import rs.alrerio.sbpartyapp.slike.ImageLoader;

public class KonverzacijaAdapter2 extends ArrayAdapter<Poruka> {
	/**
	 * Ids 0 and 1 fill the range that getViewTypeCount (2) allows.
	 */
	private static final int    TYPE_LEFT = 0;
    private static final int    TYPE_RIGHT = 1;

	private Activity             act;
	private ArrayList<Poruka>    listaPoruka;
	private String               emailMoj;
	/**
	 * Application context, used for the image loader and to start the profile screen from the
	 * click listener.
	 */
	private Context              context;
	private ImageLoader          imageLoader;

	// ----------------------------------------------------------------------------------
	public KonverzacijaAdapter2(Activity act, int textViewResourceId, ArrayList<Poruka> lista, String mail) {			
		super(act, textViewResourceId, lista);
		this.act = act;
		listaPoruka = lista;
		emailMoj = mail;
		context = act.getApplicationContext();
		// One loader is shared by both row types for sender avatars.
		imageLoader = new ImageLoader(context, 1 );
	}
	// ----------------------------------------------------------------------------------
	@Override
	public int getCount() { 
        return listaPoruka.size(); 
    }
	// ----------------------------------------------------------------------------------
	@Override
	public int getViewTypeCount() {
	    return 2;
	}
	// ----------------------------------------------------------------------------------
	@Override
	public int getItemViewType(int position) {
	    Poruka p = listaPoruka.get(position);
	    return emailMoj.equals(p.getSender().getEmail()) ? TYPE_RIGHT : TYPE_LEFT;
	}
	// ----------------------------------------------------------------------------------
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		int rowType = getItemViewType(position);
	    // ----------------------------------------------------------------------------------
		if(rowType == TYPE_LEFT) {
	        // Left rows hold messages from other users.
	        if (v == null) {
	        	    // ---------- u slucaju kada ne postoji kreiraj novi prikaz -----------
	            LayoutInflater vi = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            v = vi.inflate(R.layout.konv_litm_left, null);           
	        }
	        // ----------------------------------------------------------------------------------
	        Poruka p = listaPoruka.get(position);
	        if(p!=null) {
	        	    final TextView tvPoruka = (TextView) v.findViewById(R.id.tvKLMessage);   
	        	    ResizableImageView riv = (ResizableImageView) v.findViewById(R.id.imgUserLeftThumbnail);
	        	    // -----------------------------------------------------------------------------------------
	        		tvPoruka.setText(p.getTekst().trim());
	        		imageLoader.DisplayImage(p.getSender().getSlika(), riv);
	        		// ---------------------------------------------------------------------------------------	        	
		            final Zahtev z = new Zahtev();
		            z.setEmail(p.getSender().getEmail());
		            z.setReceiver_name(p.getSender().getImePrezime());
		            // The listener is replaced on every bind, so a recycled left row opens the
		            // profile of its current sender, not the previous one.
		            riv.setOnClickListener(new View.OnClickListener() {
		                   public void onClick(View v) {
				    	          Intent i = new Intent(context,PregledProfilaAct.class);
				    	          // Starting an activity from the application context rather than
				    	          // an Activity requires FLAG_ACTIVITY_NEW_TASK.
				    	          i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    	          i.putExtra("zahtev", z);
				    	          context.startActivity(i); 		    	                  	        
		            }});
	        }
		} else {
            // Right rows hold the user's own messages and set no click listener. They are recycled
            // only among right rows, so no left-row listener is carried over.
            if (v == null) {
            	    // ---------- u slucaju kada ne postoji kreiraj novi prikaz -----------
                LayoutInflater vi = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.konv_litm_right, null);           
            }
            // ----------------------------------------------------------------------------------
            Poruka p = listaPoruka.get(position);
            if(p!=null) {
            	    TextView tvPoruka = (TextView) v.findViewById(R.id.tvKRMessage); 
            	    ResizableImageView riv = (ResizableImageView) v.findViewById(R.id.imgUserRightThumbnail);
            	    // -----------------------------------------------------------------------------------------
            		tvPoruka.setText(p.getTekst().trim());
            		// Own messages still show the sender's avatar, loaded the same way as on the
            		// left.
            		imageLoader.DisplayImage(p.getSender().getSlika(), riv);
	        		// ---------------------------------------------------------------------------------------	        	            		
            }			
		}

        // Both branches return the possibly recycled view.
        return v;
	}

}
