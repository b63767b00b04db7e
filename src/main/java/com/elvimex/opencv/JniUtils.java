/*
 * Reduces an RGBA photo to 0xRRGGBB ints and clusters them into five dominant colors. It derives
 * each harmony rule's five HSV colors from one base color by the HARMONIES table, and renders a
 * hue histogram image. nativeCall drives the steps in order: dominantColors, the base choice, the
 * harmonies, then writeSpectrum.
 */
package com.elvimex.opencv;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.lanbebex.utils.misc.LogUtils;
import com.lanbebex.utils.misc.StreamUtils;
import com.elvimex.model.Rule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Turns a photo into its color schemes. The app called a native library here; this is the same
 * call written in plain Java.
 * <p>
 * Rule REAL holds the photo's five dominant colors, the most frequent first: seeds from a coarse
 * RGB histogram, refined by a few k-means rounds over all pixels. The other rules derive five
 * colors from the base color: the most frequent REAL color whose saturation is at least
 * MIN_SATURATION. The hue rules (ANALOGOUS to SQUARE) are available only when such a color exists;
 * without one the base is the dominant color, and REAL and SHADES stay available.
 */
public class JniUtils {
    private static final String TAG = LogUtils.makeLogTag(JniUtils.class.getSimpleName());

    /** Below this saturation a color has no hue worth building a harmony on. */
    static final float MIN_SATURATION = 0.1f;
    private static final int COLORS = 5;
    /**
     * Must equal the number of Rule values, since rule r after REAL reads HARMONIES[r - 1] and the
     * output holds RULES palettes.
     */
    private static final int RULES = 8;
    /** Histogram bins whose mean colors are closer than this (RGB distance) give one seed. */
    private static final float MERGE_DISTANCE = 48f;
    /**
     * There is no convergence test: every call makes this many passes over all pixels, each
     * comparing against up to five centres.
     */
    private static final int KMEANS_ROUNDS = 5;
    /** The spectrum: 72 hue bins of 5 degrees, each a bar 5 pixels wide. */
    private static final int SPECTRUM_BINS = 72;
    private static final int SPECTRUM_BAR = 5;
    private static final int SPECTRUM_HEIGHT = 200;

    /**
     * For the rules after REAL, in their order: five colors each, as {hue offset in degrees,
     * saturation factor, value factor} applied to the base color. The first color is the base.
     */
    private static final float[][][] HARMONIES = {
            {{0, 1, 1}, {-30, 1, 1}, {30, 1, 1}, {-60, 1, 1}, {60, 1, 1}}, // ANALOGOUS: neighbouring hues
            {{0, 1, 1}, {0, 0.6f, 1}, {0, 0.3f, 1}, {0, 1, 0.6f}, {0, 0.6f, 0.6f}}, // MONOCHROMATIC: paler, darker
            {{0, 1, 1}, {120, 1, 1}, {240, 1, 1}, {120, 0.5f, 1}, {240, 0.5f, 1}}, // TRIAD: 120 degrees apart
            {{0, 1, 1}, {180, 1, 1}, {0, 0.5f, 1}, {180, 0.5f, 1}, {180, 1, 0.6f}}, // COMPLEMENTARY: opposite hue
            {{0, 1, 1}, {150, 1, 1}, {210, 1, 1}, {150, 0.5f, 1}, {210, 0.5f, 1}}, // SPLIT_COMPLEMENTARY
            {{0, 1, 1}, {90, 1, 1}, {180, 1, 1}, {270, 1, 1}, {0, 0.5f, 1}}, // SQUARE: 90 degrees apart
            {{0, 1, 1}, {0, 1, 0.8f}, {0, 1, 0.6f}, {0, 1, 0.4f}, {0, 1, 0.2f}} // SHADES: ever darker
    };

