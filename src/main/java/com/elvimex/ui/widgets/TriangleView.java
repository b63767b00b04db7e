/*
 * Draws an upward triangle with the paint that RectangleView holds, so setColor recolors it as
 * well.
 */
package com.elvimex.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * A filled triangle pointing up, drawn under the focused color of the edit screen.
 */
public class TriangleView extends RectangleView {

    /**
     * Reused on every draw, so onDraw allocates no new Path.
     */
    private final Path path = new Path();

    public TriangleView(Context context) {
        super(context);
    }

    public TriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TriangleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // apex in the middle of the top edge, base along the bottom edge
        path.reset();
        // For a 40×20 view, the points are (20,0), (40,20) and (0,20).
        path.moveTo(getWidth() / 2f, 0);
        path.lineTo(getWidth(), getHeight());
        path.lineTo(0, getHeight());
        path.close();
        canvas.drawPath(path, paint);
    }
}
