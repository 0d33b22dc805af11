/*
 * Holds the state of a single focus square and draws it as a 4-pixel outline. Callers pass the
 * touch flag, the rectangle and the focus result together through setHaveTouch, which stores them
 * and requests a redraw. onDraw then draws the square only while a touch is recorded.
 */
package com.zentera.assessment.miscellaneous;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the touch-focus square over the camera preview: white while focusing, green once focused.
 */
public class DrawingView extends View {
    private boolean haveTouch, focused;
    private Rect area;
    private Paint paint = new Paint();

    public DrawingView(Context context) {
        this(context, null);
    }

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
    }

    /**
     * Passing haveTouch as false hides the square on the next draw. Area must be non-null whenever
     * haveTouch is true, because onDraw hands it straight to drawRect.
     */
    public void setHaveTouch(boolean haveTouch, Rect area, boolean focused) {
        this.haveTouch = haveTouch;
        this.area = area;
        this.focused = focused;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (haveTouch) {
            paint.setColor(focused ? Color.GREEN : Color.WHITE);
            canvas.drawRect(area, paint);
        }
    }
}
