/*
 * Exercises the palette screen's editing, wallpaper, share and export tools and the
 * random-wallpaper widget, all against one stored palette. setUp writes two small JPEGs to app
 * storage and saves a palette named Sunset with the five PALETTE colours and those images. It also
 * registers an activity for ACTION_CHOOSER so the share and export choosers can start.
 * KeptWallpaper records a copy of any bitmap set as wallpaper, which wallpaperSet polls for. poll
 * advances the main looper and sleeps until a check returns non-null, because loaders, tasks and
 * database writes finish on other threads.
 */
package com.elvimex.ui.activity;

import android.app.Application;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvimex.R;
import com.elvimex.provider.DatabaseHandler;
import com.elvimex.provider.MacawContract;
import com.elvimex.service.WallpaperService;
import com.elvimex.utils.AppParams;
import com.elvimex.widget.RandomWallpaperWidgetProvider;
import com.lanbebex.utils.misc.StorageHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics lets wallpaper bitmaps be drawn and read pixel by pixel. The Config line
 * installs KeptWallpaper for every WallpaperManager these tests touch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PaletteToolsTest.KeptWallpaper.class)
public class PaletteToolsTest {
    // red, dark green, blue, yellow, grey
    private static final float[][] PALETTE = {{0f, 1f, 1f}, {120f, 1f, 0.5f}, {240f, 1f, 1f}, {60f, 1f, 1f}, {0f, 0f, 0.5f}};

    // Stands in for Robolectric's ShadowWallpaperManager, which cannot load on SDK 35 here (it names
    // the SDK 36 class WallpaperDescription). Keeps a copy of the bitmap set: the app recycles it.
    @Implements(WallpaperManager.class)
    public static class KeptWallpaper {
        /**
         * This field is static, so it is shared between the shadow and the tests. setUp and the
         * widget test reset it to null so a bitmap from an earlier run is not taken for a new one.
         */
        static Bitmap set;

        @Implementation
        protected int getDesiredMinimumWidth() {
            return 0;
        }

        @Implementation
        protected int getDesiredMinimumHeight() {
            return 0;
        }

        @Implementation
        protected void setBitmap(Bitmap bitmap) {
            set = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
    }

    private boolean fullAccess;
    private Application app;
    private File photo, spectrum;
    private Uri uri;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        fullAccess = AppParams.hasFullAccess;
        KeptWallpaper.set = null;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Both paths are relative to StorageHelper's storage. The export test later expects these
        // same files back, in the order spectrum then photo.
        photo = jpeg("pics/realcolors_photo1.jpg", Color.rgb(200, 60, 40));
        spectrum = jpeg("pics/realcolors_spectrum1.jpg", Color.GRAY);
        float[] flat = new float[15];
        for (int i = 0; i < 15; i++) {
            // Row i / 3 and column i % 3 flatten the table. For example, i = 4 reads
            // PALETTE[1][1], the second colour's saturation, 1.
            flat[i] = PALETTE[i / 3][i % 3];
        }
        // Saved with rule 0 in group 1 and active. Every test opens this palette by its uri.
        uri = DatabaseHandler.saveColorScheme(app, "Sunset", photo.getPath(), spectrum.getPath(), 0, flat, 1, true);
        // an app to answer the share and export choosers
        ComponentName chooser = new ComponentName("android", "ChooserStandIn");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(chooser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(chooser, filter);
    }

    @After
    public void tearDown() {
        AppParams.hasFullAccess = fullAccess;
    }

