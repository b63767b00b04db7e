/*
 * Drives the launcher's options menu under Robolectric to open each information screen, then
 * inspects what that screen shows. openFromLauncher clicks a menu item, checks which activity the
 * launcher asked to start, and builds that activity from the captured intent. shownText reads the
 * screen's text view and asserts that it carries styling spans and no leftover ## or @@ marker.
 * The export-section test flips the upgraded flag between two opens, and tearDown puts it back so
 * that every test starts as a free user.
 */
package com.elvimex.ui.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.widget.ListView;
import android.widget.TextView;

import com.elvimex.R;
import com.elvimex.utils.AppParams;
import com.elvimex.utils.GlobalUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// The help, what's new, permissions and resources screens, opened from the launcher's options menu.
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    @After
    public void tearDown() {
        // The flag is cleared before full access is recomputed, which is the same order the export
        // test uses to turn access on. This way the next test opens the screens without full
        // access.
        GlobalUtils.saveUpgraded(false);
        AppParams.updateFullAccess();
    }

    private static Activity openFromLauncher(int menuId, Class<? extends Activity> screen) {
        // setup() takes the launcher through create, start and resume, so its options menu exists
        // before clickMenuItem runs.
        ColorSchemesActivity launcher = Robolectric.buildActivity(ColorSchemesActivity.class).setup().get();
        // The click must report that it was handled. Otherwise there is no started intent to read
        // on the next line.
        assertTrue(shadowOf(launcher).clickMenuItem(menuId));
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // The screen is built from the launcher's own intent, so it receives exactly the extras
        // the launcher put in.
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** The screen's text, checked styled and with no token left. */
    private static String shownText(int menuId, Class<? extends Activity> screen) {
        CharSequence text = ((TextView) openFromLauncher(menuId, screen).findViewById(R.id.text)).getText();
        // Any CharacterStyle span shows that the markup became styling rather than raw text. A
        // plain String fails the instanceof check at once.
        assertTrue(screen.getSimpleName(), text instanceof Spanned
                && ((Spanned) text).getSpans(0, text.length(), CharacterStyle.class).length > 0);
        // The whole text is used as the failure message, so a leftover marker can be seen in the
        // report.
        assertFalse(text.toString(), text.toString().contains("##") || text.toString().contains("@@"));
        return text.toString();
    }

    @Test
    public void textScreensOpenFromTheMenuStyledWithNoTokenLeft() {
        assertTrue(shownText(R.id.menu_help, HelpActivity.class).startsWith("Color rules\n"));
        assertTrue(shownText(R.id.menu_whats_new, UpdatesActivity.class).startsWith("What's new\n"));
        assertTrue(shownText(R.id.menu_permissions, TextActivity.class).startsWith("Internet to send"));
    }

    @Test
    public void helpExportSectionFollowsFullAccess() {
        String free = shownText(R.id.menu_help, HelpActivity.class);
        // Without full access, the export paragraph stops at the photo and spectrum and is
        // followed by the Full version section. With full access, the same sentence gains the
        // swatch file and the section disappears.
        assertTrue(free.contains("the photo and the spectrum.\n\nFull version\n"));
        assertFalse(free.contains(".ase swatch file"));
        GlobalUtils.saveUpgraded(true);
        AppParams.updateFullAccess();
        String full = shownText(R.id.menu_help, HelpActivity.class);
        assertTrue(full.contains("the spectrum and an .ase swatch file."));
        assertFalse(full.contains("Full version"));
    }

    @Test
    public void tapOnAResourcesRowStartsItsBrowserIntent() {
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        // Registers an activity that accepts https VIEW intents in the default category, so the
        // intent built for the row has something to resolve to.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, filter);

        Activity resources = openFromLauncher(R.id.menu_resources, ResourcesActivity.class);
        ListView list = (ListView) resources.findViewById(android.R.id.list);
        assertEquals(4, list.getAdapter().getCount());
        // Row 1 of the four is tapped, and its view is fetched from the adapter to pass to the
        // click.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // The main looper is drained so that work posted by the click runs before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(resources).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://www.facebook.com/samplepaletteapp", started.getDataString());
    }
}