    /**
     * Computes the eight schemes of a photo. rgba holds width * height pixels, rows top to bottom,
     * each one big-endian RGBA int. Returns 8 * 15 floats, per rule (in Rule order) five colors of
     * hue 0..360, saturation 0..1, value 0..1, and fills rulesAvailability (8 entries); or null
     * when there are no pixels. All rules are computed whatever rule says. Also writes the
     * photo's hue histogram as a JPEG to graphPath.
     */
    public static float[] nativeCall(int width, int height, ByteBuffer rgba, String graphPath, int rule,
                                     boolean[] rulesAvailability) {
        // For an empty image, null is returned before rulesAvailability is touched.
        int n = width * height;
        if (n == 0) {
            return null;
        }
        int[] pixels = new int[n];
        // The absolute getInt reads from index 0 whatever the buffer's position, in the buffer's
        // byte order, which must be big-endian; bytes 12 34 56 FF then give 0x123456FF, and >>> 8
        // drops alpha to leave 0x123456.
        for (int i = 0; i < n; i++) {
            // RGBA to 0xRRGGBB
            pixels[i] = rgba.getInt(i * 4) >>> 8;
        }
        float[][] real = dominantColors(pixels);
        // Finds the most frequent REAL color with saturation at least MIN_SATURATION; saturations
        // 0.02, 0.05, 0.4 give base 2.
        int base = 0;
        while (base < COLORS && real[base][1] < MIN_SATURATION) {
            base++;
        }
        // base reaches COLORS only when all five colors are below the threshold; the dominant
        // color real[0] is then the base.
        boolean saturated = base < COLORS;
        float[] baseHsv = real[saturated ? base : 0];
        // Color c of rule r starts at (r * COLORS + c) * 3 and holds h, s, v; rule 0 gets the REAL
        // palette unchanged.
        float[] hsv = new float[RULES * COLORS * 3];
        for (int c = 0; c < COLORS; c++) {
            System.arraycopy(real[c], 0, hsv, c * 3, 3);
        }
        rulesAvailability[Rule.REAL.getValue()] = true;
        for (int r = 1; r < RULES; r++) {
            for (int c = 0; c < COLORS; c++) {
                float[] step = HARMONIES[r - 1][c];
                int at = (r * COLORS + c) * 3;
                // Adding 360 after % keeps negative offsets in range: hue 10 with offset -30 gives
                // -20 % 360 = -20, then 340.
                hsv[at] = ((baseHsv[0] + step[0]) % 360 + 360) % 360;
                hsv[at + 1] = baseHsv[1] * step[1];
                hsv[at + 2] = baseHsv[2] * step[2];
            }
            // Without a saturated base, the hue rules are marked unavailable; SHADES keeps the hue
            // and only scales value, so it stays available.
            rulesAvailability[r] = saturated || r == Rule.SHADES.getValue();
        }
        LogUtils.d(TAG, "Base color " + baseHsv[0] + "," + baseHsv[1] + "," + baseHsv[2] + " saturated " + saturated);
        // A write failure is only logged inside writeSpectrum, so the palettes are returned either
        // way.
        writeSpectrum(pixels, graphPath);
        return hsv;
    }

    /**
     * The five most frequent colors as HSV, most frequent first. A photo with fewer distinct
     * colors repeats them.
     */
    private static float[][] dominantColors(int[] pixels) {
        // coarse histogram: 8 levels per channel, with the sum of the colors in each bin
        int[] count = new int[512];
        // Channel sums per bin give each bin's mean color without a second pass; long keeps them
        // from overflowing on large photos.
        long[][] sum = new long[512][3];
        for (int p : pixels) {
            // Keeps the top three bits of each channel and packs them as red, green, blue into
            // 0..511; 0xFF8000 gives 7, 4, 0 and bin 7 << 6 | 4 << 3 = 480.
            int bin = ((p >> 21) & 7) << 6 | ((p >> 13) & 7) << 3 | ((p >> 5) & 7);
            count[bin]++;
            sum[bin][0] += (p >> 16) & 0xFF;
            sum[bin][1] += (p >> 8) & 0xFF;
            sum[bin][2] += p & 0xFF;
        }
        // seeds: the fullest bin left, which takes every bin near it
        float[][] centres = new float[COLORS][];
        boolean[] taken = new boolean[512];
        int k = 0;
        while (k < COLORS) {
            // Chooses the fullest untaken nonempty bin; on equal counts the lower index wins,
            // since only a larger count replaces best.
            int best = -1;
            for (int b = 0; b < 512; b++) {
                if (!taken[b] && count[b] > 0 && (best < 0 || count[b] > count[best])) {
                    best = b;
                }
            }
            // When no bins are left, the photo has fewer well-separated colors than COLORS and k
            // stays below it; k is at least 1, because a nonempty photo fills some bin.
            if (best < 0) {
                break;
            }
            float[] seed = mean(sum[best], count[best]);
            // Takes every bin whose mean lies within MERGE_DISTANCE of the seed, the seed's own
            // bin included, so any later seed lies at least that far from this one.
            for (int b = 0; b < 512; b++) {
                if (count[b] > 0) {
                    float[] m = mean(sum[b], count[b]);
                    taken[b] |= distance2(m[0], m[1], m[2], seed) < MERGE_DISTANCE * MERGE_DISTANCE;
                }
            }
            centres[k++] = seed;
        }
        // k-means: each pixel joins its nearest centre, each centre moves to its members' mean
        int[] members = new int[k];
        for (int round = 0; round < KMEANS_ROUNDS; round++) {
            long[][] sums = new long[k][3];
            members = new int[k];
            for (int p : pixels) {
                int r = (p >> 16) & 0xFF, g = (p >> 8) & 0xFF, b = p & 0xFF;
                int nearest = 0;
                for (int c = 1; c < k; c++) {
                    if (distance2(r, g, b, centres[c]) < distance2(r, g, b, centres[nearest])) {
                        nearest = c;
                    }
                }
                members[nearest]++;
                sums[nearest][0] += r;
                sums[nearest][1] += g;
                sums[nearest][2] += b;
            }
            for (int c = 0; c < k; c++) {
                // A centre that won no pixels stays where it is instead of dividing by zero.
                if (members[c] > 0) {
                    centres[c] = mean(sums[c], members[c]);
                }
            }
        }
        // most members first
        for (int i = 0; i < k; i++) {
            for (int j = i + 1; j < k; j++) {
                if (members[j] > members[i]) {
                    int m = members[i];
                    members[i] = members[j];
                    members[j] = m;
                    float[] c = centres[i];
                    centres[i] = centres[j];
                    centres[j] = c;
                }
            }
        }
        float[][] hsv = new float[COLORS][3];
        // c % k repeats the sorted centres when k < COLORS: with k = 2 the palette is centres 0,
        // 1, 0, 1, 0.
        for (int c = 0; c < COLORS; c++) {
            toHsv(centres[c % k][0], centres[c % k][1], centres[c % k][2], hsv[c]);
        }
        return hsv;
    }

