package rs.alrerio.sbpartyapp.slike;

import android.content.Context;

/**
 * Loads pictures like ImageLoader; DisplayImage with true turns them grey.
 */
public class ImageLoaderGrayscale extends ImageLoader {

	public ImageLoaderGrayscale(Context context) {
		super(context, 1);
	}
}
