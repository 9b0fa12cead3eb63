/*
 * Checks that pictures from the /img/ path of the server named by JSONParser.SERVER_PROPERTY reach
 * image views. ImageLoader should show them in colour and ImageLoaderGrayscale with equal red,
 * green and blue. A view rebound to an empty address, or given an address that fails, must end
 * with some drawable that is not the 64-pixel-wide picture.
 */
package rs.alrerio.sbpartyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import rs.alrerio.sbpartyapp.lib.JSONParser;
import rs.alrerio.sbpartyapp.slike.ImageLoader;
import rs.alrerio.sbpartyapp.slike.ImageLoaderGrayscale;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest extends AppTest {

	/**
	 * Reads the pixel at (1, 1). It throws ClassCastException when the view holds a drawable that
	 * is not a BitmapDrawable, so call it only once loaded is true.
	 */
	static int pixel(ImageView v) {
		return ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(1, 1);
	}

	boolean loaded(ImageView v) {
		// A width of 64 is what tells the downloaded picture from any other bitmap. A null
		// drawable gives false, because instanceof fails on null.
		return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == 64;
	}

	@Test
	public void picturesLoadInColourOrGreyAndOnlyIntoTheViewStillBoundToThem() throws Exception {
		String url = System.getProperty(JSONParser.SERVER_PROPERTY) + "/img/placeholder.png";
		ImageView colour = new ImageView(app), grey = new ImageView(app), rebound = new ImageView(app), failed = new ImageView(app);
		new ImageLoader(app, 1).DisplayImage(url + "?colour", colour);
		new ImageLoaderGrayscale(app).DisplayImage(url + "?grey", grey, true);
		ImageLoader loader = new ImageLoader(app, 1);
		loader.DisplayImage(url + "?rebound", rebound);
		// The same view is rebound at once to an empty address, so the picture asked for just
		// before must not land in it.
		loader.DisplayImage("", rebound);
		// /none/ does not start with /img/, so the server treats this as an API call and answers
		// with JSON, not an image.
		new ImageLoader(app, 1).DisplayImage(url.replace("/img/", "/none/"), failed);
		waitUntil(() -> loaded(colour) && loaded(grey));
		// Once both good views have loaded, the main looper keeps running for about 300 ms more,
		// so any late result for the rebound or failed view has time to arrive before the
		// assertions.
		for (int i = 0; i < 30; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertEquals(Color.rgb(230, 120, 30), pixel(colour));
		int g = pixel(grey);
		assertTrue(Color.red(g) == Color.green(g) && Color.green(g) == Color.blue(g));
		assertTrue(!loaded(rebound) && rebound.getDrawable() != null);
		assertTrue(!loaded(failed) && failed.getDrawable() != null);
	}
}
