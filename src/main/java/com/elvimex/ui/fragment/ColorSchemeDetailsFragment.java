/*
 * Shows one stored color scheme: five color swatches built from HSV values, a photo and a spectrum
 * thumbnail, and the name of its rule. The scheme URI kept in the fragment arguments drives a
 * cursor loader. When its row arrives, updateView fills the screen and, if needed, starts a second
 * loader that maps each rule of the scheme's group to a URI in schemesUri. The dropdown builds its
 * rule list from that array, and selectRule takes a position in that list, switches the URI and
 * restarts the data loader. The screen flipper shows progress until the row has been loaded.
 */
package com.elvimex.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.analytics.tracking.android.EasyTracker;
import com.lanbebex.utils.image.ImageResizer;
import com.lanbebex.utils.misc.LogUtils;
import com.lanbebex.utils.misc.MiscUtils;
import com.lanbebex.utils.misc.StorageHelper;
import com.lanbebex.utils.misc.UiUtils;
import com.lanbebex.utils.ui.widgets.RotateableImageView;
import com.elvimex.R;
import com.elvimex.model.Rule;
import com.elvimex.provider.ColorSchemesQuery;
import com.elvimex.provider.DatabaseHandler;
import com.elvimex.provider.MacawContract;
import com.elvimex.service.GenerateColorSchemeReturnInfo;
import com.elvimex.ui.activity.ColorSchemeActivity;
import com.elvimex.ui.activity.ImageActivity;
import com.elvimex.ui.activity.NotAvailableActivity;
import com.elvimex.ui.activity.ProVersionActivity;
import com.elvimex.ui.widgets.RectangleView;
import com.elvimex.utils.AppParams;

import java.util.ArrayList;
import java.util.List;