    private static float[] mean(long[] sum, int count) {
        return new float[]{(float) sum[0] / count, (float) sum[1] / count, (float) sum[2] / count};
    }

    /** The squared RGB distance between r, g, b and the color c. */
    private static float distance2(float r, float g, float b, float[] c) {
        return (r - c[0]) * (r - c[0]) + (g - c[1]) * (g - c[1]) + (b - c[2]) * (b - c[2]);
    }

    /** r, g, b in 0..255 to hue 0..360, saturation and value 0..1, written into hsv. */
    private static void toHsv(float r, float g, float b, float[] hsv) {
        float max = Math.max(r, Math.max(g, b));
        float d = max - Math.min(r, Math.min(g, b));
        float h = 0;
        // d is 0 for greys, which keep hue 0 and get saturation 0.
        if (d > 0) {
            if (max == r) {
                // When red is the maximum, hue lies between -60 and 60 before wrapping; r 255, g
                // 0, b 128 gives 60 * -128 / 255, about -30, stored as about 330.
                h = 60 * ((g - b) / d);
            } else if (max == g) {
                h = 60 * ((b - r) / d + 2);
            } else {
                h = 60 * ((r - g) / d + 4);
            }
        }
        hsv[0] = h < 0 ? h + 360 : h;
        hsv[1] = max == 0 ? 0 : d / max;
        hsv[2] = max / 255f;
    }

    /**
     * Draws the hue histogram of the pixels saturated enough to have a hue: one bar per bin in
     * the bin's hue on white, the fullest bin full height, and saves it as a JPEG.
     */
    private static void writeSpectrum(int[] pixels, String graphPath) {
        int[] bins = new int[SPECTRUM_BINS];
        int max = 0;
        float[] hsv = new float[3];
        for (int p : pixels) {
            toHsv((p >> 16) & 0xFF, (p >> 8) & 0xFF, p & 0xFF, hsv);
            // Uses the same threshold as the base color, so greys and near-greys are left out of
            // the graph.
            if (hsv[1] >= MIN_SATURATION) {
                // Maps hue 0..360 to bins 0..71; the min keeps a hue of exactly 360, which would
                // give bin 72, in the last bin.
                int bin = Math.min((int) (hsv[0] / 360 * SPECTRUM_BINS), SPECTRUM_BINS - 1);
                bins[bin]++;
                max = Math.max(max, bins[bin]);
            }
        }
        int width = SPECTRUM_BINS * SPECTRUM_BAR;
        int[] colors = new int[width * SPECTRUM_HEIGHT];
        for (int x = 0; x < width; x++) {
            int bin = x / SPECTRUM_BAR;
            // Scales so that the fullest bin fills SPECTRUM_HEIGHT: a bin with half the top count
            // gets a 100-pixel bar. With no saturated pixels, max is 0 and the image stays white.
            int bar = max == 0 ? 0 : Math.round((float) bins[bin] * SPECTRUM_HEIGHT / max);
            // Each bar is drawn in the middle hue of its bin at full saturation and value, so bin
            // 0 is at 2.5 degrees.
            int color = Color.HSVToColor(new float[]{(bin + 0.5f) * 360 / SPECTRUM_BINS, 1, 1});
            for (int y = 0; y < SPECTRUM_HEIGHT; y++) {
                // Rows count from the top, so the bar fills the bottom rows.
                colors[y * width + x] = y >= SPECTRUM_HEIGHT - bar ? color : Color.WHITE;
            }
        }
        Bitmap bmp = Bitmap.createBitmap(colors, width, SPECTRUM_HEIGHT, Bitmap.Config.ARGB_8888);
        File file = new File(graphPath);
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            LogUtils.printStackTrace(e);
        } finally {
            StreamUtils.closeStream(out);
        }
        bmp.recycle();
    }
}
