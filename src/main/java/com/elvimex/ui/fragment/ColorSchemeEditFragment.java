/*
 * Edits one five-colour scheme read from a content URI. A CursorLoader row fills five swatches,
 * their triangle markers, and either hex labels or a picture, then a ColorSliders widget edits
 * whichever colour is selected. The selected index lives in the fragment arguments and is mirrored
 * into the host intent. The setup order is: onCreateView wires the views, onActivityCreated starts
 * the loader, and onLoadFinished calls updateView, which builds the sliders and registers
 * layoutListener to call sliders.setup(). Slider values are written back through DatabaseHandler
 * on pause, on a change of selected colour and when the name editor loses focus, but only once the
 * sliders report isInitialized().
 */
package com.elvimex.ui.fragment;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.analytics.tracking.android.EasyTracker;
import com.lanbebex.utils.image.ImageResizer;
import com.lanbebex.utils.misc.LogUtils;
import com.lanbebex.utils.misc.MiscUtils;
import com.lanbebex.utils.misc.StorageHelper;
import com.lanbebex.utils.misc.UiUtils;
import com.lanbebex.utils.ui.BasicApplication;
import com.lanbebex.utils.ui.widgets.BackEditText;
import com.lanbebex.utils.ui.widgets.RotateableImageView;
import com.elvimex.R;
import com.elvimex.provider.ColorSchemesQuery;
import com.elvimex.provider.DatabaseHandler;
import com.elvimex.provider.MacawContract;
import com.elvimex.ui.activity.ColorSchemeActivity;
import com.elvimex.ui.widgets.ColorSliders;
import com.elvimex.ui.widgets.RectangleView;
import com.elvimex.ui.widgets.TriangleView;
import com.elvimex.utils.MacawUtils;

