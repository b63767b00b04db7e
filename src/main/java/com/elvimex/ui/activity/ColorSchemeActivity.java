/*
 * Shows one colour scheme, picked by the launching intent's data URI, in action-bar tabs for
 * palette, edit and wallpaper. When the "generate_color_scheme" extra is true, which is its
 * default, only the palette tab is built at first. The first onPostResume then starts
 * GenerateColorSchemeService, which reports through the retained BasicRefreshFragment.
 * updateRefreshStatus hands a success to the palette fragment or finishes the activity on failure,
 * and enableActionBar adds the remaining tabs. Share and export read the scheme from the database,
 * write JPEGs on a background thread and open a chooser. mDidTrigger is kept in the saved state so
 * generation starts only once per activity, even across recreation.
 */
package com.elvimex.ui.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ShareCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.lanbebex.utils.image.ImageCache;
import com.lanbebex.utils.image.ImageResizer;
import com.lanbebex.utils.misc.IntentUtils;
import com.lanbebex.utils.misc.LogUtils;
import com.lanbebex.utils.misc.MiscConstants;
import com.lanbebex.utils.misc.MiscUtils;
import com.lanbebex.utils.misc.StorageHelper;
import com.lanbebex.utils.misc.StreamUtils;
import com.lanbebex.utils.misc.UiUtils;
import com.lanbebex.utils.ui.BasicApplication;
import com.lanbebex.utils.ui.BasicRefreshFragment;
import com.elvimex.R;
import com.elvimex.model.Rule;
import com.elvimex.provider.DatabaseHandler;
import com.elvimex.provider.MacawContract;
import com.elvimex.service.GenerateColorSchemeReturnInfo;
import com.elvimex.service.GenerateColorSchemeService;
import com.elvimex.ui.fragment.BasicFragment;
import com.elvimex.ui.fragment.ColorSchemeDetailsFragment;
import com.elvimex.ui.fragment.ColorSchemeEditFragment;
import com.elvimex.ui.fragment.WallpapersFragment;
import com.elvimex.ui.loader.GenerateColorSchemeInfo;
import com.elvimex.utils.AccountUtils;
import com.elvimex.utils.AppParams;
import com.elvimex.utils.MacawUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Acts as the listener for the details, wallpaper and refresh fragments, so those fragments call
 * back into this activity rather than into each other.
 */
