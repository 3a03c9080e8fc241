/*
 * A custom view that draws a grey track with two round thumbs, A and B, and the active stretch
 * between them. low and high hold values in the setMaxValues unit, and xOf and valueOf map between
 * those values and x positions on the track. A touch picks the nearer thumb and drags it through
 * the setters, which keep low ≤ high, redraw and report percents to the listener.
 */
package pep.com.pepep.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A-B bar with two thumbs. Values are set in the units of setMaxValues (ms); the listener gets
 * both points as a percent of the maximum. The setters report to the listener as well.
 */
public class SeekBarPressure extends View {

    public interface OnSeekBarChangeListener {
        void onProgressChanged(SeekBarPressure seekBar, double progressLow, double progressHigh);

        /** a drag starts */
        void onProgressBefore();

        /** a drag ends */
        void onProgressAfter();
    }

    private static final int COLOR_ACTIVE = Color.parseColor("#ff3097fd");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private OnSeekBarChangeListener listener;
    /**
     * Zero until setMaxValues is called. Until then clamping has no upper limit, percents are 0
     * and touches are ignored.
     */
    private int maxValue;
    private int low;
    private int high;
    private boolean edit = true;
    /** thumb being dragged: 1 = A (low), 2 = B (high) */
    private int dragging;

    public SeekBarPressure(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(11 * density);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Re-clamps both values to the new maximum and redraws without calling the listener. low ≤
     * high still holds because both values are capped the same way.
     */
    public void setMaxValues(int maxValue) {
        this.maxValue = maxValue;
        low = clamp(low);
        high = clamp(high);
        invalidate();
    }

    public void setProgressLow(int progressLow) {
        low = clamp(progressLow);
        // A low above high drags high along with it, so the listener never sees the points cross.
        if (high < low) {
            high = low;
        }
        changed();
    }

    public void setProgressHigh(int progressHigh) {
        high = clamp(progressHigh);
        if (low > high) {
            low = high;
        }
        changed();
    }

    /** whether the thumbs can be dragged */
    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    /**
     * With maxValue 1000, -5 becomes 0 and 1500 becomes 1000; with maxValue 0, only negative
     * values change.
     */
    private int clamp(int value) {
        value = Math.max(0, value);
        return maxValue > 0 ? Math.min(value, maxValue) : value;
    }

    private double percent(int value) {
        return maxValue > 0 ? value * 100.0 / maxValue : 0;
    }

    private void changed() {
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, percent(low), percent(high));
        }
    }

    private float radius() {
        return 10 * density;
    }

    /**
     * The track is inset by one radius at each end, so a thumb at 0 or at the maximum is drawn
     * whole.
     */
    private float trackLeft() {
        return getPaddingLeft() + radius();
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - radius();
    }

    private float xOf(int value) {
        // Example: maxValue 1000, value 250 and a track from 20 to 420 px give 20 + 0.25 × 400 =
        // 120.
        return trackLeft() + (float) (percent(value) / 100) * (trackRight() - trackLeft());
    }

    private int valueOf(float x) {
        float width = trackRight() - trackLeft();
        // Touches beyond the ends are clamped to 0 or maxValue; a track with no width maps every
        // touch to 0.
        float fraction = width > 0 ? (x - trackLeft()) / width : 0;
        fraction = Math.max(0, Math.min(1, fraction));
        return Math.round(fraction * maxValue);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Thumb diameter plus 8 dp of room: at density 2 that is 40 + 16 = 56 px before padding.
        int height = (int) (2 * radius() + 8 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float xLow = xOf(low);
        float xHigh = xOf(high);
        paint.setStrokeWidth(3 * density);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(trackLeft(), cy, trackRight(), cy, paint);
        paint.setColor(COLOR_ACTIVE);
        canvas.drawLine(xLow, cy, xHigh, cy, paint);
        float textY = cy - (paint.descent() + paint.ascent()) / 2;
        canvas.drawCircle(xLow, cy, radius(), paint);
        canvas.drawCircle(xHigh, cy, radius(), paint);
        paint.setColor(Color.WHITE);
        canvas.drawText("A", xLow, textY, paint);
        canvas.drawText("B", xHigh, textY, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!edit || maxValue <= 0) {
            // Returning false lets the touch go elsewhere while the bar is read-only or has no
            // maximum.
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toLow = Math.abs(x - xOf(low));
                float toHigh = Math.abs(x - xOf(high));
                // A tie goes to A only when the touch is left of A. With both thumbs on the same
                // value, a touch on them or to their right picks B.
                dragging = toLow < toHigh || (toLow == toHigh && x < xOf(low)) ? 1 : 2;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the gesture mid-drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onProgressBefore();
                }
                // The chosen thumb jumps to the touch point at once.
                drag(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                drag(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // onProgressAfter fires once per drag, even if both UP and CANCEL arrive.
                if (dragging != 0) {
                    dragging = 0;
                    if (listener != null) {
                        listener.onProgressAfter();
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private void drag(float x) {
        int value = valueOf(x);
        if (dragging == 1) {
            // A is capped at B's value and B is floored at A's, so a dragged thumb stops at the
            // other instead of pushing it.
            setProgressLow(Math.min(value, high));
        } else if (dragging == 2) {
            setProgressHigh(Math.max(value, low));
        }
    }
}
