/*
 * Tests the native palette generator through JniUtils.nativeCall on tiny synthetic photos. run
 * fills a direct buffer with 100 pixels, and the returned array holds five h, s, v colors for each
 * of eight rules, which color slices out. The boolean array passed in receives one availability
 * flag per rule.
 */
package com.elvimex.opencv;

import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.ByteBuffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JniUtilsTest {
    @org.junit.Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** A 10x10 photo: the first `first` pixels of one color, the rest of another (0xRRGGBB). */
    private float[] run(int first, int rgb1, int rgb2, boolean[] available) {
        // 100 pixels of 4 bytes each, in a direct buffer so native code can address its memory.
        ByteBuffer bb = ByteBuffer.allocateDirect(400);
        for (int i = 0; i < 100; i++) {
            // Packs 0xRRGGBB into 0xRRGGBBAA with alpha 0xFF, e.g. 0x993399 becomes 0x993399FF;
            // putInt writes big-endian by default, so the bytes land in the order R, G, B, A.
            bb.putInt(i * 4, (i < first ? rgb1 : rgb2) << 8 | 0xFF);
        }
        return JniUtils.nativeCall(10, 10, bb, tmp.getRoot() + "/g/spectrum.jpg", 0, available);
    }

    /** The h, s, v of color 0..4 of rule 0..7. */
    private static float[] color(float[] hsv, int rule, int color) {
        // Rule r, color c starts at float (r*5+c)*3, e.g. rule 4, color 4 sits at 72 to 74.
        return java.util.Arrays.copyOfRange(hsv, (rule * 5 + color) * 3, (rule * 5 + color) * 3 + 3);
    }

    @Test
    public void harmoniesTurnTheDominantSaturatedHue() {
        boolean[] available = new boolean[8];
        // 60 grey pixels and 40 purple ones (h 300, s 0.667, v 0.6): purple is the base
        float[] hsv = run(60, 0x808080, 0x993399, available);
        assertArrayEquals(new boolean[]{true, true, true, true, true, true, true, true}, available);
        assertEquals(0, color(hsv, 0, 0)[1], 0.001);
        assertArrayEquals(new float[]{300, 0.667f, 0.6f}, color(hsv, 0, 1), 0.001f);
        // Row 0 is empty since rule 0 keeps the photo's own colors; every other rule starts from
        // hue 300.
        float[][] hues = {{}, {300, 270, 330, 240, 0}, {300, 300, 300, 300, 300}, {300, 60, 180, 60, 180},
                {300, 120, 300, 120, 120}, {300, 90, 150, 90, 150}, {300, 30, 120, 210, 300},
                {300, 300, 300, 300, 300}};
        for (int rule = 1; rule < 8; rule++) {
            for (int c = 0; c < 5; c++) {
                assertEquals("rule " + rule + " color " + c, hues[rule][c], color(hsv, rule, c)[0], 0.001);
            }
        }
        // complementary: the opposite hue darker; shades: the base ever darker
        assertArrayEquals(new float[]{120, 0.667f, 0.36f}, color(hsv, 4, 4), 0.001f);
        // 0.12 is the base value 0.6 divided by 5.
        assertArrayEquals(new float[]{300, 0.667f, 0.12f}, color(hsv, 7, 4), 0.001f);
    }

    @Test
    public void greyPhotoHasOnlyRealAndShades() {
        boolean[] available = new boolean[8];
        float[] hsv = run(70, 0x202020, 0xE0E0E0, available);
        assertArrayEquals(new boolean[]{true, false, false, false, false, false, false, true}, available);
        // 0x20 is 32 and 32/255 ≈ 0.1255; 0xE0 is 224, and 224/255 ≈ 0.8784; the 70 dark pixels
        // make the dark grey color 0.
        assertArrayEquals(new float[]{0, 0, 0.1255f}, color(hsv, 0, 0), 0.001f);
        assertArrayEquals(new float[]{0, 0, 0.8784f}, color(hsv, 0, 1), 0.001f);
        // 0.0251 is 0.1255 divided by 5.
        assertArrayEquals(new float[]{0, 0, 0.0251f}, color(hsv, 7, 4), 0.001f);
    }

    @Test
    public void noPixelsGiveNull() {
        // Zero width and height with an empty buffer give null instead of an array.
        assertNull(JniUtils.nativeCall(0, 0, ByteBuffer.allocateDirect(0), tmp.getRoot() + "/g.jpg", 0, new boolean[8]));
    }
}
