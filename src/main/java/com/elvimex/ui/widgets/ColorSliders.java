/*
 * Builds three SeekBars with labels and value texts inside itself and keeps them in step with a
 * shared hsv array. setup must run before the bars exist. After that, updateHsv, enableHsvPicker
 * and enableRgbPicker set the bar ranges and positions from hsv, with updatingBars true so
 * onProgressChanged ignores those moves. User moves go the other way: onProgressChanged writes
 * into hsv, refreshes the value texts and calls the listener. In rgb mode the bars come from
 * Color.HSVToColor and are written back with Color.RGBToHSV, so a round trip can shift hue and
 * saturation slightly.
 */
package com.elvimex.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvimex.R;

/**
 * Three sliders editing one color, either as hue (0..360), saturation and value (0..100 %) or as
 * red, green and blue (0..255).
 * <p>
 * The sliders edit the hsv array they were last given (constructor or updateHsv) in place: a
 * moved slider writes the new {hue 0..360, saturation 0..1, value 0..1} into that array and then
 * calls OnColorChanged.onChange with it. getHsv returns the same array.
 */
public class ColorSliders extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

    public interface OnColorChanged {
        void onChange(float[] hsv);
    }

    /**
     * Values of picker; any value other than PICKER_RGB is treated as hsv.
     */
    private static final int PICKER_HSV = 0;
    private static final int PICKER_RGB = 1;

    private float[] hsv;
    private OnColorChanged listener;
    private int picker;
    /**
     * Set by setup; updateHsv moves the bars only once it is true.
     */
    private boolean initialized = false;
    // true while the bars are moved by code rather than by the user
    private boolean updatingBars = false;

    private SeekBar bar1, bar2, bar3;
    private TextView label1, label2, label3, value1, value2, value3;

    /**
     * picker sets the starting mode; no views exist until setup runs.
     */
    public ColorSliders(Context context, float[] hsv, OnColorChanged listener, int picker) {
        super(context);
        this.hsv = hsv;
        this.listener = listener;
        this.picker = picker;
        setOrientation(VERTICAL);
    }

    /**
     * Builds the bars. Runs once the layout has a size; later calls do nothing.
     */
    public void setup() {
        if (initialized) {
            return;
        }
        // Inflates straight into this LinearLayout, so the slider rows become its children.
        LayoutInflater.from(getContext()).inflate(R.layout.view_color_sliders, this, true);
        bar1 = (SeekBar) findViewById(R.id.slider_bar1);
        bar2 = (SeekBar) findViewById(R.id.slider_bar2);
        bar3 = (SeekBar) findViewById(R.id.slider_bar3);
        label1 = (TextView) findViewById(R.id.slider_label1);
        label2 = (TextView) findViewById(R.id.slider_label2);
        label3 = (TextView) findViewById(R.id.slider_label3);
        value1 = (TextView) findViewById(R.id.slider_value1);
        value2 = (TextView) findViewById(R.id.slider_value2);
        value3 = (TextView) findViewById(R.id.slider_value3);
        bar1.setOnSeekBarChangeListener(this);
        bar2.setOnSeekBarChangeListener(this);
        bar3.setOnSeekBarChangeListener(this);
        initialized = true;
        // showPicker needs the bars and labels found above, so it runs only after they are set.
        showPicker();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public float[] getHsv() {
        return hsv;
    }

    /**
     * Edits the given color from now on (the array itself, not a copy) and moves the bars to it.
     */
    public void updateHsv(float[] hsv) {
        this.hsv = hsv;
        if (initialized) {
            updateBars();
        }
    }

    public void enableHsvPicker() {
        picker = PICKER_HSV;
        showPicker();
    }

    public void enableRgbPicker() {
        picker = PICKER_RGB;
        showPicker();
    }

    /**
     * Sets the labels for the mode, then rebuilds the ranges and positions; switching mode keeps
     * the color.
     */
    private void showPicker() {
        if (picker == PICKER_RGB) {
            label1.setText(R.string.slider_red);
            label2.setText(R.string.slider_green);
            label3.setText(R.string.slider_blue);
        } else {
            label1.setText(R.string.slider_hue);
            label2.setText(R.string.slider_saturation);
            label3.setText(R.string.slider_value);
        }
        updateBars();
    }

    /*
     * move the bars to the current color without changing it
     */
    private void updateBars() {
        updatingBars = true;
        if (picker == PICKER_RGB) {
            // Example: hsv {0, 1, 1} gives pure red, so the bars read 255, 0, 0.
            int color = Color.HSVToColor(hsv);
            bar1.setMax(255);
            bar2.setMax(255);
            bar3.setMax(255);
            bar1.setProgress(Color.red(color));
            bar2.setProgress(Color.green(color));
            bar3.setProgress(Color.blue(color));
        } else {
            // Hue maps one to one onto 0..360, while saturation and value map from 0..1 onto
            // 0..100, so 0.456 shows as 46.
            bar1.setMax(360);
            bar2.setMax(100);
            bar3.setMax(100);
            bar1.setProgress(Math.round(hsv[0]));
            bar2.setProgress(Math.round(hsv[1] * 100));
            bar3.setProgress(Math.round(hsv[2] * 100));
        }
        // Cleared before updateValues, which moves no bar.
        updatingBars = false;
        updateValues();
    }

    /**
     * Hue and the rgb channels show the raw progress; saturation and value are formatted through
     * slider_percent.
     */
    private void updateValues() {
        value1.setText(String.valueOf(bar1.getProgress()));
        if (picker == PICKER_RGB) {
            value2.setText(String.valueOf(bar2.getProgress()));
            value3.setText(String.valueOf(bar3.getProgress()));
        } else {
            value2.setText(getResources().getString(R.string.slider_percent, bar2.getProgress()));
            value3.setText(getResources().getString(R.string.slider_percent, bar3.getProgress()));
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Moves made by updateBars change no value and notify no one.
        if (updatingBars) {
            return;
        }
        if (picker == PICKER_RGB) {
            // rgb mode recomputes all three hsv entries from all three bars, whichever bar moved;
            // for example, bars 255, 128, 0 give a hue of about 30, saturation 1 and value 1.
            Color.RGBToHSV(bar1.getProgress(), bar2.getProgress(), bar3.getProgress(), hsv);
        } else if (seekBar == bar1) {
            // hsv mode changes only the entry of the moved bar; for example, progress 50 on bar2
            // writes 0.5 to saturation.
            hsv[0] = progress;
        } else if (seekBar == bar2) {
            hsv[1] = progress / 100f;
        } else {
            hsv[2] = progress / 100f;
        }
        updateValues();
        // The listener gets the edited array itself, not a copy.
        listener.onChange(hsv);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