public class ColorSchemeActivity extends MacawActivity
        implements ColorSchemeDetailsFragment.OnFragmentListener, WallpapersFragment.OnFragmentListener, BasicRefreshFragment.OnFragmentListener {
    /**
     * Item id of the contest entry, which is added in code rather than from the menu resource. Its
     * click is handled in the fallback branch of onOptionsItemSelected.
     */
    private static final int MENU_CONTEST = 5;

    private static final String IMAGE_CACHE_DIR = "not_used";
    /**
     * Passed to ImageCache.findOrCreateCache so that an existing cache found under this tag is
     * reused instead of a new one being built.
     */
    private static final String TAG_CACHE_FLIPPER_IMAGES = "tag_cache_flipper_images";

    /**
     * Built in onCreate and handed out only through getImageWorker.
     */
    private ImageResizer mImageWorker;

    /**
     * Its mReceiver is the status receiver given to the service in triggerGenerate. It is disabled
     * once a result has been handled and on back press.
     */
    private BasicRefreshFragment mRefreshFragment;

    /**
     * Set by triggerGenerate and saved under "didTrigger", so a recreated activity does not start
     * the generation service a second time.
     */
    private boolean mDidTrigger;

    /**
     * Tabs must exist before the saved tab index is restored, because the index is checked against
     * the current tab count.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_default);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setupTabs();
        if (savedInstanceState != null) {
            // restore view state
            int tab = savedInstanceState.getInt("tab");
            // In generate mode only the palette tab exists, so a saved index of 2 fails 2 < 1 and
            // the selection stays on tab 0.
            if (tab < getSupportActionBar().getTabCount()) {
                getSupportActionBar().setSelectedNavigationItem(tab);
            }

            mDidTrigger = savedInstanceState.getBoolean("didTrigger");
        }
        LogUtils.d("mDidTrigger " + mDidTrigger);

        // The memory cache gets one eighth of the memory class: a class of 64 gives 1024*1024*64/8
        // = 8,388,608 bytes.
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(IMAGE_CACHE_DIR);
        // The cache size is based on a percentage of the memory class
        cacheParams.memCacheSize = 1024 * 1024 * MiscUtils.getMemoryClass() / 8;

        // The ImageWorker takes care of loading images into our ImageView children asynchronously
        mImageWorker = new ImageResizer(this, 400);
        // Shows the no_thumb drawable when an image cannot be loaded, and turns off the fade-in
        // animation for loaded images.
        mImageWorker.setMissingImage(R.drawable.no_thumb);
        mImageWorker.setImageCache(ImageCache.findOrCreateCache(this, cacheParams, TAG_CACHE_FLIPPER_IMAGES));
        mImageWorker.setImageFadeIn(false);

        // Looked up in the fragment manager before one is created, so an instance that survives
        // recreation is reused along with its receiver.
        mRefreshFragment = BasicRefreshFragment.findOrCreateRefreshFragment(getSupportFragmentManager());
    }

    /**
     * Stores the selected tab and the trigger flag under the same keys that onCreate reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tab", getSupportActionBar().getSelectedNavigationIndex());
        outState.putBoolean("didTrigger", mDidTrigger);
    }

    /**
     * The palette tab is always first. Edit and wallpaper are added here only when no generation
     * is requested; otherwise enableActionBar adds them later. A missing extra counts as generate
     * mode.
     */
    private void setupTabs() {
        ActionBar.Tab tab = getSupportActionBar().newTab()
                .setText(R.string.palette)
                .setTabListener(new TabListener<ColorSchemeDetailsFragment>(this, ColorSchemeDetailsFragment.class, "palette"));
        getSupportActionBar().addTab(tab);

        boolean generate = getIntent().getBooleanExtra("generate_color_scheme", true);
        if (!generate) {
            addRestOfTabs();
        }
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
    }

    /**
     * Edit becomes tab index 1, which onColor relies on when it switches tabs. The wallpaper tab
     * is skipped when AppParams.isKindleFire is set.
     */
    private void addRestOfTabs() {
        ActionBar.Tab tab = getSupportActionBar().newTab()
                .setText(R.string.edit)
                .setTabListener(new TabListener<ColorSchemeEditFragment>(this, ColorSchemeEditFragment.class, "edit"));
        getSupportActionBar().addTab(tab);

        if (!AppParams.isKindleFire) {
            tab = getSupportActionBar().newTab()
                    .setText(R.string.wallpaper)
                    .setTabListener(new TabListener<WallpapersFragment>(this, WallpapersFragment.class, "wallpaper"));
            getSupportActionBar().addTab(tab);
        }
    }

    /**
     * The menu resource and the contest item are inflated only when the intent asks for no
     * generation.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean generate = getIntent().getBooleanExtra("generate_color_scheme", true);
        if (!generate) {
            getSupportMenuInflater().inflate(R.menu.color_scheme_basic, menu);

            if (MacawUtils.isContest()) {
                MenuItem menuItem = menu.add(0, MENU_CONTEST, 0, R.string.contest_submission);
                menuItem.setIcon(R.drawable.ic_menu_contest);
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Each branch sets handled. Share and export report true even when they stop early after
     * showing a toast.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // CLEAR_TOP brings an existing ColorSchemesActivity to the front instead of stacking a
            // new one, and finish removes this screen.
            Intent intent = new Intent(this, ColorSchemesActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            handled = true;
        } else if (id == R.id.menu_share) {
            // The colours and the picture path are read before the cursor is closed, so the
            // background task only uses the copied final values.
            final Cursor cursor = DatabaseHandler.getColorScheme(getIntent().getData());
            final float[][] hsv = DatabaseHandler.getHsv(cursor);
            final String picturePath = DatabaseHandler.getPicturePath(cursor);
            if (cursor != null) {
                cursor.close();
            }

            // Without colours the click is consumed silently. The storage checks run in order, and
            // each shows its own toast and stops.
            if (hsv == null) {
                handled = true;
            } else if (!StorageHelper.isAvailableAndWritable()) {
                Toast.makeText(BasicApplication.getContext(), R.string.no_storage, Toast.LENGTH_SHORT).show();
                handled = true;
            } else if (!StorageHelper.isAvailable(picturePath)) {
                Toast.makeText(BasicApplication.getContext(), R.string.no_photo, Toast.LENGTH_SHORT).show();
                handled = true;
            } else {
                // Renders the share bitmap and writes it as a JPEG at quality 90. The result is
                // compress()'s boolean; a FileNotFoundException yields null, and onPostExecute
                // treats null like false.
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... unused) {
                        FileOutputStream out = null;
                        try {
                            Bitmap bmp = MacawUtils.createShareBitmap(hsv, picturePath);
                            // create an image for email sharing
                            File file = StorageHelper.getFile("pics/realcolors_palette.jpg");
                            out = new FileOutputStream(file);
                            return bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        } catch (FileNotFoundException e) {
                            // ignore
                        } finally {
                            if (out != null) {
                                StreamUtils.closeStream(out);
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        if (result != null && result) {
                            // The activity may have started finishing while the bitmap was being
                            // written, so no chooser is opened in that case.
                            if (!isCancelled() && !ColorSchemeActivity.this.isFinishing()) {
                                ShareCompat.IntentBuilder intentBuilder = ShareCompat.IntentBuilder.from(ColorSchemeActivity.this)
                                        .setType("image/*")
                                        .setStream(MacawContract.UriHandler.buildImageUri("pics/realcolors_palette.jpg"));
                                intentBuilder.setSubject(getString(R.string.share_color_palette_subject));
                                intentBuilder.setChooserTitle(getString(R.string.share_color_palette_title));
                                Intent intent = intentBuilder.createChooserIntent();
                                // Checking first avoids calling startActivity when no app can
                                // handle the intent; a toast is shown instead.
                                if (IntentUtils.isIntentAvailable(intent)) {
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(BasicApplication.getContext(), R.string.no_app_share, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            Toast.makeText(BasicApplication.getContext(), R.string.error_message, Toast.LENGTH_SHORT).show();
                        }
                    }
                }.execute();
                // analytics
                EasyTracker.getTracker().sendEvent("ui_action", "click", "share", 0L);
                handled = true;
            }
        } else if (id == R.id.menu_export) {
            // Same flow as share, but it also reads the spectrum path and palette name, and it
            // requires the spectrum file to be available.
            final Cursor cursor = DatabaseHandler.getColorScheme(getIntent().getData());
            final float[][] hsv = DatabaseHandler.getHsv(cursor);
            final String picturePath = DatabaseHandler.getPicturePath(cursor);
            final String spectrumPath = DatabaseHandler.getSpectrumPath(cursor);
            final String paletteName = DatabaseHandler.getPaletteName(cursor);
            if (cursor != null) {
                cursor.close();
            }

            if (hsv == null) {
                handled = true;
            } else if (!StorageHelper.isAvailableAndWritable()) {
                Toast.makeText(BasicApplication.getContext(), R.string.no_storage, Toast.LENGTH_SHORT).show();
                handled = true;
            } else if (!StorageHelper.isAvailable(picturePath)) {
                Toast.makeText(BasicApplication.getContext(), R.string.no_photo, Toast.LENGTH_SHORT).show();
                handled = true;
            } else if (!StorageHelper.isAvailable(spectrumPath)) {
                Toast.makeText(BasicApplication.getContext(), R.string.no_spectrum, Toast.LENGTH_SHORT).show();
                handled = true;
            } else {
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... unused) {
                        FileOutputStream out = null;
                        try {
                            // Builds a larger bitmap from the colours, the picture and the
                            // spectrum image.
                            Bitmap bmp = MacawUtils.createExportBitmap(hsv, picturePath, spectrumPath);
                            // create a jpg with data for mail sharing
                            File file = StorageHelper.getFile("pics/realcolors_palette_details.jpg");
                            out = new FileOutputStream(file);
                            // create the swatch file
                            file = StorageHelper.getFile("realcolors_swatch.ase");
                            if (AppParams.hasFullAccess) {
                                MacawUtils.createSwatch(paletteName, hsv, file);
                            }
                            return bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        } catch (FileNotFoundException e) {
                            // ignore
                        } finally {
                            if (out != null) {
                                StreamUtils.closeStream(out);
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        if (result != null && result) {
                            if (!isCancelled() && !ColorSchemeActivity.this.isFinishing()) {
                                // Attaches up to four streams: the details JPEG, the spectrum
                                // image by its file name under "pics/", the original picture and,
                                // with full access, the swatch file.
                                Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                                intent.setType("image/*");
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                ArrayList<Parcelable> photoUris = new ArrayList<Parcelable>();
                                photoUris.add(MacawContract.UriHandler.buildImageUri("pics/realcolors_palette_details.jpg"));
                                String spectrumFileName = new File(spectrumPath).getName();
                                photoUris.add(MacawContract.UriHandler.buildImageUri("pics/" + spectrumFileName));
                                photoUris.add(MacawContract.UriHandler.buildImageUri(picturePath));
                                if (AppParams.hasFullAccess) {
                                    photoUris.add(MacawContract.UriHandler.buildImageUri("realcolors_swatch.ase"));
                                }
                                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, photoUris);
                                // The account email is set as recipient only when it is non-empty.
                                String email = AccountUtils.getEmail();
                                if (!TextUtils.isEmpty(email)) {
                                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                                }
                                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.export_color_palette_subject));
                                // The body is a header line followed by one line per colour, with
                                // the hex value and the HTML value separated by two spaces. This
                                // reads hsv[0] to hsv[4], so the array must hold at least five
                                // entries.
                                StringBuilder sb = new StringBuilder();
                                sb.append("\n\n").append(getString(R.string.export_msg1)).append("\n");
                                // Each hsv entry is a hue, saturation and value triple, which
                                // HSVToColor turns into an ARGB int.
                                int color = Color.HSVToColor(hsv[0]);
                                sb.append(MacawUtils.getRgbHexa(color)).append("  ").append(MacawUtils.getRgbHtmlValue(color)).append("\n");
                                color = Color.HSVToColor(hsv[1]);
                                sb.append(MacawUtils.getRgbHexa(color)).append("  ").append(MacawUtils.getRgbHtmlValue(color)).append("\n");
                                color = Color.HSVToColor(hsv[2]);
                                sb.append(MacawUtils.getRgbHexa(color)).append("  ").append(MacawUtils.getRgbHtmlValue(color)).append("\n");
                                color = Color.HSVToColor(hsv[3]);
                                sb.append(MacawUtils.getRgbHexa(color)).append("  ").append(MacawUtils.getRgbHtmlValue(color)).append("\n");
                                color = Color.HSVToColor(hsv[4]);
                                sb.append(MacawUtils.getRgbHexa(color)).append("  ").append(MacawUtils.getRgbHtmlValue(color)).append("\n");
                                intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
                                // The send intent is wrapped in a chooser before the availability
                                // check.
                                intent = Intent.createChooser(intent, getString(R.string.export_color_palette_title));
                                if (IntentUtils.isIntentAvailable(intent)) {
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(BasicApplication.getContext(), R.string.no_app_export, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            Toast.makeText(BasicApplication.getContext(), R.string.error_message, Toast.LENGTH_SHORT).show();
                        }
                    }
                }.execute();
                // analytics
                EasyTracker.getTracker().sendEvent("ui_action", "click", "export", 0L);
                handled = true;
            }
        } else {
            // Opens SubmitActivity for the same scheme URI, then still passes the item to the
            // superclass, whose result becomes handled.
            if (id == MENU_CONTEST) {
                Intent intent = new Intent(this, SubmitActivity.class);
                intent.setData(getIntent().getData());
                startActivity(intent);
            }
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Generation starts here rather than in onCreate, and only if the intent asks for it and it
     * has not been triggered yet.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        boolean generate = getIntent().getBooleanExtra("generate_color_scheme", true);
        if (generate && !mDidTrigger) {
            triggerGenerate();
        }
    }

    /**
     * The refresh fragment is disabled only after the default back handling has run.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mRefreshFragment.setEnabled(false);
    }

    /**
     * Stores the index in the intent so that an edit fragment created later receives it through
     * intentToFragmentArguments. An existing edit fragment is updated directly before tab 1 is
     * selected.
     */
    @Override
    public void onColor(Uri uri, int index) {
        ColorSchemeEditFragment fragment;

        // refresh the intent with the new color index
        getIntent().putExtra("color_index", index);

        fragment = (ColorSchemeEditFragment) getSupportFragmentManager().findFragmentByTag("edit");
        if (fragment != null) {
            fragment.setColorIndex(index);
        }
        // Index 1 is the edit tab, which exists only once addRestOfTabs has run.
        getSupportActionBar().setSelectedNavigationItem(1);

        // analytics
        EasyTracker.getTracker().sendEvent("ui_action", "click", "color_rectangle", 0L);
    }

    /**
     * One listener per tab. It holds the tab's fragment and looks it up by tag, so fragments
     * restored by the fragment manager are reused instead of duplicated.
     */
    public static class TabListener<T extends Fragment> implements ActionBar.TabListener {
        private BasicFragment mFragment;
        private final FragmentActivity mActivity;
        private String mTag;
        private final Class<T> mClass;

        public TabListener(FragmentActivity activity, Class<T> clz, String tag) {
            mActivity = activity;
            mClass = clz;
            mTag = tag;
            LogUtils.d("create tab");
            // Check to see if we already have a fragment for this tab, probably
            // from a previously saved state. If so, deactivate it, because our
            // initial state is that a tab isn't shown.
            mFragment = (BasicFragment) mActivity.getSupportFragmentManager().findFragmentByTag(mTag);
            // The detach is committed in its own transaction, and only for a fragment that is
            // still attached.
            if (mFragment != null && !mFragment.isDetached()) {
                LogUtils.d(mFragment.toString() + "First detach fragment");
                FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
                ft.detach(mFragment);
                ft.commit();
            }
        }

        /**
         * On first selection it creates the fragment with the intent extras as arguments and adds
         * it to R.id.content under the tag. After that it reattaches the fragment and refreshes
         * its URI from the current intent data.
         */
        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            if (mFragment == null) {
                // The cast requires every class given to TabListener to extend BasicFragment.
                mFragment = (BasicFragment) Fragment.instantiate(mActivity, mClass.getName());
                mFragment.setArguments(UiUtils.intentToFragmentArguments(mActivity.getIntent()));
                ft.add(R.id.content, mFragment, mTag);
                LogUtils.d("Create fragment " + mFragment.toString());
            } else {
                mFragment.setUri(mActivity.getIntent().getData()); // update data for existing fragment
                ft.attach(mFragment);
                LogUtils.d("Attach fragment " + mFragment.toString());
            }
        }

        /**
         * Detaching keeps the fragment in the manager, so its instance is reused the next time the
         * tab is selected.
         */
        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            if (mFragment != null) {
                ft.detach(mFragment);
                LogUtils.d("Detach fragment " + mFragment.toString());
            }
        }

        /**
         * Reselecting the current tab has no effect.
         */
        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }
    }

    /**
     * Id 1 forwards the checked position to the details fragment's selectRule when a fragment is
     * in the content area. Any other id goes to the superclass.
     */
    @Override
    public void onItemSelected(int id, int checkedItem) {
        switch (id) {
            case 1:
                ColorSchemeDetailsFragment colorSchemeDetailsFragment = (ColorSchemeDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.content);
                if (colorSchemeDetailsFragment != null) {
                    colorSchemeDetailsFragment.selectRule(checkedItem);
                }
                break;
            default:
                super.onItemSelected(id, checkedItem);
        }
    }

    /**
     * Opens WallpaperActivity for the same scheme URI and passes the chosen wallpaper type as an
     * extra.
     */
    @Override
    public void onSelectWallpaper(int type) {
        Intent intent = new Intent(this, WallpaperActivity.class);
        intent.setData(getIntent().getData());
        intent.putExtra("wallpaper_type", type);
        startActivity(intent);
    }

    /**
     * Acts only when the refresh fragment is enabled and no longer refreshing. It applies the
     * result only when the palette fragment is showing, and disables the refresh fragment
     * afterwards so the same result is not handled twice.
     */
    @Override
    public void updateRefreshStatus(int code, boolean enabled, boolean refreshing, boolean success, boolean failure, Bundle data) {
        LogUtils.d("update REFRESH STATUS " + code + " " + enabled + " " + refreshing + " " + success + " " + failure);
        if (enabled && !refreshing) {
            // The service result is expected in data under "return_info".
            GenerateColorSchemeReturnInfo info = data.getParcelable("return_info");
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
            if (fragment != null && fragment instanceof ColorSchemeDetailsFragment) {
                if (success) {
                    LogUtils.d("success");
                    ((ColorSchemeDetailsFragment) fragment).switchToColorScheme(info);

                } else if (failure) {
                    LogUtils.d("failure");
                    // On failure, info is read without a null check, and its error message is
                    // preferred over the generic one.
                    if (!TextUtils.isEmpty(info.errorMessage)) {
                        Toast.makeText(BasicApplication.getContext(), info.errorMessage, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(BasicApplication.getContext(), R.string.error_message, Toast.LENGTH_SHORT).show();
                    }
                    finish();
                }
            }

            mRefreshFragment.setEnabled(false);

        }
    }

    /**
     * invalidateOptionsMenu exists only from Honeycomb, so older devices skip the menu rebuild but
     * still get the remaining tabs.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void enableActionBar() {
        if (MiscConstants.SUPPORTS_HONEYCOMB) {
            invalidateOptionsMenu();
        }
        addRestOfTabs();
        LogUtils.d("add rest of tabs");
    }

    /**
     * The flag is set first, so later resumes never start another run, even after a failure. A
     * missing "image_path" shows an error toast and closes the screen.
     */
    private void triggerGenerate() {
        mDidTrigger = true;
        String imagePath = getIntent().getStringExtra("image_path");
        if (!TextUtils.isEmpty(imagePath)) {
            GenerateColorSchemeInfo info = new GenerateColorSchemeInfo(imagePath,
                    getIntent().getStringExtra("graph_path"), Rule.REAL);
            // The refresh fragment is enabled before the service starts, so updateRefreshStatus
            // accepts the first status that arrives.
            mRefreshFragment.setEnabled(true);

            Intent intent = new Intent(this, GenerateColorSchemeService.class);
            intent.putExtra("status_receiver", mRefreshFragment.mReceiver);
            intent.putExtra("info", info);
            startService(intent);
        } else {
            Toast.makeText(BasicApplication.getContext(), R.string.error_message, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Returns the ImageResizer created in onCreate. It is null if called before onCreate.
     */
    public ImageResizer getImageWorker() {
        return mImageWorker;
    }

}
