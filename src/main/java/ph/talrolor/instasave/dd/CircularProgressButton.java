/*
 * Draws a progress ring over a normal button. setProgress clamps and stores the value and
 * setIndeterminateProgressMode picks the drawing style. Both only invalidate, so onDraw repaints
 * the ring from these two fields.
 */
package ph.talrolor.instasave.dd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import ph.talrolor.instasave.R;

/**
 * A button with a ring around its text that shows a progress from 0 to 100. In indeterminate
 * mode an unfinished progress turns a quarter ring round instead; at 100 the ring is whole.
 */
public class CircularProgressButton extends AppCompatButton {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    private int progress;
    private boolean indeterminateProgressMode;

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
        ringPaint.setColor(getResources().getColor(R.color.colorPrimary));
    }

    public void setProgress(int progress) {
        // Clamped to 0..100; e.g. 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setIndeterminateProgressMode(boolean indeterminateProgressMode) {
        this.indeterminateProgressMode = indeterminateProgressMode;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by the stroke width so that the stroke, which is centred on the arc, stays inside
        // the view.
        float inset = ringPaint.getStrokeWidth();
        // e.g. a 200 by 120 view with a 12 px stroke gives a 96 px square at left 52, top 12.
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        ringBounds.set(left, top, left + size, top + size);
        if (indeterminateProgressMode && progress < 100) {
            // The quarter arc starts at the top and advances 7.2 degrees per percent, two full
            // turns from 0 to 100; e.g. a progress of 25 starts it at 90 degrees.
            canvas.drawArc(ringBounds, -90 + progress * 7.2f, 90, false, ringPaint);
        } else {
            // Sweeps 3.6 degrees per percent clockwise from the top; e.g. 50 draws a half ring and
            // 100 a full one.
            canvas.drawArc(ringBounds, -90, progress * 3.6f, false, ringPaint);
        }
    }
}