    @Test
    public void colourMovedOnTheSlidersAndNewNameAreStored() throws Exception {
        final ColorSchemeActivity activity = openPalette();
        // Tab 1 is the editing tab. Its slider bars exist only once that layout has a size, hence
        // the poll that follows.
        activity.getSupportActionBar().getTabAt(1).select();
        // the bars appear once the sliders' layout has a size
        SeekBar hue = (SeekBar) poll(new Callable<Object>() {
            public Object call() {
                return activity.findViewById(R.id.slider_bar1);
            }
        });
        // The first colour is red, so its hue bar starts at 0.
        assertEquals(0, hue.getProgress());
        long now = SystemClock.uptimeMillis();
        // A press and release 50 ms apart at the bar's centre move the progress to the touched
        // spot. The check accepts any hue from 90 to 270 around the middle.
        hue.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, hue.getWidth() / 2, hue.getHeight() / 2, 0));
        hue.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, hue.getWidth() / 2, hue.getHeight() / 2, 0));
        final int newHue = hue.getProgress();
        assertTrue("hue " + newHue, newHue > 90 && newHue < 270);
        // going on to the third colour stores the first
        activity.findViewById(R.id.color3).performClick();

        // Tapping the title switches it to the name input and gives that input focus, which the
        // next assertion relies on.
        activity.findViewById(R.id.title_flipper).performClick();
        EditText name = (EditText) activity.findViewById(R.id.name_input);
        assertTrue(name.hasFocus());
        name.setText("Sea");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Sea", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        poll(new Callable<Object>() {
            public Object call() {
                Cursor c = DatabaseHandler.getColorScheme(uri);
                // The palette counts as stored only when both the name and the first colour's hue
                // match. The hue is compared exactly with the slider's integer progress.
                boolean stored = "Sea".equals(DatabaseHandler.getPaletteName(c)) && DatabaseHandler.getHsv(c)[0][0] == newHue;
                c.close();
                // Returning null rather than false keeps poll waiting.
                return stored ? true : null;
            }
        });
    }

    @Test
    public void wallpaperTabOpensTheChosenStyleWhoseButtonSetsThePalette() throws Exception {
        final ColorSchemeActivity activity = openPalette();
        activity.getSupportActionBar().getTabAt(2).select();
        GridView grid = (GridView) poll(new Callable<Object>() {
            public Object call() {
                GridView grid = (GridView) activity.findViewById(R.id.grid);
                // At least two children are needed because item 1 is the one tapped next.
                return grid != null && grid.getChildCount() > 1 ? grid : null;
            }
        });
        assertEquals(7, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(uri, intent.getData());
        // The started intent carries the palette's uri and the style index 1, so WallpaperActivity
        // opens its pager on that style.
        assertEquals(1, intent.getIntExtra("wallpaper_type", -1));

        final WallpaperActivity wallpaper = Robolectric.buildActivity(WallpaperActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) poll(new Callable<Object>() {
            public Object call() {
                ViewPager pager = (ViewPager) wallpaper.findViewById(R.id.pager);
                return pager.getAdapter() != null ? pager : null;
            }
        });
        assertEquals(1, pager.getCurrentItem());
        wallpaper.findViewById(R.id.set_wallpaper).performClick();
        Bitmap set = wallpaperSet();
        // style 1: five bands from top to bottom (the free label sits at the top right)
        int band = set.getHeight() / 5;
        for (int i = 0; i < 5; i++) {
            assertEquals("band " + i, Color.HSVToColor(PALETTE[i]), set.getPixel(set.getWidth() / 4, i * band + band / 2));
        }

        // a recreated view shows the previews again
        FragmentManager fm = wallpaper.getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(android.R.id.content);
        fm.beginTransaction().detach(fragment).commit();
        fm.executePendingTransactions();
        fm.beginTransaction().attach(fragment).commit();
        fm.executePendingTransactions();
        pager = (ViewPager) poll(new Callable<Object>() {
            public Object call() {
                ViewPager pager = (ViewPager) wallpaper.findViewById(R.id.pager);
                return pager.getAdapter() != null ? pager : null;
            }
        });
        assertEquals(7, pager.getAdapter().getCount());
    }

    @Test
    public void shareWritesTheImageAndOffersItThroughTheImagesProvider() throws Exception {
        ColorSchemeActivity activity = openPalette();
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        Intent send = chosen(activity);
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream uri is built from the file's relative path, and the assertion after it reads
        // back the same bytes as that file.
        assertEquals(MacawContract.UriHandler.buildImageUri("pics/realcolors_palette.jpg"), image);
        File file = StorageHelper.getFile("pics/realcolors_palette.jpg");
        assertNotNull(BitmapFactory.decodeFile(file.getPath()));
        assertServed(image, file);
        // the app's private files are not served
        File database = app.getDatabasePath("macaw.db");
        assertTrue(database.exists());
        try {
            // Asking the provider for the database's absolute path must raise
            // FileNotFoundException. If a stream opens, the test fails.
            app.getContentResolver().openInputStream(MacawContract.UriHandler.buildImageUri(database.getPath())).close();
            fail("served " + database);
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void exportOffersDetailsSpectrumPhotoAndWithFullAccessAnAseSwatch() throws Exception {
        AppParams.hasFullAccess = true;
        ColorSchemeActivity activity = openPalette();
        shadowOf(activity).clickMenuItem(R.id.menu_export);
        Intent send = chosen(activity);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        List<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        File details = StorageHelper.getFile("pics/realcolors_palette_details.jpg");
        File swatch = StorageHelper.getFile("realcolors_swatch.ase");
        // The expected order is details image, spectrum, photo, then swatch, matching the uris one
        // by one.
        File[] files = {details, spectrum, photo, swatch};
        assertEquals(4, uris.size());
        for (int i = 0; i < 4; i++) {
            assertServed(uris.get(i), files[i]);
        }
        assertNotNull(BitmapFactory.decodeFile(details.getPath()));

        // ASE, big-endian: header "ASEF" 1.0 with 7 blocks; group start with the palette's name in
        // UTF-16 and a null; five "RGB " colour blocks of floats 0..1; group end
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream ase = new DataOutputStream(bytes);
        ase.writeBytes("ASEF");
        ase.writeShort(1);
        ase.writeShort(0);
        // Seven blocks: the group start, the five colours and the group end.
        ase.writeInt(7);
        ase.writeShort(0xC001);
        // The group start's length is 2 bytes for the name length plus 2 bytes per character for
        // the six letters of Sunset and its null: 2 + 7 × 2 = 16.
        ase.writeInt(2 + 7 * 2);
        ase.writeShort(7);
        ase.writeChars("Sunset\0");
        String colorName = app.getString(R.string.app_standard_name) + "\0";
        for (float[] hsv : PALETTE) {
            int color = Color.HSVToColor(hsv);
            ase.writeShort(1);
            // The colour block's length is 2 for the length field, 2 per name character including
            // the null, 4 for the RGB tag, 12 for three floats and 2 for the colour type. A name
            // of n characters gives 20 + 2n.
            ase.writeInt(2 + colorName.length() * 2 + 4 + 12 + 2);
            ase.writeShort(colorName.length());
            ase.writeChars(colorName);
            ase.writeBytes("RGB ");
            ase.writeFloat(Color.red(color) / 255f);
            ase.writeFloat(Color.green(color) / 255f);
            ase.writeFloat(Color.blue(color) / 255f);
            ase.writeShort(0);
        }
        ase.writeShort(0xC002);
        // The group end has no content, so its length is zero.
        ase.writeInt(0);
        assertArrayEquals(bytes.toByteArray(), Files.readAllBytes(swatch.toPath()));

        // free: the same offer without a swatch
        AppParams.hasFullAccess = false;
        // The swatch is deleted first, so its absence afterwards shows the free export did not
        // write it again.
        swatch.delete();
        shadowOf(activity).clickMenuItem(R.id.menu_export);
        // The free offer must equal the first three uris of the full one: details, spectrum and
        // photo.
        assertEquals(uris.subList(0, 3), chosen(activity).getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        assertFalse(swatch.exists());
    }

    @Test
    public void widgetButtonSetsAWallpaperFromAStoredPaletteOrSaysThereIsNone() throws Exception {
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // The widget is created with its provider and layout. Tapping its button must start
        // WallpaperService, which is then run by hand.
        int id = shadowOf(widgets).createWidget(RandomWallpaperWidgetProvider.class, R.layout.widget_random_wallpaper);
        shadowOf(widgets).getViewFor(id).findViewById(R.id.widget_button).performClick();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(WallpaperService.class.getName(), start.getComponent().getClassName());

        // Runs the service's start handling with start id 1; the second run below uses id 2.
        Robolectric.buildService(WallpaperService.class, start).create().startCommand(0, 1);
        Bitmap set = wallpaperSet();
        // whatever the style, the bottom row holds only the palette's colours
        List<Integer> colors = new ArrayList<Integer>();
        for (float[] hsv : PALETTE) {
            colors.add(Color.HSVToColor(hsv));
        }
        // Every eighth pixel of the bottom row must be one of the five exact palette colours,
        // whichever style the service chose.
        for (int x = 0; x < set.getWidth(); x += 8) {
            assertTrue("pixel " + x, colors.contains(set.getPixel(x, set.getHeight() - 1)));
        }

        KeptWallpaper.set = null;
        // Deleting the only stored palette leaves the service nothing to draw, so it shows the
        // no-palettes toast and sets no wallpaper.
        app.getContentResolver().delete(uri, null, null);
        Robolectric.buildService(WallpaperService.class, start).create().startCommand(0, 2);
        final String none = app.getString(R.string.no_color_palettes_wallpaper);
        poll(new Callable<Object>() {
            public Object call() {
                return none.equals(ShadowToast.getTextOfLatestToast()) ? true : null;
            }
        });
        assertNull(KeptWallpaper.set);
    }

    /** As the list opens a row. */
    private ColorSchemeActivity openPalette() {
        Intent intent = new Intent(app, ColorSchemeActivity.class).setData(uri).putExtra("generate_color_scheme", false);
        // The generate extra is false, so the screen loads the stored palette rather than starting
        // generation.
        return Robolectric.buildActivity(ColorSchemeActivity.class, intent).setup().get();
    }

    /** The intent offered in the chooser the activity starts. */
    private static Intent chosen(final ColorSchemeActivity activity) throws Exception {
        Intent chooser = (Intent) poll(new Callable<Object>() {
            public Object call() {
                return shadowOf(activity).getNextStartedActivity();
            }
        });
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share or export intent as its EXTRA_INTENT, and that inner
        // intent is what the tests check.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static Bitmap wallpaperSet() throws Exception {
        // Returns as soon as the shadow has recorded a bitmap. The timeout is poll's.
        return (Bitmap) poll(new Callable<Object>() {
            public Object call() {
                return KeptWallpaper.set;
            }
        });
    }

    private void assertServed(Uri uri, File file) throws Exception {
        InputStream in = app.getContentResolver().openInputStream(uri);
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reading stops once read returns zero or less, that is, at end of stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            served.write(buffer, 0, n);
        }
        in.close();
        // The uri string is the failure message, so a mismatch names the stream that differed.
        assertArrayEquals(uri.toString(), Files.readAllBytes(file.toPath()), served.toByteArray());
    }

    private static File jpeg(String name, int color) throws Exception {
        // A 64 by 48 image of one colour, saved at JPEG quality 90, is enough for the screens to
        // have an image to load and decode.
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        File file = StorageHelper.getFile(name);
        FileOutputStream out = new FileOutputStream(file);
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    /** Runs posted work until the check gives non-null (loaders, tasks and database writes use other threads). */
    private static Object poll(Callable<Object> check) throws Exception {
        // 250 rounds with a 20 ms sleep each give roughly five seconds, plus the time spent
        // running posted work.
        for (int i = 0; i < 250; i++) {
            // Everything already due on the main looper runs before each check, so results posted
            // back from other threads are seen.
            shadowOf(Looper.getMainLooper()).idle();
            Object value = check.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
