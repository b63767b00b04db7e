/*
 * Sets the device wallpaper from a randomly chosen saved colour scheme. It queries all schemes
 * through the content resolver, moves to a random row, reads fifteen HSV floats into five colours
 * and passes them with a random style index to MacawUtils.setWallpaper. Toasts are posted through
 * a Handler so they run on the thread that built the service, not on the worker thread: one at the
 * start, one on an IOException, and one when no schemes exist.
 */
package com.elvimex.service;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.widget.Toast;

import com.lanbebex.utils.misc.LogUtils;
import com.lanbebex.utils.ui.BasicApplication;
import com.elvimex.R;
import com.elvimex.provider.ColorSchemesQuery;
import com.elvimex.provider.MacawContract;
import com.elvimex.utils.MacawUtils;

import java.io.IOException;
import java.util.Random;

/**
 * Chooses a colors scheme and generates a wallpaper with it
 *
 */
public class WallpaperService extends IntentService {
	private static final String TAG = "WallpaperService";
	/**
	 * Created when the service object is constructed, so it posts to that thread's looper while
	 * onHandleIntent runs on a worker thread.
	 */
	private Handler handler = new Handler();
	
	public WallpaperService() {
		super("WallpaperService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		LogUtils.d(TAG, "Set wallpaper");
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(
						BasicApplication.getContext(), // use application context to not get detached
						R.string.setting_random_wallpaper,
						Toast.LENGTH_SHORT).show();
			}
		});

		// get all the info you need from db
		Cursor cursor = getContentResolver().query(
				MacawContract.ColorSchemes.CONTENT_URI, ColorSchemesQuery.PROJECTION,
				null, null, MacawContract.ColorSchemes.DEFAULT_SORT_ORDER);
		// A null cursor skips everything without any toast.
		if(cursor != null){
			if (cursor.getCount() > 0) {
				Random r = new Random();
				// nextInt(count) gives 0 to count-1, always a valid row because count is above
				// zero here.
				int randomPos = r.nextInt(cursor.getCount());
				cursor.moveToPosition(randomPos);
				// columns 4 to 18 hold h, s, v of the five colors
				float[][] hsv = new float[5][3];
				// Indexes follow the column order of ColorSchemesQuery.PROJECTION: colour k uses
				// columns 4+3k to 6+3k, so colour 2 reads 10, 11 and 12.
				hsv[0][0] = cursor.getFloat(4);
				hsv[0][1] = cursor.getFloat(5);
				hsv[0][2] = cursor.getFloat(6);
				
				hsv[1][0] = cursor.getFloat(7);
				hsv[1][1] = cursor.getFloat(8);
				hsv[1][2] = cursor.getFloat(9);
				
				hsv[2][0] = cursor.getFloat(10);
				hsv[2][1] = cursor.getFloat(11);
				hsv[2][2] = cursor.getFloat(12);
				
				hsv[3][0] = cursor.getFloat(13);
				hsv[3][1] = cursor.getFloat(14);
				hsv[3][2] = cursor.getFloat(15);
				
				hsv[4][0] = cursor.getFloat(16);
				hsv[4][1] = cursor.getFloat(17);
				hsv[4][2] = cursor.getFloat(18);

				try {
					// pick a random wallpaper style
					Random prng = new Random();
					// Picks a style from 0 to 6; nextInt(7) never returns 7.
					int randomStyle = prng.nextInt(7);
					MacawUtils.setWallpaper(randomStyle, hsv);
				} catch (IOException ioe) {
					LogUtils.printStackTrace(ioe);
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(
									BasicApplication.getContext(), // use application context to not get detached
									R.string.error_message,
									Toast.LENGTH_SHORT).show();
						}
					});
				}

			} 
			else {
				// notify user no palettes saved
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(
								BasicApplication.getContext(), // use application context to not get detached
								R.string.no_color_palettes_wallpaper,
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			// Closed only when the query returned a cursor, after the wallpaper call and any toast
			// posting.
			cursor.close();
		}
	}
}
