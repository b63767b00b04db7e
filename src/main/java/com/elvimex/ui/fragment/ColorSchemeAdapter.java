/*
 * Binds cursor rows to list rows that show a scheme name, five color swatches and an optional
 * photo thumbnail. newView inflates a row and caches its child views in a ViewHolder stored as the
 * view's tag. bindView reads that holder back and fills it from fixed cursor columns. The
 * constructor also installs a placeholder bitmap on the shared BitmapManager singleton, which then
 * loads thumbnails asynchronously.
 */
package com.elvimex.ui.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbebex.utils.BitmapManager;
import com.lanbebex.utils.misc.MiscUtils;
import com.elvimex.R;
import com.elvimex.ui.widgets.RectangleView;
import com.lanbebex.utils.ui.widgets.RotateableImageView;

public class ColorSchemeAdapter extends SimpleCursorAdapter {

	private LayoutInflater inflater;
	private int sizeThumbnail;
	private int rowLayout;
	private boolean showImageInList;

	public ColorSchemeAdapter(Context context, int layoutResId, Cursor c, boolean showImageInList) {
		// Empty from/to arrays make the base class map no columns, because bindView does all
		// binding by hand.
		super(context, layoutResId, c,  new String[] {}, new int[] {}, 0);

		inflater = LayoutInflater.from(context);
		rowLayout = layoutResId;
		this.showImageInList = showImageInList;
		Resources res = context.getResources();
		// getDimension returns pixels as a float and the cast truncates, so 48.6 becomes 48.
		sizeThumbnail = (int) res.getDimension(R.dimen.size_thumbnail);

		Options options = new Options();
		// Marks the placeholder's decoded pixels as purgeable under memory pressure.
		options.inPurgeable = true;
		// The placeholder is set on a singleton, so each new adapter replaces it for every user of
		// BitmapManager.INSTANCE.
		BitmapManager.INSTANCE.setPlaceholder(BitmapFactory.decodeResource(res, R.drawable.no_thumb,
				options));
	}

	/**
	 * Caches child lookups so binding a recycled row avoids repeated findViewById calls.
	 */
	private static class ViewHolder {
		TextView name;
		
		RectangleView color1;
		RectangleView color2;
		RectangleView color3;
		RectangleView color4;
		RectangleView color5;

		RotateableImageView image;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = inflater.inflate(rowLayout, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.name = (TextView) view.findViewById(R.id.name);
		holder.color1 = (RectangleView) view.findViewById(R.id.color1);
		holder.color2 = (RectangleView) view.findViewById(R.id.color2);
		holder.color3 = (RectangleView) view.findViewById(R.id.color3);
		holder.color4 = (RectangleView) view.findViewById(R.id.color4);
		holder.color5 = (RectangleView) view.findViewById(R.id.color5);
		if (showImageInList) {
			// The image stays null when thumbnails are off, and bindView checks both conditions
			// before using it.
			holder.image = (RotateableImageView) view.findViewById(R.id.image);
		}
		// bindView casts this tag back, so it only works on views created by newView.
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();
		// Column 1 holds the name; column 2 holds the image path.
		holder.name.setText(cursor.getString(1));
		// five colors, each as hue, saturation and value read from columns 4 to 18
		float [][] hsv = new float [5] [3];
		
		hsv[0][0] = cursor.getFloat(4);
		hsv[0][1] = cursor.getFloat(5);
		hsv[0][2] = cursor.getFloat(6);
		// HSVToColor takes hue in degrees and saturation and value from 0 to 1, so {0, 1, 1} gives
		// opaque red 0xFFFF0000.
		int color = Color.HSVToColor(hsv[0]);
		holder.color1.setColor(color);
		
		hsv[1][0] = cursor.getFloat(7);
		hsv[1][1] = cursor.getFloat(8);
		hsv[1][2] = cursor.getFloat(9);
		color = Color.HSVToColor(hsv[1]);
		holder.color2.setColor(color);
		
		hsv[2][0] = cursor.getFloat(10);
		hsv[2][1] = cursor.getFloat(11);
		hsv[2][2] = cursor.getFloat(12);
		color = Color.HSVToColor(hsv[2]);
		holder.color3.setColor(color);
		
		hsv[3][0] = cursor.getFloat(13);
		hsv[3][1] = cursor.getFloat(14);
		hsv[3][2] = cursor.getFloat(15);
		color = Color.HSVToColor(hsv[3]);
		holder.color4.setColor(color);
		
		hsv[4][0] = cursor.getFloat(16);
		hsv[4][1] = cursor.getFloat(17);
		hsv[4][2] = cursor.getFloat(18);
		color = Color.HSVToColor(hsv[4]);
		holder.color5.setColor(color);
	
		if (showImageInList && holder.image != null) {
			String path = cursor.getString(2);
			// The rotation angle is derived from the photo at this path and applied to the view
			// before its bitmap arrives.
			holder.image.setRotateAngle(MiscUtils.getPhotoRotateAngle(path));
			// Requests a square thumbnail of sizeThumbnail pixels per side.
			BitmapManager.INSTANCE.loadBitmap(path, holder.image, sizeThumbnail, sizeThumbnail);
		}
	}
}
