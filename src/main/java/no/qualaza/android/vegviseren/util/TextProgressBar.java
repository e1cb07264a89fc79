/*
 * Draws a standard ProgressBar, then paints a text label centred over it, in bold black by
 * default. setText and setTextColor change the label and invalidate the view to trigger a redraw.
 */
package no.qualaza.android.vegviseren.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A text progress bar, with a centered text label.
 */
public class TextProgressBar extends ProgressBar {
    private String text = "HP";
    private Paint textPaint;

    /**
     * Reused on every draw to hold the measured text bounds, so no new Rect is allocated per
     * frame.
     */
    private Rect bounds = new Rect();

    public TextProgressBar(Context context) {
        super(context);
        textPaint = new Paint();
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setColor(Color.BLACK);
    }

    public TextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint = new Paint();
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setColor(Color.BLACK);
    }

    public TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textPaint = new Paint();
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setColor(Color.BLACK);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        // Subtracting the centre of the bounds centres the glyphs themselves. With width 200 and
        // bounds from 0 to 40, centerX is 20 and x is 80. With height 50 and bounds from -30 to 0,
        // centerY is -15 and the baseline y is 40.
        int x = getWidth() / 2 - bounds.centerX();
        int y = getHeight() / 2 - bounds.centerY();
        canvas.drawText(text, x, y, textPaint);
    }

    /**
     * Shares the instance lock with onDraw, so the label cannot be replaced while a draw is
     * measuring and painting it.
     */
    public synchronized void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

}
