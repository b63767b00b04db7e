/*
 * Checks that ColorSliders edits the HSV array it is given in place, converting between RGB bars
 * (0 to 255) and HSV bars (hue in degrees, saturation and value in percent). It also checks that
 * updateHsv switches which array is being edited. The listener records the array it last received.
 */
package com.elvimex.ui.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.SeekBar;

import com.elvimex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ColorSlidersTest {

    // two palette colors, as the edit fragment holds them: pure red, then a dark blue
    private float[][] hsv;
    private float[] changed;
    private ColorSliders sliders;

    @Before
    public void setUp() {
        hsv = new float[][] { { 0f, 1f, 1f }, { 240f, 0.5f, 0.4f } };
        sliders = new ColorSliders(RuntimeEnvironment.getApplication(), hsv[0],
                new ColorSliders.OnColorChanged() {
                    @Override
                    public void onChange(float[] newHsv) {
                        changed = newHsv;
                    }
                }, 1);
        sliders.setup();
    }

    private SeekBar bar(int id) {
        return (SeekBar) sliders.findViewById(id);
    }

    @Test
    public void rgbBarGivesHsvAndPickersKeepTheColor() {
        // red + full green = yellow
        bar(R.id.slider_bar2).setProgress(255);
        // The listener receives the very array that was passed in, edited in place, not a copy.
        assertSame(hsv[0], changed);
        // Yellow is RGB (255, 255, 0): a max of 255 and a min of 0 give S = 1 and V = 1, and the
        // hue is 60.
        assertEquals(60f, changed[0], 0.01f);
        assertEquals(1f, changed[1], 0.01f);
        assertEquals(1f, changed[2], 0.01f);

        sliders.enableHsvPicker();
        assertEquals(60, bar(R.id.slider_bar1).getProgress());
        assertEquals(100, bar(R.id.slider_bar2).getProgress());
        assertEquals(100, bar(R.id.slider_bar3).getProgress());
        // half saturation in HSV mode, then back to RGB: #FFFF80
        bar(R.id.slider_bar2).setProgress(50);
        sliders.enableRgbPicker();
        assertEquals(255, bar(R.id.slider_bar1).getProgress());
        assertEquals(255, bar(R.id.slider_bar2).getProgress());
        // S 0.5 and V 1 give a max of 255 and a min of 255 * 0.5 = 127.5 for blue, so either 127
        // or 128 passes.
        assertEquals(128, bar(R.id.slider_bar3).getProgress(), 1);
        assertEquals(0.5f, hsv[0][1], 0.001f);
    }

    @Test
    public void editedColorSurvivesSwitchingColors() {
        bar(R.id.slider_bar3).setProgress(255); // red + full blue = magenta
        assertEquals(300f, hsv[0][0], 0.01f);

        sliders.updateHsv(hsv[1]);
        assertSame(hsv[1], sliders.getHsv());
        // Blue is the largest channel of hue 240, so its bar shows V. Red and green would each be
        // 0.4 * 0.5 * 255 = 51.
        assertEquals(102, bar(R.id.slider_bar3).getProgress()); // 0.4 * 255
        assertEquals(240f, hsv[1][0], 0.01f);

        sliders.updateHsv(hsv[0]);
        assertSame(hsv[0], sliders.getHsv());
        // Back on hsv[0], the bars show the magenta edited earlier, so the edit was kept in that
        // array itself.
        assertEquals(255, bar(R.id.slider_bar1).getProgress());
        assertEquals(0, bar(R.id.slider_bar2).getProgress());
        assertEquals(255, bar(R.id.slider_bar3).getProgress());
        assertEquals(300f, hsv[0][0], 0.01f);
    }
}
