/*
 * Loads images from URLs away from the calling thread and keeps them in a URL-keyed map of soft
 * references. loadBitmap returns a cached bitmap at once. Otherwise it returns null and starts a
 * thread that downloads, scales and caches the image, then hands it through a Handler to
 * ImageCallback.imageLoaded.
 */
package com.brivivex.edu.babysong.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AsyncLoadBitmapCache {
	private Map<String, SoftReference<Bitmap>> imageCache;

	/**
	 * These are static, so constructing any instance changes the target size for later loads from
	 * every instance.
	 */
	private static int bitmapWidth;
	private static int bitmapHeight;

	public AsyncLoadBitmapCache(int iBitmapWidth, int iBitmapHeight) {
		bitmapWidth = iBitmapWidth;
		bitmapHeight = iBitmapHeight;
		imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	}

	// returns the cached bitmap, or null and loads it in the background
	public Bitmap loadBitmap(final String imageUrl,
			final String imageUrlTag, final ImageCallback imageCallback) {
		// A key whose soft reference has been cleared by the garbage collector falls through and
		// is downloaded again.
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Bitmap> softReference = imageCache
					.get(imageUrl);
			Bitmap cachedBitmap = softReference.get();
			if (cachedBitmap != null) {
				return cachedBitmap;
			}
		}
		// Built here so it binds to the calling thread's Looper; loadBitmap must therefore run on
		// a Looper thread such as the UI thread, and the callback runs there.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Bitmap) message.obj, imageUrl,
						imageUrlTag);
			}
		};
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = loadImageFromUrl(imageUrl);
				// A failed load caches nothing and never invokes the callback.
				if (bitmap != null) {
					imageCache
							.put(imageUrl, new SoftReference<Bitmap>(bitmap));
					Message message = handler.obtainMessage(0, bitmap);
					handler.sendMessage(message);
				}
			}
		}.start();
		return null;
	}

	public static Bitmap loadImageFromUrl(String imageUrl) {
		InputStream is = null;
		try {
			URL url = new URL(imageUrl);
			is = (InputStream) url.getContent();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Bitmap bitmap = BitmapFactory.decodeStream(is);
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Scales to the static size, then recycles the decoded original; a failed decode forces
		// the result to null.
		Bitmap returnBitmap = Tools.createScaledBitmap(bitmap, bitmapWidth, bitmapHeight);
		if (bitmap != null) bitmap.recycle();
		else returnBitmap = null;
		return returnBitmap;
	}

	public interface ImageCallback {
		public void imageLoaded(Bitmap imageBitmap, String imageUlr,
				String imageUrlTag);
	}
}
