/*
 * Rotates the whole canvas about the view centre by the stored angle and lets ImageView draw into
 * it; setRotateAngle stores the angle and invalidates, so the next onDraw uses it.
 */
package com.lanbebex.utils.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its image turned by a multiple of 90 degrees around the view's centre, so
 * a photo is shown with the angle its EXIF data asks for.
 */
public class RotateableImageView extends ImageView {

    // degrees clockwise: 0, 90, 180 or 270
    private int rotateAngle = 0;

    public RotateableImageView(Context context) {
        super(context);
    }

    public RotateableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The value is not checked; whatever is given reaches Canvas.rotate unchanged.
     */
    public void setRotateAngle(int degrees) {
        rotateAngle = degrees;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (rotateAngle == 0) {
            super.onDraw(canvas);
        } else {
            canvas.save();
            // The pivot is the view centre, e.g. (100, 50) for a 200x100 view.
            canvas.rotate(rotateAngle, getWidth() / 2f, getHeight() / 2f);
            super.onDraw(canvas);
            // restore removes the rotation, so drawing done on this canvas afterwards is not
            // turned.
            canvas.restore();
        }
    }
}
