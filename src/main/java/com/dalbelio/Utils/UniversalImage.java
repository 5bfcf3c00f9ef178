package com.dalbelio.Utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Decodes images from the assets. Between Init() and Destroy() a cache is open, so an image that
 * several splashes share is decoded once.
 */
public class UniversalImage {
	private static final String TAG = "UniversalImage";

	/**
	 * Null means no cache, so each getImage decodes again.
	 */
	private static HashMap<String, Bitmap> sCache = null;

	public static void Init() {
		sCache = new HashMap<String, Bitmap>();
	}

	public static void Destroy() {
		sCache = null;
	}

	/** Returns null when the asset can't be read or decoded. */
	public static Bitmap getImage(Context context, AssetManager manager, String path) {
		if (sCache != null && sCache.containsKey(path)) {
			return sCache.get(path);
		}
		Bitmap bitmap = null;
		try {
			InputStream in = manager.open(path);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			Log.e(TAG, "can't read " + path);
		}
		// Only a decoded bitmap is cached, so an asset that failed is read again on the next call.
		if (sCache != null && bitmap != null) {
			sCache.put(path, bitmap);
		}
		return bitmap;
	}
}