public class ColorSchemeEditFragment extends MacawFragment implements View.OnClickListener,
        View.OnFocusChangeListener, LoaderManager.LoaderCallbacks<Cursor>, ColorSliders.OnColorChanged {

    /**
     * Child indices of screenFlipper: the progress view shows while the loader runs, and the
     * editing screen shows once onLoadFinished has run.
     */
    private static final int FLIPPER_PROGRESS = 0;
    private static final int FLIPPER_SCREEN = 1;

    /**
     * Child indices of titleFlipper: the read-only name label and the name input.
     */
    private static final int FLIPPER_NAME = 0;
    private static final int FLIPPER_EDIT_NAME = 1;
    /**
     * The only id onCreateLoader handles; any other id yields a null loader.
     */
    private static final int LOADER_ID_DATA = 0x01;

    private ViewFlipper screenFlipper, titleFlipper;
    private ColorSliders sliders;
    private TextView progressText, label, vTap, hexa1, hexa2, hexa3, hexa4, hexa5, focusedHexa;
    private BackEditText labelEdit;
    private RotateableImageView picture;
    private RectangleView color1, color2, color3, color4, color5, focusedColor;
    private TriangleView triangle1, triangle2, triangle3, triangle4, triangle5, focusedTriangle;
    /**
     * Five rows, one per colour, each holding hue, saturation and value as read from cursor
     * columns 4 to 18; assigned only in updateView.
     */
    private float[][] hsv;
    private String name;
    // 0 = HSV picker, 1 = RGB picker
    private int currColorPicker = 0;
    /**
     * Resource flag that picks the layout variant: when true the hex labels are looked up and
     * updated, when false the picture is used instead, so the other set of views stays null.
     */
    private boolean showHorColors;

    /**
     * Kept so onDestroyView can unregister layoutListener from the same observer it was added to.
     */
    private ViewTreeObserver observer;
    /**
     * Set only when the host is a ColorSchemeActivity; updateView uses it to load the scheme's
     * picture.
     */
    private ImageResizer mImageWorker;

    /**
     * Selected colour index, 0 to 4, read from the arguments with 0 as default, so the arguments
     * bundle must have been supplied.
     */
    public int getColorIndex() {
        return getArguments().getInt("color_index", 0);
    }

    /**
     * Stores the index in the arguments and, when attached, also in the host intent's extras so
     * both hold the same value.
     */
    public void setColorIndex(int colorIndex) {
        getArguments().putInt("color_index", colorIndex);
        if (getActivity() != null) {
            getActivity().getIntent().putExtra("color_index", colorIndex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restored before updateView builds the sliders, so a recreated fragment reopens the same
        // HSV or RGB picker.
        if (savedInstanceState != null) {
            currColorPicker = savedInstanceState.getInt("colorPicker");
        }
        // inflate the layout
        View view = inflater.inflate(R.layout.fragment_color_scheme_edit, container,
                false);
        UiUtils.fixBackgroundRepeat(view);

        // find and prepare the colors for user interaction
        color1 = (RectangleView) view.findViewById(R.id.color1);
        color1.setOnClickListener(this);
        triangle1 = (TriangleView) view.findViewById(R.id.triangle1);

        color2 = (RectangleView) view.findViewById(R.id.color2);
        color2.setOnClickListener(this);

        triangle2 = (TriangleView) view.findViewById(R.id.triangle2);

        color3 = (RectangleView) view.findViewById(R.id.color3);
        color3.setOnClickListener(this);
        triangle3 = (TriangleView) view.findViewById(R.id.triangle3);

        color4 = (RectangleView) view.findViewById(R.id.color4);
        color4.setOnClickListener(this);
        triangle4 = (TriangleView) view.findViewById(R.id.triangle4);

        color5 = (RectangleView) view.findViewById(R.id.color5);
        color5.setOnClickListener(this);
        triangle5 = (TriangleView) view.findViewById(R.id.triangle5);

        // find and prepare name of the color set for user interaction
        label = (TextView) view.findViewById(R.id.name);
        labelEdit = (BackEditText) view.findViewById(R.id.name_input);
        labelEdit.setTypeface(MacawUtils.getTypeface(0));
        labelEdit.setOnFocusChangeListener(this);
        labelEdit.setSelectAllOnFocus(true);

        // make the soft keyboard go away
        labelEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action is consumed. Moving focus to the root view makes labelEdit
                // lose focus, which runs the save path in onFocusChange.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    getView().requestFocus();
                    handled = true;
                }
                return handled;
            }
        });
        // hide soft keyboard when pressing back button
        labelEdit.setOnImeBackListener(new BackEditText.ImeBackListener() {
            @Override
            public void onImeBack(BackEditText ctrl) {
                // Back with the keyboard open also commits the name, through the same focus loss.
                getView().requestFocus();
            }
        });
        
        titleFlipper = (ViewFlipper) view.findViewById(R.id.title_flipper);
        titleFlipper.setOnClickListener(this);
        // Starts on the read-only label; tapping it or the instruction text switches to the input.
        titleFlipper.setDisplayedChild(FLIPPER_NAME);

        screenFlipper = (ViewFlipper) view.findViewById(R.id.screen_flipper);
        progressText = (TextView) view.findViewById(R.id.progress_text);
        
        vTap = (TextView) view.findViewById(R.id.click_here);
        vTap.setOnClickListener(this);

        // Read from resources so each configuration's layout can choose between hex labels and a
        // picture.
        showHorColors = getResources().getBoolean(R.bool.show_hor_colors);
        
        if (showHorColors) {
            // hexa text for colors
            hexa1 = (TextView) view.findViewById(R.id.hexa1);
            hexa2 = (TextView) view.findViewById(R.id.hexa2);
            hexa3 = (TextView) view.findViewById(R.id.hexa3);
            hexa4 = (TextView) view.findViewById(R.id.hexa4);
            hexa5 = (TextView) view.findViewById(R.id.hexa5);
        } else {
            // the pictures can be rotated and resized
            picture = (RotateableImageView) view.findViewById(R.id.picture);
        }

        RadioGroup tabs = (RadioGroup) view.findViewById(R.id.group_tabs);
        UiUtils.fixBackgroundRepeat(tabs);
        tabs.setOnCheckedChangeListener(pickerListener);

        // Marks the stored colour as focused before any data arrives. Because the index equals
        // itself, the save and hide branch is skipped, so the still-null focusedTriangle is not
        // touched and only the focus fields and marker visibility are set.
        updateColorPicked(getColorIndex());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // allow the use of the background image worker that can handle
        // bitmaps efficiently
        if (ColorSchemeActivity.class.isInstance(getActivity())) {
            mImageWorker = ((ColorSchemeActivity) getActivity()).getImageWorker();
        }

        // Without a URI to load there is nothing to edit, so an error toast is shown and the host
        // activity finishes.
        if (getUri() != null) {
            progressText.setText(R.string.getting_color_palette);
            screenFlipper.setDisplayedChild(FLIPPER_PROGRESS);
            // restartLoader rather than initLoader, so the row is queried again every time the
            // activity is created; results arrive in onLoadFinished.
            getLoaderManager().restartLoader(LOADER_ID_DATA, null, this);
        } else {
            Toast.makeText(BasicApplication.getContext(), R.string.error_message,
                    Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }

    /*
     * set up the sliders once the layout holding them is laid out
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            LogUtils.d(" called ongloballayout()");
            if (sliders != null) {
                LogUtils.d("Sliders not null");
                sliders.setup();
            }
        }
    };

    @Override
    public void onStart() {
        // report the screen view to Google Analytics
        EasyTracker.getTracker().sendView("Color Palette Edit Screen");
        super.onStart();
    }

    @Override
    public void onPause() {
        // when paused, update the database with the current values
        if (sliders != null && sliders.isInitialized()) {
            // Persists the sliders' current HSV under the selected index; skipped before
            // initialisation so unset slider values are never written.
            DatabaseHandler.updateColor(getUri(), getColorIndex(), sliders.getHsv());
        }
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save the id of the used color picker
        outState.putInt("colorPicker", currColorPicker);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cLoader = null;
        // Only LOADER_ID_DATA creates a loader; other ids fall through and return null.
        switch (id) {
            case LOADER_ID_DATA:
                cLoader = new CursorLoader(getActivity(), getUri(), ColorSchemesQuery.PROJECTION,
                        null,
                        null, MacawContract.ColorSchemes.DEFAULT_SORT_ORDER);
        }
        return cLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The sliders are built while the progress view is still showing, then the editing screen
        // is revealed. An empty cursor still reaches the flip, leaving the views unfilled.
        updateView(data);
        screenFlipper.setDisplayedChild(FLIPPER_SCREEN);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onClick(View v) {
        // Each swatch selects its own index; tapping the colour that is already selected does
        // nothing.
        if (v.getId() == R.id.color1) {
            if (getColorIndex() != 0) {
                updateColorPicked(0);
            }
        } else if (v.getId() == R.id.color2) {
            if (getColorIndex() != 1) {
                updateColorPicked(1);
            }
        } else if (v.getId() == R.id.color3) {
            if (getColorIndex() != 2) {
                updateColorPicked(2);
            }
        } else if (v.getId() == R.id.color4) {
            if (getColorIndex() != 3) {
                updateColorPicked(3);
            }
        } else if (v.getId() == R.id.color5) {
            if (getColorIndex() != 4) {
                updateColorPicked(4);
            }
        } else if (v.getId() == R.id.title_flipper) {
            // Requesting focus on the input triggers onFocusChange, which fills it and shows the
            // keyboard.
            titleFlipper.setDisplayedChild(FLIPPER_EDIT_NAME);
            labelEdit.requestFocus();
            EasyTracker.getTracker().sendEvent("ui_action", "click", "edit_name", 0L);
        } else if (v.getId() == R.id.click_here) {
            // The instruction text opens the editor only while the label is shown, so taps during
            // editing are ignored.
            if (titleFlipper.getDisplayedChild() == FLIPPER_NAME) {
                titleFlipper.setDisplayedChild(FLIPPER_EDIT_NAME);
                labelEdit.requestFocus();
                EasyTracker.getTracker().sendEvent("ui_action", "click", "edit_name", 0L);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onChange(float[] hsv) {
        // Updates only the focused swatch, marker and hex label; the value reaches the database
        // later, on pause, a selection change or a name commit. For example, hsv {0, 1, 1} gives
        // opaque red, 0xFFFF0000.
        int color = Color.HSVToColor(hsv);
        focusedColor.setColor(color);
        focusedTriangle.setColor(color);

        if (showHorColors) {
            focusedHexa.setText(MacawUtils.getRgbHexa(color));
        }
    }

    /*
     * show / hide instruction texts for user when focus is gain / lost
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // On gaining focus the label's text is copied into the input with the caret at its end,
        // and the keyboard is shown.
        if (hasFocus) {
            UiUtils.fadeOutInText(vTap, getResources().getString(R.string.enter_name));
            name = label.getText().toString();
            labelEdit.setText(name);
            labelEdit.setSelection(name.length());

            UiUtils.showSoftKeyboard(v);
        } else {
            UiUtils.fadeOutInText(vTap, getResources().getString(R.string.tap_name));
            titleFlipper.setDisplayedChild(FLIPPER_NAME);
            // get text from edit text and update database
            name = labelEdit.getText().toString();
            label.setText(name);

            // make the soft keyboard go away
            UiUtils.hideSoftKeyboard(v);

            // update database with the new info
            if (sliders != null && sliders.isInitialized()) {
                DatabaseHandler.updateColor(getUri(), getColorIndex(), sliders.getHsv());
            }
            DatabaseHandler.updateNameOfColorScheme(getUri(), name);
        }
    }

    /*
     * update the UI with the data from the database
     */
    private void updateView(Cursor data) {
        // get the name of the color scheme
        if (data != null && data.moveToFirst()) {
            // Column layout used here: 1 is the name, 2 the picture path, and 4 to 18 five HSV
            // triples. Colour i uses columns 4+3i to 6+3i, so colour 3 reads 13, 14 and 15.
            name = data.getString(1);
            label.setText(name);
        } else
            return;

        // get the colors from the database cursor
        hsv = new float[5][3];
        hsv[0][0] = data.getFloat(4);
        hsv[0][1] = data.getFloat(5);
        hsv[0][2] = data.getFloat(6);
        int color = Color.HSVToColor(hsv[0]);
        color1.setColor(color);
        if (showHorColors) {
            hexa1.setText(MacawUtils.getRgbHexa(color));
        }
        triangle1.setColor(color);

        hsv[1][0] = data.getFloat(7);
        hsv[1][1] = data.getFloat(8);
        hsv[1][2] = data.getFloat(9);
        color = Color.HSVToColor(hsv[1]);
        color2.setColor(color);
        if (showHorColors) {
            hexa2.setText(MacawUtils.getRgbHexa(color));
        }
        triangle2.setColor(color);

        hsv[2][0] = data.getFloat(10);
        hsv[2][1] = data.getFloat(11);
        hsv[2][2] = data.getFloat(12);
        color = Color.HSVToColor(hsv[2]);
        color3.setColor(color);
        if (showHorColors) {
            hexa3.setText(MacawUtils.getRgbHexa(color));
        }
        triangle3.setColor(color);

        hsv[3][0] = data.getFloat(13);
        hsv[3][1] = data.getFloat(14);
        hsv[3][2] = data.getFloat(15);
        color = Color.HSVToColor(hsv[3]);
        color4.setColor(color);
        if (showHorColors) {
            hexa4.setText(MacawUtils.getRgbHexa(color));
        }
        triangle4.setColor(color);

        hsv[4][0] = data.getFloat(16);
        hsv[4][1] = data.getFloat(17);
        hsv[4][2] = data.getFloat(18);
        color = Color.HSVToColor(hsv[4]);
        color5.setColor(color);
        if (showHorColors) {
            hexa5.setText(MacawUtils.getRgbHexa(color));
        }
        triangle5.setColor(color);

        // display the pictures if it's the case
        if (!showHorColors) {
            String filePath = data.getString(2);

            // The picture is shown only with a non-empty path and available storage. It is rotated
            // by the photo's angle and loaded through the worker at 400 by 400; otherwise the
            // placeholder is used.
            if (!TextUtils.isEmpty(filePath) && StorageHelper.isAvailable()) {
                picture.setRotateAngle(MiscUtils.getPhotoRotateAngle(filePath));
                mImageWorker.setImageSize(400, 400);
                mImageWorker.loadImage(filePath, picture);
            } else {
                picture.setImageResource(R.drawable.no_thumb);
            }
        }

        /*
         * init the sliders, using the old colorPicker, if this is not the first
         * run
         */
        if (sliders == null) {
            sliders = new ColorSliders(getActivity(), hsv[getColorIndex()], this,
                    currColorPicker);
        }

        ViewGroup layout = (ViewGroup) getView().findViewById(R.id.sliders);
        // Clears the container before adding the sliders; since a view may have only one parent,
        // the earlier removal in onDestroyView is what lets this instance move into a new view.
        layout.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.addView(sliders, params);

        /*
         * use an observer to get a callback when the layout is ready to present
         * the final SeekBars
         */
        observer = layout.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(layoutListener);

        /*
         * If there was a rotation, we need to restore the sliders hsv mapping
         */
        if (sliders.isInitialized()) {
            LogUtils.d(this + "update hsv");
            sliders.updateHsv(hsv[getColorIndex()]);
        }
    }

    @Override
    public void onDestroyView() {
        // if the soft keyboard was still on, make it go away
        UiUtils.hideSoftKeyboard(getView());
        // Detaches the sliders, which outlive this view in a field, so they can be added to the
        // next view's container without already having a parent.
        ViewGroup layout = (ViewGroup) getView().findViewById(R.id.sliders);
        layout.removeAllViews();

        super.onDestroyView();
        LogUtils.d(this + " destroy view");
        // remove the global layout listener to prevent a memory leak
        if (observer != null && observer.isAlive()) {
            LogUtils.d(this + " remove layout listener");
            observer.removeGlobalOnLayoutListener(layoutListener);
        }
    }

    /*
     * update the main view elements in response of user selecting a new color
     */
    private void updateColorPicked(int colorIndex) {
        // On a real change, the sliders' HSV is first saved under the old index, the old marker is
        // hidden, and then the new index is stored. For example, from index 1 a tap on color4
        // saves colour 1, hides triangle2, stores 3, shows triangle4 and loads hsv[3] into the
        // sliders.
        if (getColorIndex() != colorIndex) {
            // update the database with the new info
            if (sliders != null && sliders.isInitialized()) {
                DatabaseHandler.updateColor(getUri(), getColorIndex(), sliders.getHsv());
            }

            // hide the marker of the previously focused color
            focusedTriangle.setVisibility(View.INVISIBLE);
            setColorIndex(colorIndex);
        }

        // Indices outside 0 to 4 match no case and leave the focus fields as they were.
        switch (getColorIndex()) {
            case 0:
                focusedColor = color1;
                if (showHorColors) {
                    focusedHexa = hexa1;
                }
                focusedTriangle = triangle1;
                focusedTriangle.setVisibility(View.VISIBLE);
                break;
            case 1:
                focusedColor = color2;
                if (showHorColors) {
                    focusedHexa = hexa2;
                }
                focusedTriangle = triangle2;
                focusedTriangle.setVisibility(View.VISIBLE);
                break;
            case 2:
                focusedColor = color3;
                if (showHorColors) {
                    focusedHexa = hexa3;
                }
                focusedTriangle = triangle3;
                focusedTriangle.setVisibility(View.VISIBLE);
                break;
            case 3:
                focusedColor = color4;
                if (showHorColors) {
                    focusedHexa = hexa4;
                }
                focusedTriangle = triangle4;
                focusedTriangle.setVisibility(View.VISIBLE);
                break;
            case 4:
                focusedColor = color5;
                if (showHorColors) {
                    focusedHexa = hexa5;
                }
                focusedTriangle = triangle5;
                focusedTriangle.setVisibility(View.VISIBLE);
        }
        // Once the sliders are initialised, hsv has been filled, since updateView assigns it
        // before building the sliders.
        if (sliders != null && sliders.isInitialized()) {
            sliders.updateHsv(hsv[colorIndex]);
        }
    }

    /*
     * Determines which picker should be shown when user selects a picker tab
     */
    private RadioGroup.OnCheckedChangeListener pickerListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Picker switches are ignored until the sliders are initialised, and currColorPicker
            // changes only then, so a tab checked earlier is not remembered.
            if (checkedId == R.id.tab_hsv) {
                if (sliders != null && sliders.isInitialized()) {
                    currColorPicker = 0;
                    sliders.enableHsvPicker();
                    EasyTracker.getTracker()
                            .sendEvent("ui_action", "click", "use_hsb", 0L);
                }
            } else if (checkedId == R.id.tab_rgb) {
                if (sliders != null && sliders.isInitialized()) {
                    currColorPicker = 1;
                    sliders.enableRgbPicker();
                    EasyTracker.getTracker()
                            .sendEvent("ui_action", "click", "use_rgb", 0L);
                }
            }
        }
    };

}
