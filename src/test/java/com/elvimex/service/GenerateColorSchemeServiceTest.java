/*
 * Runs GenerateColorSchemeService end to end on a photo file. generate puts a ResultReceiver and a
 * GenerateColorSchemeInfo into an Intent and calls onHandleIntent on the test thread, so every
 * status code the service sends lands in codes in order and the last Bundle is kept in result.
 * setUp registers MacawProviderLite under the provider authority, so the rows the service writes
 * can be queried back through the resolver. One test checks the stored colors against a photo of
 * known color blocks; the other checks that an unreadable file gives a failure status and leaves
 * no data.
 */
package com.elvimex.service;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;

import com.elvimex.model.Rule;
import com.elvimex.provider.MacawProviderLite;
import com.elvimex.ui.loader.GenerateColorSchemeInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.elvimex.provider.MacawContract.ColorSchemes.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GenerateColorSchemeServiceTest {
    // five blocks, biggest first (80, 64, 48, 32 and 16 pixels wide): orange, green, blue, yellow, purple
    private static final int[] BLOCKS = {Color.rgb(204, 102, 0), Color.rgb(0, 153, 51), Color.rgb(51, 102, 204),
            Color.rgb(230, 230, 46), Color.rgb(153, 51, 153)};

    @org.junit.Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Status codes in arrival order; result keeps only the Bundle of the last one.
     */
    private final List<Integer> codes = new ArrayList<Integer>();
    private Bundle result;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Set before the service runs, so its storage check passes.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers the provider under its authority, so the service's inserts and these queries
        // reach it.
        Robolectric.setupContentProvider(MacawProviderLite.class, "com.elvimex.provider");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void photoOfFiveBlocksGivesOneGroupWithTheBlocksAsRealColors() throws Exception {
        File photo = tmp.newFile("blocks.jpg");
        Bitmap bmp = Bitmap.createBitmap(240, 32, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        // Block i is 16*(5-i) wide, so x runs 0, 80, 144, 192, 224 and the last block ends at 240,
        // the bitmap width.
        for (int i = 0, x = 0; i < BLOCKS.length; x += 16 * (5 - i), i++) {
            paint.setColor(BLOCKS[i]);
            canvas.drawRect(x, 0, x + 16 * (5 - i), 32, paint);
        }
        FileOutputStream out = new FileOutputStream(photo);
        // Quality 100 keeps the JPEG colors near the drawn ones; the asserts still allow some
        // tolerance.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        File graph = new File(tmp.getRoot(), "graphs/spectrum1.jpg");
        generate(photo.getPath(), graph.getPath());
        // Two statuses arrive, 1 and then 4; the unreadable-file test below ends with 5 instead.
        assertEquals(Arrays.asList(1, 4), codes);
        GenerateColorSchemeReturnInfo info = result.getParcelable(GenerateColorSchemeService.EXTRA_RETURN_INFO);
        // Rule, active and group come first, then five h, s, v triples, so block i's hue is in
        // column 3+3i.
        String[] columns = {RULE, ACTIVE, GROUP_ID, HUE1, SATURATION1, VALUE1, HUE2, SATURATION2, VALUE2,
                HUE3, SATURATION3, VALUE3, HUE4, SATURATION4, VALUE4, HUE5, SATURATION5, VALUE5};
        Cursor c = resolver.query(info.uri, columns, null, null, null);
        c.moveToFirst();
        assertEquals(Rule.REAL.getValue() + " 1", c.getInt(0) + " " + c.getInt(1));
        int group = c.getInt(2);
        for (int i = 0; i < BLOCKS.length; i++) {
            float[] expected = new float[3];
            Color.colorToHSV(BLOCKS[i], expected);
            // Hue distance is taken around the circle, e.g. 359 against 1 gives min(358, 2) = 2
            // degrees.
            float hue = Math.abs(expected[0] - c.getFloat(3 + 3 * i));
            assertEquals("hue of block " + i, 0, Math.min(hue, 360 - hue), 3);
            // The 0.05 tolerance absorbs shifts from JPEG compression.
            assertEquals("saturation of block " + i, expected[1], c.getFloat(4 + 3 * i), 0.05);
            assertEquals("value of block " + i, expected[2], c.getFloat(5 + 3 * i), 0.05);
        }
        c.close();
        // a saturated photo has all eight rules, stored in one group, only REAL active
        c = resolver.query(CONTENT_URI, new String[]{RULE, GROUP_ID, ACTIVE}, null, null, RULE);
        assertEquals(8, c.getCount());
        for (int rule = 0; c.moveToNext(); rule++) {
            assertEquals(rule + " " + group + " " + (rule == 0 ? 1 : 0), c.getInt(0) + " " + c.getInt(1) + " " + c.getInt(2));
        }
        c.close();
        // The graph file must exist and decode as an image.
        assertNotNull(BitmapFactory.decodeFile(graph.getPath()));
    }

    @Test
    public void pathThatIsNoImageFailsAndStoresNothing() throws Exception {
        File notImage = tmp.newFile("notes.jpg");
        Files.write(notImage.toPath(), "no picture here".getBytes("UTF-8"));
        File graph = new File(tmp.getRoot(), "spectrum2.jpg");
        generate(notImage.getPath(), graph.getPath());
        assertEquals(Arrays.asList(1, 5), codes);
        // generate() has no message for an undecodable photo (only for missing storage)
        GenerateColorSchemeReturnInfo info = result.getParcelable(GenerateColorSchemeService.EXTRA_RETURN_INFO);
        assertNull(info.uri);
        assertNull(info.errorMessage);
        // Neither a row nor a graph file is left behind.
        assertEquals(0, resolver.query(CONTENT_URI, null, null, null, null).getCount());
        assertFalse(graph.exists());
    }

    private void generate(String imagePath, String graphPath) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GenerateColorSchemeService.class);
        // With a null handler, send calls onReceiveResult on the sending thread, so codes is
        // filled before onHandleIntent returns.
        intent.putExtra("status_receiver", new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                codes.add(resultCode);
                result = resultData;
            }
        });
        // Asks for the REAL rule, the one whose row the uri in the result points to.
        intent.putExtra(GenerateColorSchemeService.EXTRA_INFO, new GenerateColorSchemeInfo(imagePath, graphPath, Rule.REAL));
        // onHandleIntent is called directly, so the whole generation runs on the test thread.
        Robolectric.buildService(GenerateColorSchemeService.class, intent).create().get().onHandleIntent(intent);
    }
}
