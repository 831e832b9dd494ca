/*
 * Supplies a profile image by trying three sources in order: a bundled resource looked up by the
 * image's MD5, then a PNG saved earlier in app-private storage, then a download from the URL. A
 * saved file counts only when the MD5 recorded in private preferences under md5PropName matches
 * the current MD5. Each successful download is written to fileName.png and its MD5 recorded, so
 * the next call reads it from disk.
 */
package com.mirabex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.norvazo.logging.LogFactory;
import com.norvazo.utils.ImageUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class BitmapLazyLoader {
	private static final String PREF = "mirabex.loader.pref";

	/**
	 * Maps MD5 strings to drawable resource ids; it is static, so all instances share one map, and
	 * it is filled only while it is empty.
	 */
	private static final HashMap<String, Integer> cachedProfile = 
			new HashMap<String, Integer>();

	private final Context context;

	public BitmapLazyLoader(Context context) {
		this.context = context;


		if (cachedProfile.isEmpty())
			ImageCacheFiller.fillCache(context, cachedProfile);
	}

	private String getProperty(String name){
		SharedPreferences settings = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
		return settings.getString(name, null);
	}

	/**
	 * True when the MD5 has a bundled resource or matches the MD5 of the last saved file;
	 * currentMd5 must not be null.
	 */
	public boolean isCached(String md5PropName, String currentMd5){
		if(cachedProfile.containsKey(currentMd5))
			return true;

		String md5 = getProperty(md5PropName);
		return currentMd5.equals(md5);
	}

	public Drawable loadDrawable(String md5PropName, String fileName,
			String currentProfileMD5, String url) {
		Drawable drawable;
		if (cachedProfile.containsKey(currentProfileMD5))
			drawable = context.getResources().getDrawable(cachedProfile.get(currentProfileMD5));
		else{
			Bitmap bitmap = loadBitmap(md5PropName, fileName, currentProfileMD5, url);
			drawable = bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
		}

		return drawable;
	}

	/**
	 * The MD5 is recorded only after the file is written and closed, so a failed write leaves the
	 * old record and the image is fetched again on a later call.
	 */
	private void saveBitmap(Bitmap bitmap,
			String fileName,
			String md5PropName, 
			String currentProfileMD5) {
		try {
			FileOutputStream out = 
					context.openFileOutput(fileName + ".png",
							Context.MODE_PRIVATE);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			// PNG is a lossless format, the compression factor (100) is ignored
			out.close();
			SharedPreferences settings = context.getSharedPreferences(PREF,Context.MODE_PRIVATE); 
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(md5PropName, currentProfileMD5);
			editor.commit();
		} catch (FileNotFoundException e) {
			LogFactory.get().e(BitmapLazyLoader.class, "can't open output file", e);
		} catch (Exception e){
			LogFactory.get().e(BitmapLazyLoader.class, "can't close output file", e);
		}
	}


	public Bitmap loadBitmap(String md5PropName, 
			String fileName, 
			String currentProfileMD5, 
			String url) {
		String md5 = getProperty(md5PropName);

		Bitmap bitmap = null;
		// A bundled resource is returned directly only if it is a BitmapDrawable; any other
		// drawable type falls through to the disk and network steps.
		Drawable drawable = cachedProfile.containsKey(currentProfileMD5) ? 
				context.getResources().getDrawable(cachedProfile.get(currentProfileMD5))
				: null;
		if (drawable instanceof BitmapDrawable)
			return ((BitmapDrawable) drawable).getBitmap();
		if (currentProfileMD5.equals(md5)){
			FileInputStream in = null;
			try {
				in = context.openFileInput(fileName + ".png");
				bitmap = BitmapFactory.decodeStream(in);
			} catch (FileNotFoundException e) {
				LogFactory.get().e(BitmapLazyLoader.class, e.getMessage(), e);
			} finally{
				try {
					if (in != null)
						in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (bitmap != null)
				LogFactory.get().i(BitmapLazyLoader.class, "using saved image");

		}
		// Reached on an MD5 mismatch, a missing file or a file that fails to decode; a null
		// download is returned as is and nothing is saved.
		if (bitmap == null){
			bitmap = ImageUtils.getImageBitmap(url);
			if (bitmap != null)
				saveBitmap(bitmap, fileName, md5PropName, currentProfileMD5);
		}

		return bitmap;
	}
}
