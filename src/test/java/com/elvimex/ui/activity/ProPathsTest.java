/*
 * Drives the Pro build's licence and import screens under Robolectric, with await used to wait for
 * work that finishes after a click or a service start. Each test builds its own service or
 * activity, then reads the results from shared app state: GlobalUtils flags, the colour-scheme
 * provider and MacawUtils' last group id. The tests rely on the fresh application Robolectric
 * gives each test, so runImportWizard starts true and the provider starts empty.
 */
package com.elvimex.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.elvimex.R;
import com.elvimex.provider.DatabaseHandler;
import com.elvimex.provider.MacawContract;
import com.elvimex.service.CheckLicenceService;
import com.elvimex.utils.GlobalUtils;
import com.elvimex.utils.MacawUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// The Pro build's paths, each run from its own start: the licence check with the no-licence
// screen, and the import wizard.
@RunWith(RobolectricTestRunner.class)
public class ProPathsTest {

    /** Runs posted work until the condition holds, for at most 5 s. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // The condition is tested before each round, so a condition that already holds returns at
        // once. Otherwise each round checks the deadline, runs the main looper's pending work and
        // sleeps 20 ms, which gives about 250 rounds before the 5 s limit fails the test.
        for (long end = System.currentTimeMillis() + 5000; !condition.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void licenceServiceRecordsPiracyAndBuyOpensTheProStorePage() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Robolectric.buildService(CheckLicenceService.class, new Intent(ctx, CheckLicenceService.class))
                .create().startCommand(0, 1);
        // The piracy flag is awaited rather than read right after startCommand, since the service
        // may record it from posted or background work.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return GlobalUtils.isPirated();
            }
        });

        Activity screen = Robolectric.buildActivity(NoLicenseActivity.class).setup().get();
        screen.findViewById(R.id.buy).performClick();
        // The shadow only records the intent and starts no store screen, so the action and data
        // can be checked directly.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // No store app answers market:// here, so the store's web page of the Pro app opens.
        assertEquals("https://play.google.com/store/apps/details?id=com.elvimex.pro", started.getDataString());
    }

    @Test
    public void justImportCopiesThePalettesWithGroupsAndActiveFlagsAndCloses() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        float[] hsv = new float[15];
        // This builds five HSV triples: each hue (i = 0, 3, 6, 9, 12) is 24 * i, and each
        // saturation and value is 0.5. So the expected hue2 of 72.0 below is 24 * 3, the second
        // triple's hue.
        for (int i = 0; i < 15; i++) hsv[i] = i % 3 == 0 ? 24f * i : 0.5f;
        String dir = "/sdcard/Android/data/com.elvimex/files/";
        DatabaseHandler.saveColorScheme(ctx, "sea", dir + "a.jpg", dir + "a_g.jpg", 0, hsv, 4, true);
        DatabaseHandler.saveColorScheme(ctx, "sand", dir + "b.jpg", dir + "b_g.jpg", 2, hsv, 5, false);
        // The id is set above both groups 4 and 5; the final check that it is still 6 shows the
        // import leaves it unchanged.
        MacawUtils.saveLastGroupId(6);

        final Activity wizard = Robolectric.buildActivity(ImportWizardActivity.class).setup().get();
        wizard.findViewById(R.id.just_import).performClick();
        // The import finishes after the click returns, so the test waits for the wizard to finish
        // itself before it reads the toast and the rows.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return wizard.isFinishing();
            }
        });

        assertEquals(ctx.getString(R.string.import_done), ShadowToast.getTextOfLatestToast());
        // Ordering by _id puts the two saved originals first and the imported copies after them,
        // which is the order the expected list uses.
        Cursor c = ctx.getContentResolver().query(MacawContract.ColorSchemes.CONTENT_URI,
                new String[]{"name", "image_path", "graph_path", "rule", "hue2", "group_id", "active"}, null, null, "_id");
        String[] rows = new String[c.getCount()];
        for (int i = 0; c.moveToNext(); i++) {
            // Only the Lite folder prefix is stripped, so the copied paths keep the full Pro
            // folder in the expected strings.
            rows[i] = c.getString(0) + " " + c.getString(1).replace(dir, "") + " " + c.getString(2).replace(dir, "")
                    + " " + c.getInt(3) + " " + c.getFloat(4) + " " + c.getInt(5) + " " + c.getInt(6);
        }
        c.close();
        // In this Lite build source and target are the same provider: the originals stay and the
        // copies, their paths moved to the Pro app's folder, come after them with their groups
        // and active flags.
        String pro = "/sdcard/Android/data/com.elvimex.pro/files/";
        assertEquals(Arrays.asList("sea a.jpg a_g.jpg 0 72.0 4 1", "sand b.jpg b_g.jpg 2 72.0 5 0",
                "sea " + pro + "a.jpg " + pro + "a_g.jpg 0 72.0 4 1", "sand " + pro + "b.jpg " + pro + "b_g.jpg 2 72.0 5 0"),
                Arrays.asList(rows));
        assertEquals(6, MacawUtils.getLastGroupId());
        assertFalse(GlobalUtils.runImportWizard());
    }

    @Test
    public void dontDoAnythingRecordsTheWizardDoneAndCloses() {
        assertTrue(GlobalUtils.runImportWizard());
        Activity wizard = Robolectric.buildActivity(ImportWizardActivity.class).setup().get();
        // Unlike the import, this path is checked right after the click with no await, so
        // recording the flag and finishing happen within the click itself.
        wizard.findViewById(R.id.dont_do_anything).performClick();
        assertFalse(GlobalUtils.runImportWizard());
        assertTrue(wizard.isFinishing());
    }
}
