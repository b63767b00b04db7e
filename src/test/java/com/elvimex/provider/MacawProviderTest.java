/*
 * Tests the palette provider through the application's ContentResolver, with palettes written by
 * DatabaseHandler and read back through content Uris under com.elvimex.provider. row flattens the
 * first row of a query into one string, so a whole expected state fits in one assert. waitFor
 * polls that string, because changes made by the update and delete helpers are not assumed to be
 * visible at once.
 */
package com.elvimex.provider;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.elvimex.utils.MacawUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Other apps read the palettes through MacawProviderLite, registered from the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class MacawProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private final Uri base = Uri.parse("content://com.elvimex.provider");

    /**
     * The hue of color k is the given hue plus k, so hsv(10) has hues 10 to 14 and its third color
     * has hue 12.
     */
    private static float[] hsv(float hue) {
        float[] hsv = new float[15];
        for (int k = 0; k < 5; k++) {
            hsv[3 * k] = hue + k;
            hsv[3 * k + 1] = 0.5f;
            hsv[3 * k + 2] = 0.25f;
        }
        return hsv;
    }

    private Cursor query(Uri uri) {
        return resolver.query(uri, ColorSchemesQuery.PROJECTION, null, null, null);
    }

    private String row(Uri uri) {
        Cursor c = query(uri);
        // Indices follow ColorSchemesQuery.PROJECTION: 1 is the name, 3 the rule, 10 to 12 the
        // third color and 20 the group id; no row gives "none".
        String row = c.moveToFirst() ? c.getString(1) + " rule" + c.getInt(3) + " h3=" + c.getFloat(10)
                + " s3=" + c.getFloat(11) + " v3=" + c.getFloat(12) + " group" + c.getInt(20) : "none";
        c.close();
        return row;
    }

    private static void waitFor(String expected, java.util.concurrent.Callable<String> actual) throws Exception {
        // Up to 100 tries 50 ms apart, about 5 s, then one last assert that reports the final
        // value on failure.
        for (int i = 0; i < 100 && !expected.equals(actual.call()); i++) {
            Thread.sleep(50);
        }
        assertEquals(expected, actual.call());
    }

    private int active(Uri uri) {
        Cursor c = resolver.query(uri, new String[]{"active"}, null, null, null);
        // -1 stands for no row.
        int active = c.moveToFirst() ? c.getInt(0) : -1;
        c.close();
        return active;
    }

    @Test
    public void palettesAreStoredReadChangedAndDeleted() throws Exception {
        int group = MacawUtils.generateGroupId();
        // Both palettes share one group; only the first is active.
        final Uri real = DatabaseHandler.saveColorScheme(RuntimeEnvironment.getApplication(), "Sea", "/p.jpg", "/g.jpg", 0, hsv(10), group, true);
        final Uri triad = DatabaseHandler.saveColorScheme(RuntimeEnvironment.getApplication(), "Sea", "/p.jpg", "/g.jpg", 3, hsv(200), group, false);

        assertEquals("Sea rule0 h3=12.0 s3=0.5 v3=0.25 group" + group, row(real));
        // color_schemes/<group>/groups selects every palette of that group.
        Cursor byGroup = query(Uri.withAppendedPath(base, "color_schemes/" + group + "/groups"));
        assertEquals(2, byGroup.getCount());
        byGroup.close();
        // The projection is null because this Uri answers with a single computed value.
        Cursor count = resolver.query(Uri.withAppendedPath(base, "color_schemes_count"), null, null, null, null);
        assertTrue(count.moveToFirst());
        assertEquals(2, count.getLong(0));
        count.close();
        Cursor last = resolver.query(Uri.withAppendedPath(base, "last_group_id"), null, null, null, null);
        assertTrue(last.moveToFirst());
        // last_group_id is one past the id generateGroupId handed out above.
        assertEquals(group + 1, last.getInt(0));
        last.close();

        // Index 2 is the third color, so only h3, s3 and v3 change.
        DatabaseHandler.updateColor(triad, 2, new float[]{300f, 0.9f, 0.8f});
        waitFor("Sea rule3 h3=300.0 s3=0.9 v3=0.8 group" + group, new java.util.concurrent.Callable<String>() {
            public String call() {
                return row(triad);
            }
        });
        DatabaseHandler.updateNameOfColorScheme(triad, "Dusk");
        waitFor("Dusk rule3 h3=300.0 s3=0.9 v3=0.8 group" + group, new java.util.concurrent.Callable<String>() {
            public String call() {
                return row(triad);
            }
        });
        // The other palette of the group is untouched by both edits.
        assertEquals("Sea rule0 h3=12.0 s3=0.5 v3=0.25 group" + group, row(real));

        // Makes triad active and real inactive, as the "0 1" below expects.
        DatabaseHandler.updateActiveColorScheme(real, triad);
        waitFor("0 1", new java.util.concurrent.Callable<String>() {
            public String call() {
                return active(real) + " " + active(triad);
            }
        });

        // Deletes by the numeric row id, which is the Uri's last segment.
        DatabaseHandler.deleteColorScheme(Long.parseLong(real.getLastPathSegment()));
        waitFor("none", new java.util.concurrent.Callable<String>() {
            public String call() {
                return row(real);
            }
        });
        assertEquals(1, DatabaseHandler.getColorSchemesNo());
    }

    @Test
    public void aNonNumericIdMatchesNoRowAndGroupIdsAdvance() {
        DatabaseHandler.saveColorScheme(RuntimeEnvironment.getApplication(), "Sea", "/p.jpg", "/g.jpg", 0, hsv(10), 1, true);
        // An id segment that is not a plain number must match no row instead of widening the query
        // to all rows.
        Cursor c = query(Uri.withAppendedPath(base, "color_schemes/1 OR 1=1"));
        assertEquals(0, c.getCount());
        c.close();

        int first = MacawUtils.generateGroupId();
        // Each call hands out the next id, and getLastGroupId then reads one past the last id
        // handed out.
        assertEquals(first + 1, MacawUtils.generateGroupId());
        assertEquals(first + 2, MacawUtils.getLastGroupId());
    }
}
