package rs.alrerio.sbpartyapp.slike;

import android.content.Context;

/**
 * The loader of the event and profile screens; ImageLoader does the work.
 */
public class ImageLoaderEvent extends ImageLoader {

	public ImageLoaderEvent(Context context, int vrsta) {
		super(context, vrsta);
	}
}