public class ColorSchemeDetailsFragment extends MacawFragment implements
		View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Child indexes of screenFlipper: the progress view, then the loaded content.
	 */
	private static final int FLIPPER_PROGRESS = 0;
	private static final int FLIPPER_SCREEN = 1;
	/**
	 * The two loader ids must differ so onCreateLoader and onLoadFinished can tell the queries
	 * apart.
	 */
	private static final int LOADER_ID_DATA = 1;
	private static final int LOADER_ID_COLOR_SCHEMES_GROUP = 3;

	/**
	 * Set in onAttach only when the activity implements OnFragmentListener; otherwise it stays
	 * null.
	 */
	private OnFragmentListener listener;
	private RectangleView color1;
	private RectangleView color2;
	private RectangleView color3;
	private RectangleView color4;
	private RectangleView color5;
	private RotateableImageView picture;
	private ImageView graph;
	private String picturePath;
	private String spectrumPath;
	/**
	 * Five rows, one per swatch, each holding hue, saturation and value as read from cursor
	 * columns 4 to 18.
	 */
	private float[][] hsv;
	private TextView currentRuleView;
	/**
	 * Maps a position in the dropdown's available part to a rule index into schemesUri.
	 */
	private int[] schemesMapping;
	/**
	 * Indexed by rule value 0 to 7; a null slot means the group has no scheme for that rule, and
	 * the whole array is null until the group loader finishes.
	 */
	private Uri[] schemesUri;
	/**
	 * Count of available rules; dropdown positions at or above it are the "N/A" entries.
	 */
	private int schemesNaStart;
	/**
	 * Taken from ColorSchemeActivity; with any other host it stays null.
	 */
	private ImageResizer mImageWorker;

	private ViewFlipper screenFlipper;
	private TextView progressText;

	private ViewFlipper imageFlipper;
	private static final int FLIPPER_GRAPH = 0;
	private static final int FLIPPER_PICTURE = 1;
	/**
	 * Used directly as the imageFlipper child index, so FLIPPER_GRAPH and FLIPPER_PICTURE must
	 * match the layout's child order.
	 */
	private int flipperSelected = FLIPPER_GRAPH;
	/**
	 * When false, imageFlipper and the tab views are never looked up and stay null.
	 */
	private boolean showPicturesInTabs;
	private boolean wentToUpgrade = false;

	public interface OnFragmentListener {
		/**
		 * Called when the color is clicked
		 * 
		 * @param uri the uri for the color scheme
		 * @param colorIndex the color index 0-4
		 */
		void onColor(Uri uri, int colorIndex);
		/**
		 * Called to enable the action bar after finished with the progressbar
		 * 
		 */
		void enableActionBar();
	}

	public void setGenerateColorScheme(boolean value) {
		// Like the other argument setters, this needs getArguments() to be non-null.
		getArguments().putBoolean("generate_color_scheme", value);
		getActivity().getIntent().putExtra("generate_color_scheme", value);
	}

	@Override
	public void setUri(Uri uri) {
		getArguments().putParcelable("_uri", uri);
		// Also sets the activity intent's data, so it names the same scheme.
		getActivity().getIntent().setData(uri);
	}

	public int getGroupId() {
		// Returns -1 until updateView has stored a group id.
		return getArguments().getInt("group_id", -1);
	}

	public void setGroupId(int groupId) {
		getArguments().putInt("group_id", groupId);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Check that the container activity has implemented the
		// callback interface. If not, only log it.
		try {
			listener = (OnFragmentListener) activity;
		} catch (ClassCastException e) {
			LogUtils.d("Activity doesn't implement needed interface");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The tab choice is restored before the views are set up, so setDisplayedChild and
		// tabGroup.check below use it.
		if (savedInstanceState != null) {
			flipperSelected = savedInstanceState.getInt("flipperSelected");
		}

		// Inflate the layout
		final View view = inflater.inflate(
				R.layout.fragment_color_scheme_details, container, false);

		UiUtils.fixBackgroundRepeat(view);

		color1 = (RectangleView) view.findViewById(R.id.color1);
		color1.setOnClickListener(this);
		color2 = (RectangleView) view.findViewById(R.id.color2);
		color2.setOnClickListener(this);
		color3 = (RectangleView) view.findViewById(R.id.color3);
		color3.setOnClickListener(this);
		color4 = (RectangleView) view.findViewById(R.id.color4);
		color4.setOnClickListener(this);
		color5 = (RectangleView) view.findViewById(R.id.color5);
		color5.setOnClickListener(this);

		picture = (RotateableImageView) view.findViewById(R.id.picture);
		graph = (ImageView) view.findViewById(R.id.graph);
		picture.setOnClickListener(this);
		graph.setOnClickListener(this);

		// Dropdown for choosing the color rule
		view.findViewById(R.id.dropdown).setOnClickListener(this);

		screenFlipper = (ViewFlipper) view.findViewById(R.id.screen_flipper);
		progressText = (TextView) view.findViewById(R.id.progress_text);

		showPicturesInTabs = getResources().getBoolean(R.bool.show_pictures_in_tabs);

		if (showPicturesInTabs) {
			imageFlipper = (ViewFlipper) view.findViewById(R.id.image_flipper);
			imageFlipper.setDisplayedChild(flipperSelected);

			RadioGroup tabGroup = (RadioGroup) view.findViewById(R.id.group_tabs);
			UiUtils.fixBackgroundRepeat(tabGroup);

			// The listener is registered before check(), so the initial check fires
			// onCheckedChanged, which sets flipperSelected again and sends a tab event.
			tabGroup.setOnCheckedChangeListener(new TabChangedListener());

			// Any other value leaves no tab checked.
			switch (flipperSelected) {
				case FLIPPER_GRAPH:
					tabGroup.check(R.id.tab_graph);
					break;
				case FLIPPER_PICTURE:
					tabGroup.check(R.id.tab_picture);
					break;
			}
		}

		currentRuleView = (TextView) view.findViewById(R.id.current_rule);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (ColorSchemeActivity.class.isInstance(getActivity())) {
			mImageWorker = ((ColorSchemeActivity) getActivity()).getImageWorker();
		}

		if (savedInstanceState != null) {
			LogUtils.d("HEREEEEE!");
			// The cast is taken only when the restored array's runtime type is Uri[]. Otherwise
			// schemesUri stays null, and updateView rebuilds it through the group loader.
			Parcelable[] savedUris = savedInstanceState.getParcelableArray("schemesUri");
			if ((savedUris != null) && (savedUris instanceof Uri[])) {
				schemesUri = (Uri[]) savedUris;
			}
			// Mapping state is restored only with full access, matching what onSaveInstanceState
			// writes.
			if (AppParams.hasFullAccess) {
				schemesMapping = savedInstanceState.getIntArray("schemesMapping");
				schemesNaStart = savedInstanceState.getInt("schemesNaStart");
			}
		}

		// Prepare the loader. Either re-connect with an existing one,or start a
		// new one.
		if (getUri() != null) {
			progressText.setText(R.string.getting_color_palette);
			screenFlipper.setDisplayedChild(FLIPPER_PROGRESS);

			getLoaderManager().initLoader(LOADER_ID_DATA, null, this);
		} else {
			progressText.setText(R.string.generating_color_scheme);
			screenFlipper.setDisplayedChild(FLIPPER_PROGRESS);
		}
	}

	@Override
	public void onStart() {
		EasyTracker.getTracker().sendView("Color Palette Details Screen");

		// Refresh the options menu after returning from the upgrade screen
		if (wentToUpgrade) {
			wentToUpgrade = false;
			getActivity().supportInvalidateOptionsMenu();
		}

		super.onStart();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("flipperSelected", flipperSelected);

		outState.putParcelableArray("schemesUri", schemesUri);
		if (AppParams.hasFullAccess) {
			outState.putIntArray("schemesMapping", schemesMapping);
			outState.putInt("schemesNaStart", schemesNaStart);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// An unknown id returns null.
		CursorLoader cl = null;

		switch (id) {
			case LOADER_ID_DATA:
				cl = new CursorLoader(getActivity(), getUri(), ColorSchemesQuery.PROJECTION,
						null, null, MacawContract.ColorSchemes.DEFAULT_SORT_ORDER);
				break;
			case LOADER_ID_COLOR_SCHEMES_GROUP:
				// The group id comes from updateView, which stores it before starting this loader.
				cl = new CursorLoader(getActivity(), MacawContract.ColorSchemes.buildGroupUri(getGroupId()),
						ColorSchemesQuery.PROJECTION_GROUP, null, null, MacawContract.ColorSchemes.DEFAULT_SORT_ORDER);
				break;
		}
		
		return cl;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

		switch (loader.getId()) {
			case LOADER_ID_DATA:

				updateView(cursor);
				screenFlipper.setDisplayedChild(FLIPPER_SCREEN);

				break;
			case LOADER_ID_COLOR_SCHEMES_GROUP:
				if ((cursor != null) && (cursor.moveToFirst())) {
					// There are eight slots, one per rule value. Column 0 is the scheme id and
					// column 1 the rule used as the index, so rules must lie in 0 to 7. When two
					// rows share a rule, the later row wins.
					schemesUri = new Uri[8];
					do {
						int id = cursor.getInt(0);
						int rule = cursor.getInt(1);
						schemesUri[rule] = MacawContract.UriHandler.buildUri(MacawContract.ColorSchemes.CONTENT_URI, id);

					} while (cursor.moveToNext());
				}
				// The loader is destroyed after one pass, and updateView starts it again only
				// while schemesUri is null, so the mapping is built once per group.
				getLoaderManager().destroyLoader(LOADER_ID_COLOR_SCHEMES_GROUP);
				break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		LogUtils.d("onLoaderReset");
	}

	/**
	 * Switches to the generated color scheme and loads its data
	 * 
	 */
	public void switchToColorScheme(GenerateColorSchemeReturnInfo retInfo) {
		// The arguments are updated before initLoader, so a newly created loader queries the new
		// URI. If a data loader with this id already exists, initLoader keeps it.
		setGenerateColorScheme(false);
		setUri(retInfo.uri);
		getLoaderManager().initLoader(LOADER_ID_DATA, null, this);
		// This needs listener to be non-null.
		listener.enableActionBar();
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();

		// The swatch indexes 0 to 4 follow the order color1 to color5.
		if (id == R.id.color1) {
			listener.onColor(getUri(), 0);

		} else if (id == R.id.color2) {
			listener.onColor(getUri(), 1);

		} else if (id == R.id.color3) {
			listener.onColor(getUri(), 2);

		} else if (id == R.id.color4) {
			listener.onColor(getUri(), 3);

		} else if (id == R.id.color5) {
			listener.onColor(getUri(), 4);

		} else if (id == R.id.dropdown) {
			String[] items;
			if (AppParams.hasFullAccess) {
				// Example: with schemes only at rules 0, 2 and 5, the list shows those three names
				// and then the other five with " N/A". schemesMapping begins [0,2,5],
				// schemesNaStart is 3, and position 1 loads schemesUri[2].
				schemesMapping = new int[8];
				schemesNaStart = 0;
				if (schemesUri != null) {
					List<String> list = new ArrayList<String>();
					int count = 0;
					for (int i = 0; i < 8; i++) {
						if (schemesUri[i] != null) {
							list.add(Rule.getRuleName(i));
							schemesMapping[count] = i;
							count++;
						}
					}
					schemesNaStart = count;
					for (int i = 0; i < 8; i++) {
						if (schemesUri[i] == null) {
							list.add(Rule.getRuleName(i) + " N/A");
						}
					}

					items = list.toArray(new String[0]);
				} else {
					// Before the group has loaded, only the real-colors rule is listed. selectRule
					// returns early while schemesUri is null.
					items = new String[] {Rule.getRuleName(Rule.REAL.getValue())};
					schemesMapping[0] = Rule.REAL.getValue();
				}
			} else {
				// The free version shows a fixed resource list, and selectRule accepts only
				// position 0 from it.
				items = getResources().getStringArray(R.array.rule_items);
			}
			dialogListener.showMyDialog(1,
					getString(R.string.color_rules), items);

			EasyTracker.getTracker().sendEvent("ui_action", "click", "dropdown_rules", 0L);
		} else if (id == R.id.picture) {
			boolean isSpectrum = StorageHelper.isAvailable(spectrumPath);
			boolean isPicture = StorageHelper.isAvailable(picturePath);

			String[] imagePaths = null;
			String[] imageTitles = null;
			int startPosition = 0;

			// When both images exist, the viewer opens on the photo at position 1 with the
			// spectrum also in the pager. A spectrum alone opens nothing from this tap.
			if (isSpectrum && isPicture) {
				imagePaths = new String[] {
						spectrumPath, picturePath
				};
				imageTitles = new String[] {
						getString(R.string.spectrum), getString(R.string.photo)
				};
				startPosition = 1;
			} else if (isPicture) {
				imagePaths = new String[] {
					picturePath
				};
				imageTitles = new String[] {
					getString(R.string.photo)
				};
				startPosition = 0;
			}
			
			if (imagePaths != null) {
				Intent intent = new Intent(getActivity(), ImageActivity.class);
				intent.putExtra("image_paths", imagePaths);
				intent.putExtra("image_titles", imageTitles);
				intent.putExtra("pager_start_position", startPosition);
				startActivity(intent);
			}

		} else if (id == R.id.graph) {
			boolean isSpectrum = StorageHelper.isAvailable(spectrumPath);
			boolean isPicture = StorageHelper.isAvailable(picturePath);

			String[] imagePaths = null;
			String[] imageTitles = null;

			// The spectrum always comes first here. A photo alone opens nothing from this tap.
			if (isSpectrum && isPicture) {
				imagePaths = new String[] {
					spectrumPath, picturePath
				};
				imageTitles = new String[] {
					getString(R.string.spectrum), getString(R.string.photo)
				};
			} else if (isSpectrum) {
				imagePaths = new String[] {
					spectrumPath
				};
				imageTitles = new String[] {
					getString(R.string.spectrum)
				};
			}

			if (imagePaths != null) {
				Intent intent = new Intent(getActivity(), ImageActivity.class);
				intent.putExtra("image_paths", imagePaths);
				intent.putExtra("image_titles", imageTitles);
				intent.putExtra("pager_start_position", 0);
				startActivity(intent);
			}
		}
	}

	/**
	 * which is a dropdown position, not a rule value. With full access it is translated through
	 * schemesMapping.
	 */
	public void selectRule(int which) {
		LogUtils.d("Selected rule " + which);

		if (AppParams.hasFullAccess) {
			if (schemesUri == null) {
				return;
			}


			if (which < schemesNaStart) {
				// The loader is destroyed first because initLoader with an existing id would keep
				// the old query for the previous URI.
				getLoaderManager().destroyLoader(LOADER_ID_DATA);

				// The old URI must be read before setUri overwrites it in the arguments.
				Uri oldUri = getUri();
				Uri newUri = schemesUri[schemesMapping[which]];
				DatabaseHandler.updateActiveColorScheme(oldUri, newUri);
				setUri(newUri);

				progressText.setText(R.string.getting_color_palette);
				screenFlipper.setDisplayedChild(FLIPPER_PROGRESS);

				getLoaderManager().initLoader(LOADER_ID_DATA, null, this);

				String ruleName = Rule.getRuleName(schemesMapping[which]);
				EasyTracker.getTracker().sendEvent("ui_action", "click", "rule " + ruleName, 0L);
			} else {
				Intent intent = new Intent(getActivity(), NotAvailableActivity.class);
				startActivity(intent);

				EasyTracker.getTracker().sendEvent("ui_action", "click", "rule N/A", 0L);
			}
		} else {
			if (which > 0) { //we only provide the real colors rule for the free version
				Intent intent = new Intent(getActivity(), ProVersionActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

				// onStart() invalidates the options menu when we come back
				wentToUpgrade = true;
			}
		}
	}

	public String getGraphPath() {
		return spectrumPath;
	}

	/**
	 * Column indexes used: 2 is the picture path, 3 the rule, 4 to 18 the HSV triplets, 19 the
	 * spectrum path and 20 the group id.
	 */
	private void updateView(Cursor cursor) {
		if ((cursor != null) && (cursor.moveToFirst())) {
			if (schemesUri == null) {
				// The group loader is started only while schemesUri is null; a negative group id
				// or a detached fragment skips it.
				int groupId = cursor.getInt(20);
				setGroupId(groupId);
				if ((groupId >= 0) && (getActivity() != null)) {
					getLoaderManager().initLoader(LOADER_ID_COLOR_SCHEMES_GROUP, null, this);
				}
			}

			// get values from database
			hsv = new float[5][3];
			hsv[0][0] = cursor.getFloat(4);
			hsv[0][1] = cursor.getFloat(5);
			hsv[0][2] = cursor.getFloat(6);
			// HSVToColor returns an opaque ARGB int; for example hue 0, saturation 1, value 1
			// gives 0xFFFF0000.
			int color = Color.HSVToColor(hsv[0]);
			color1.setColor(color);

			hsv[1][0] = cursor.getFloat(7);
			hsv[1][1] = cursor.getFloat(8);
			hsv[1][2] = cursor.getFloat(9);
			color = Color.HSVToColor(hsv[1]);
			color2.setColor(color);

			hsv[2][0] = cursor.getFloat(10);
			hsv[2][1] = cursor.getFloat(11);
			hsv[2][2] = cursor.getFloat(12);
			color = Color.HSVToColor(hsv[2]);
			color3.setColor(color);

			hsv[3][0] = cursor.getFloat(13);
			hsv[3][1] = cursor.getFloat(14);
			hsv[3][2] = cursor.getFloat(15);
			color = Color.HSVToColor(hsv[3]);
			color4.setColor(color);

			hsv[4][0] = cursor.getFloat(16);
			hsv[4][1] = cursor.getFloat(17);
			hsv[4][2] = cursor.getFloat(18);
			color = Color.HSVToColor(hsv[4]);
			color5.setColor(color);

			picturePath = cursor.getString(2);
			// Loading needs mImageWorker, which is set only under ColorSchemeActivity. An empty
			// path or a failed storage check shows the placeholder instead.
			if (!TextUtils.isEmpty(picturePath) && StorageHelper.isAvailable()) {
				picture.setRotateAngle(MiscUtils.getPhotoRotateAngle(picturePath));
				// The size is set before each load because the same worker loads both images.
				mImageWorker.setImageSize(400, 400);
				mImageWorker.loadImage(picturePath, picture);
			} else {
				picture.setImageResource(R.drawable.no_thumb);
			}

			spectrumPath = cursor.getString(19);
			if (!TextUtils.isEmpty(spectrumPath) && StorageHelper.isAvailable()) {
				mImageWorker.setImageSize(400, 400);
				mImageWorker.loadImage(spectrumPath, graph);
			} else {
				graph.setImageResource(R.drawable.no_thumb);
			}
			
			// The saved tab selection is applied again once the images are set.
			if (showPicturesInTabs) {
				imageFlipper.setDisplayedChild(flipperSelected);
			}

			int rule = cursor.getInt(3);
			currentRuleView.setText(Rule.getRuleName(rule));
		}
	}

	/**
	 * Records the chosen tab in flipperSelected so it survives recreation through
	 * onSaveInstanceState.
	 */
	private class TabChangedListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == R.id.tab_graph) {
				flipperSelected = FLIPPER_GRAPH;
				imageFlipper.setDisplayedChild(flipperSelected);

				EasyTracker.getTracker().sendEvent("ui_action", "click", "spectrum_tab", 0L);
			} else if (checkedId == R.id.tab_picture) {
				flipperSelected = FLIPPER_PICTURE;
				imageFlipper.setDisplayedChild(flipperSelected);

				EasyTracker.getTracker().sendEvent("ui_action", "click", "photo_tab", 0L);
			}
		}
	}
}
