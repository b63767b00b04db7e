/*
 * Drives the launcher, palette and image screens under Robolectric with native graphics, so
 * colours can be read back by drawing views into bitmaps. Palettes are written straight to the
 * database by save, and the screens load them on other threads. Every check that depends on loaded
 * data therefore goes through waitFor, which sleeps and advances the main looper in turn until a
 * condition holds or five seconds pass. blocks writes a JPEG of five coloured bars, which the
 * gallery test pushes through the pick flow and the generation service to check the detected
 * palette. setUp marks storage as mounted and saves the static full-access flag, which tearDown
 * restores because one test changes it.
 */
package com.elvimex.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvimex.R;
import com.elvimex.utils.InAppNotifUtils;
import com.elvimex.provider.DatabaseHandler;
import com.elvimex.service.GenerateColorSchemeService;
import com.elvimex.utils.AppParams;
import com.lanbebex.utils.misc.IntentUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher, palette and image screens driven as a user does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaletteScreensTest {
    // orange, green, blue, yellow, purple, drawn 80, 64, 48, 32 and 16 pixels wide: the real colours in this order
    private static final int[] BLOCKS = {Color.rgb(204, 102, 0), Color.rgb(0, 153, 51), Color.rgb(51, 102, 204),
            Color.rgb(230, 230, 46), Color.rgb(153, 51, 153)};
    /**
     * Lists the five swatch views in palette order, matched index for index with BLOCKS.
     */
    private static final int[] COLORS = {R.id.color1, R.id.color2, R.id.color3, R.id.color4, R.id.color5};

    /**
     * A fresh folder is created for each test and removed afterwards; it holds the JPEGs that
     * blocks writes.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private boolean fullAccess;

    @Before
    public void setUp() {
        // External storage is reported as mounted before any screen is built, so code that checks
        // the storage state goes ahead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        fullAccess = AppParams.hasFullAccess;
    }

    @After
    public void tearDown() {
        AppParams.hasFullAccess = fullAccess;
    }

    @Test
    public void launcherListsTheActivePalettes() {
        // The empty view is kept from this first launcher, which saw no palettes, so the later
        // wait can check that the same launcher reloads.
        final View empty = launch().findViewById(R.id.empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        save("Summer", 1, true, Color.RED, 0);
        // Hidden is saved inactive, so of the three palettes only Summer and Sea should be listed.
        // That gives the two rows asserted below.
        save("Hidden", 1, false, Color.GREEN, 2);
        save("Sea", 2, true, Color.BLUE, 0);
        final ListView list = (ListView) launch().findViewById(android.R.id.list);
        assertEquals(2, list.getChildCount());
        // the first launcher's list reloads and drops its empty text
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return empty.getVisibility() == View.GONE;
            }
        });
        assertEquals("Summer", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        // Each saved palette holds five copies of one colour, so any swatch shows it; here the
        // third and fifth are sampled.
        assertEquals(Color.RED, colorOf(list.getChildAt(0).findViewById(R.id.color3)));
        assertEquals("Sea", ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString());
        assertEquals(Color.BLUE, colorOf(list.getChildAt(1).findViewById(R.id.color5)));
    }

    @Test
    public void sevenPalettesStoreTheRateAppNotification() {
        for (int i = 0; i < 7; i++) {
            // Seven active palettes, each in its own group, so all seven are listed.
            save("P" + i, i, true, Color.RED, 0);
        }
        final ListView list = (ListView) Robolectric.buildActivity(ColorSchemesActivity.class).setup().get()
                .findViewById(android.R.id.list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() == 7;
            }
        });
        // The check is made only after the list has counted seven rows, so the notification state
        // is read after the launcher has loaded the palettes.
        assertTrue(InAppNotifUtils.show());
        assertEquals(3, InAppNotifUtils.getType());
    }

    @Test
    public void galleryPhotoEndsOnThePaletteOfItsRealColours() throws Exception {
        File photo = blocks("blocks.jpg");
        // pickFromGallery returns the intent the launcher starts after the picked result comes
        // back; this intent is what the palette screen is built from.
        Intent open = pickFromGallery(Uri.fromFile(photo));
        assertEquals(ColorSchemeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(photo.getPath(), open.getStringExtra("image_path"));
        assertTrue(open.getStringExtra("graph_path").endsWith(".jpg"));
        assertTrue(open.getBooleanExtra("generate_color_scheme", false));
        ColorSchemeActivity screen = Robolectric.buildActivity(ColorSchemeActivity.class, open).setup().get();
        Intent job;
        do { // the app's start queued the GCM registration first
            job = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!job.getComponent().getClassName().equals(GenerateColorSchemeService.class.getName()));
        // on the main thread: Robolectric's ResultReceiver answers on the sender's thread, not through its Handler
        ReflectionHelpers.callInstanceMethod(Robolectric.buildService(GenerateColorSchemeService.class, job).create().get(),
                "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, job));
        // shownRule blocks until the generated palette is loaded and laid out, so the swatches can
        // be sampled afterwards.
        assertEquals("Real colors", shownRule(screen));
        for (int i = 0; i < BLOCKS.length; i++) {
            float[] want = new float[3], got = new float[3];
            Color.colorToHSV(BLOCKS[i], want);
            Color.colorToHSV(colorOf(screen.findViewById(COLORS[i])), got);
            // JPEG compression shifts colours, so hue may differ by up to 4 degrees and saturation
            // by 0.06, and value is not compared. For example, orange rgb(204, 102, 0) has hue 60
            // × 102 / 204 = 30 and saturation 1, so a hue from 26 to 34 passes.
            assertEquals("hue " + i, want[0], got[0], 4);
            assertEquals("saturation " + i, want[1], got[1], 0.06);
        }
        assertEquals(3, screen.getSupportActionBar().getTabCount()); // palette, edit, wallpaper
    }

    @Test
    public void picasaPhotoIsHandedOnAsItsUri() {
        // A content uri rather than a file path; the launcher must pass it on unchanged as the
        // image path extra.
        Uri picasa = Uri.parse("content://com.google.android.gallery3d.provider/picasa/item/5");
        assertEquals(picasa.toString(), pickFromGallery(picasa).getStringExtra("image_path"));
    }

    @Test
    public void ruleDropdownSwitchesRulesWithFullAccessAndLeadsFreeUsersToTheUpgrade() {
        // Full access is switched on before the screen is opened, so the dropdown acts on a rule
        // tap instead of offering the upgrade.
        AppParams.hasFullAccess = true;
        // Three palettes share group 7 with different rules, and only the red one is active.
        // Opening it lets the dropdown switch between palettes of the same group.
        Uri real = save("Group", 7, true, Color.RED, 0);
        final Uri mono = save("Group", 7, false, Color.GRAY, 2);
        save("Group", 7, false, Color.CYAN, 5);
        ColorSchemeActivity screen = open(real);
        final TextView rule = (TextView) screen.findViewById(R.id.current_rule);
        AlertDialog dialog = chooseRule(screen);
        assertEquals("Monochromatic", dialog.getListView().getItemAtPosition(1));
        // Position 3 has no stored palette in the group, so it is labelled N/A, and tapping it
        // opens NotAvailableActivity.
        assertEquals("Analogous N/A", dialog.getListView().getItemAtPosition(3));
        shadowOf(dialog).clickOnItem(1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both the shown rule and the database must change. Item 1 makes the grey palette
                // active, and the assertion after the wait checks that the red one was
                // deactivated.
                return "Monochromatic".equals(rule.getText().toString()) && active(mono);
            }
        });
        assertEquals(Color.GRAY, colorOf(screen.findViewById(R.id.color1)));
        assertFalse(active(real));
        shadowOf(chooseRule(screen)).clickOnItem(3);
        assertEquals(NotAvailableActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Access is dropped on the same open screen. Item 0 then starts nothing, while item 4
        // leads to ProVersionActivity.
        AppParams.hasFullAccess = false; // free: the first rule only
        shadowOf(chooseRule(screen)).clickOnItem(0);
        assertNull(shadowOf(screen).getNextStartedActivity());
        shadowOf(chooseRule(screen)).clickOnItem(4);
        assertEquals(ProVersionActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingPhotoOrSpectrumOpensTheViewerOnIt() throws Exception {
        String photo = blocks("photo.jpg").getPath();
        String spectrum = blocks("spectrum.jpg").getPath();
        // Rule 0 and group 9, saved active, with both image paths set so the picture and graph
        // views have files to open.
        ColorSchemeActivity screen = open(DatabaseHandler.saveColorScheme(RuntimeEnvironment.getApplication(),
                "Pics", photo, spectrum, 0, new float[15], 9, true));
        screen.findViewById(R.id.picture).performClick();
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        // The viewer gets the spectrum first and the photo second. That is why the photo tap
        // starts at position 1 and the graph tap at position 0.
        assertArrayEquals(new String[]{spectrum, photo}, viewer.getStringArrayExtra("image_paths"));
        assertEquals(1, viewer.getIntExtra("pager_start_position", -1));
        ImageActivity images = Robolectric.buildActivity(ImageActivity.class, viewer).setup().get();
        assertEquals(1, ((ViewPager) images.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("Photo", images.getSupportActionBar().getTitle());
        screen.findViewById(R.id.graph).performClick();
        assertEquals(0, shadowOf(screen).getNextStartedActivity().getIntExtra("pager_start_position", -1));
    }

    @Test
    public void bulkDeleteRemovesTheCheckedPalettes() {
        save("One", 1, true, Color.RED, 0);
        save("Two", 2, true, Color.GREEN, 0);
        save("Three", 3, true, Color.BLUE, 0);
        Activity launcher = launch();
        final ListView list = (ListView) launcher.findViewById(android.R.id.list);
        // The bulk edit button is searched for in the decor view, as an action bar item sits
        // outside the content view.
        launcher.getWindow().getDecorView().findViewById(R.id.menu_bulk_edit).performClick();
        // Rows 0 and 2 are checked, each with the id the adapter reports for it, leaving the
        // middle row, Two.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        // a checked row is drawn apart from an unchecked one
        assertNotEquals(cornerPixel(list.getChildAt(0)), cornerPixel(list.getChildAt(1)));
        launcher.getWindow().getDecorView().findViewById(R.id.delete).performClick();
        assertEquals("2 palettes deleted", ShadowToast.getTextOfLatestToast());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() == 1;
            }
        });
        // After the reload only the unchecked palette is left, in row 0.
        assertEquals("Two", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
    }

    /** The colour a row is drawn with in its padding. */
    private static int cornerPixel(View row) {
        // The row must already be laid out, because createBitmap rejects a width or height of
        // zero; launch waits for layout before returning.
        Bitmap drawn = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(drawn));
        return drawn.getPixel(1, 1);
    }

    /** A palette of five times the same colour. */
    private static Uri save(String name, int group, boolean active, int color, int rule) {
        // The fifteen floats are five HSV triples. The loop copies the same triple to offsets 0,
        // 3, 6, 9 and 12, and the photo and spectrum paths are left null.
        float[] hsv = new float[15], one = new float[3];
        Color.colorToHSV(color, one);
        for (int i = 0; i < 15; i += 3) {
            System.arraycopy(one, 0, hsv, i, 3);
        }
        return DatabaseHandler.saveColorScheme(RuntimeEnvironment.getApplication(), name, null, null, rule, hsv, group, active);
    }

    /** The launcher, once its list shows the stored palettes. */
    private static Activity launch() {
        Activity activity = Robolectric.buildActivity(ColorSchemesActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A non-null cursor shows the loader has delivered. An equal child count and item
                // count show every row is laid out, so tests can read rows by index. With no
                // palettes, both counts are zero and the wait ends once the cursor is set.
                return ((CursorAdapter) list.getAdapter()).getCursor() != null && list.getChildCount() == list.getCount();
            }
        });
        return activity;
    }

    /** Taps "pick from gallery" and answers with the picked uri; returns the screen the launcher starts then. */
    private static Intent pickFromGallery(Uri picked) {
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "gallery.Pick";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(IntentUtils.newSelectPictureIntent(), gallery);
        Activity launcher = launch();
        launcher.findViewById(R.id.pick_gallery).performClick();
        Intent pick = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Delivers an OK result carrying the picked uri as its data, which is what makes the
        // launcher start the palette screen.
        shadowOf(launcher).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        return shadowOf(launcher).getNextStartedActivity();
    }

    /** Opens a stored palette as a tap in the list does. */
    private static ColorSchemeActivity open(Uri uri) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColorSchemeActivity.class).setData(uri)
                .putExtra("generate_color_scheme", false);
        ColorSchemeActivity screen = Robolectric.buildActivity(ColorSchemeActivity.class, intent).setup().get();
        // Waits for loading and layout here, so every caller can sample colours or open the
        // dropdown right away.
        shownRule(screen);
        return screen;
    }

    /** Waits for the palette to be loaded and laid out; returns the rule name it shows. */
    private static String shownRule(ColorSchemeActivity screen) {
        final TextView rule = (TextView) screen.findViewById(R.id.current_rule);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Checking for a positive width as well as text means the rule view has been laid
                // out, not just filled in.
                return rule.getText().length() > 0 && rule.getWidth() > 0;
            }
        });
        return rule.getText().toString();
    }

    private static AlertDialog chooseRule(Activity screen) {
        screen.findViewById(R.id.dropdown).performClick();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static boolean active(Uri uri) {
        // The query is limited to the palette's own row and to active = 1, so a count of one means
        // that palette is active.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, "active= 1", null, null);
        boolean active = c.getCount() == 1;
        c.close();
        return active;
    }

    /** A JPEG of the five BLOCKS side by side. */
    private File blocks(String name) throws Exception {
        File file = tmp.newFile(name);
        Bitmap bmp = Bitmap.createBitmap(240, 32, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // x moves on by the width just drawn: the bars start at 0, 80, 144, 192 and 224, and the
        // last one ends at 240, the bitmap's width.
        for (int i = 0, x = 0; i < BLOCKS.length; x += 16 * (5 - i), i++) {
            paint.setColor(BLOCKS[i]);
            new Canvas(bmp).drawRect(x, 0, x + 16 * (5 - i), 32, paint);
        }
        FileOutputStream out = new FileOutputStream(file);
        // Even at quality 100, JPEG alters the colours slightly, which is why the gallery test
        // compares them with tolerances.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        return file;
    }

    /** The colour a view paints in its middle. */
    private static int colorOf(View view) {
        Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bmp));
        // Sampling the centre keeps clear of any border or padding the view draws at its edges.
        return bmp.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    /** Runs posted work and frames until the condition holds, at most 5 s (loaders and database writes use threads). */
    private static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 5000;
        try {
            while (!condition.call()) {
                // An AssertionError is an Error, not an Exception, so a timeout passes through the
                // catch below unwrapped.
                assertTrue("timed out", System.currentTimeMillis() < end);
                // The real sleep lets background threads move forward, and idleFor then advances
                // the main looper's clock by 20 ms so delayed posts run too.
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
        } catch (Exception e) {
            // Checked exceptions from the condition are wrapped, so callers need not declare them.
            throw new AssertionError(e);
        }
    }
}
