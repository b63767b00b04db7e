/*
 * A plain View that fills its whole area with one color; setColor stores the color in the paint
 * and invalidate makes onDraw repaint with it.
 */
package com.elvimex.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view filled with one color, one of the five colors of a palette.
 */
public class RectangleView extends View {

    /**
     * Protected so TriangleView draws with the same color; anti-aliasing smooths the triangle's
     * slanted edges.
     */
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RectangleView(Context context) {
        super(context);
    }

    public RectangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RectangleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
