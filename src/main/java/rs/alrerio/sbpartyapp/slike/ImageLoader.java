package rs.alrerio.sbpartyapp.slike;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rs.alrerio.sbpartyapp.R;

/**
 * Loads pictures from their URLs on a background thread, keeps them in a memory cache and sets
 * them on the view on the main thread, unless the view was bound to another URL meanwhile. The
 * view shows the placeholder while loading and on failure; a loader of kind 0 shows none.
 */
public class ImageLoader {

	private static final Map<String, Bitmap> cache = Collections
			.synchronizedMap(new HashMap<String, Bitmap>());
	private static final ExecutorService pool = Executors.newFixedThreadPool(3);

	private final Map<ImageView, String> views = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int vrsta;

	public ImageLoader(Context context, int vrsta) {
		this.vrsta = vrsta;
	}

	public void DisplayImage(String url, ImageView imageView) {
		DisplayImage(url, imageView, false);
	}

	public void DisplayImage(final String url, final ImageView imageView, final boolean siva) {
		final String kljuc = (siva ? "gray:" : "") + url;
		views.put(imageView, kljuc);
		Bitmap bitmap = cache.get(kljuc);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		prikaziZamenu(imageView);
		if (url == null || url.length() == 0) {
			return;
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap slika = preuzmi(url, siva);
				if (slika != null) {
					cache.put(kljuc, slika);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!kljuc.equals(views.get(imageView))) {
							return;
						}
						if (slika != null) {
							imageView.setImageBitmap(slika);
						} else {
							prikaziZamenu(imageView);
						}
					}
				});
			}
		});
	}

	private void prikaziZamenu(ImageView imageView) {
		if (vrsta == 0) {
			imageView.setImageDrawable(null);
		} else {
			imageView.setImageResource(R.drawable.app_icon);
		}
	}

	private static Bitmap preuzmi(String url, boolean siva) {
		try {
			InputStream in = new URL(url).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (bitmap == null || !siva) {
				return bitmap;
			}
			Bitmap sivaSlika = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
					Bitmap.Config.ARGB_8888);
			ColorMatrix cm = new ColorMatrix();
			cm.setSaturation(0);
			Paint paint = new Paint();
			paint.setColorFilter(new ColorMatrixColorFilter(cm));
			new Canvas(sivaSlika).drawBitmap(bitmap, 0, 0, paint);
			return sivaSlika;
		} catch (Exception e) {
			return null;
		}
	}
}
