/*
 * Converts between three scales: touch x in pixels, a 0 to 1 fraction of the track, and values of
 * T between the absolute bounds. A touch down picks the thumb to drag. Each move and lift then
 * clamps and stores that thumb's fraction, redraws, and hands the listener both ends as T.
 * Fractions are the stored state, so a resize only changes where the thumbs are drawn.
 */
package com.dalravik.video.cut.sucess.light.helpers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that select a range between an absolute minimum and maximum. Dragging a
 * thumb moves the selected minimum or maximum, never past the other one or out of bounds, and
 * reports the new range to the listener.
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    /**
     * Kept for its runtime type, which picks the Number type that toValue returns.
     */
    private final T absoluteMin;
    private final double absoluteMinValue;
    private final double absoluteMaxValue;
    /**
     * The selected range as fractions of the bar, 0 at absoluteMin and 1 at absoluteMax.
     */
    private double normalizedMin = 0d;
    private double normalizedMax = 1d;
    /**
     * Chosen on ACTION_DOWN and used by every later move and lift of that gesture.
     */
    private boolean draggingMin;
    private final float thumbRadius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(T absoluteMin, T absoluteMax, Context context) {
        super(context);
        this.absoluteMin = absoluteMin;
        absoluteMinValue = absoluteMin.doubleValue();
        absoluteMaxValue = absoluteMax.doubleValue();
        // Thumb radius of 12dp in pixels, for example 24 at density 2. The track is inset by it at
        // both ends so the thumbs stay inside the view.
        thumbRadius = 12 * context.getResources().getDisplayMetrics().density;
        setFocusable(true);
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        // For example, bounds 0 and 10000 with normalized 0.25 give 2500.0, returned as 2500 for
        // Integer. Integer and Long round, Float narrows, and any other type gets a Double.
        double value = absoluteMinValue + normalized * (absoluteMaxValue - absoluteMinValue);
        Number number;
        if (absoluteMin instanceof Integer) {
            number = (int) Math.round(value);
        } else if (absoluteMin instanceof Long) {
            number = Math.round(value);
        } else if (absoluteMin instanceof Float) {
            number = (float) value;
        } else {
            number = value;
        }
        return (T) number;
    }

    private double toNormalized(float x) {
        // For example, width 248 and radius 24 leave a 200px track, so x 124 gives 0.5 and any x
        // under 24 gives 0. Before layout the width is 0, and every touch maps to 0.
        float width = getWidth() - 2 * thumbRadius;
        if (width <= 0) {
            return 0d;
        }
        return Math.min(1d, Math.max(0d, (x - thumbRadius) / width));
    }

    private float toScreen(double normalized) {
        return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The thumb nearer the touch is dragged; on a tie the one that can still move
                // towards the touch.
                float minDistance = Math.abs(event.getX() - toScreen(normalizedMin));
                float maxDistance = Math.abs(event.getX() - toScreen(normalizedMax));
                // For example, with both thumbs at 0.5, a touch left of them drags the min thumb
                // and a touch right of them drags the max thumb.
                draggingMin = minDistance < maxDistance
                        || (minDistance == maxDistance && event.getX() < toScreen(normalizedMin));
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                moveThumb(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
            // The lift also moves the thumb, so the final position is reported.
            case MotionEvent.ACTION_UP:
                moveThumb(event.getX());
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveThumb(float x) {
        double normalized = toNormalized(x);
        if (draggingMin) {
            // The dragged thumb stops at the other one, so normalizedMin never exceeds
            // normalizedMax.
            normalizedMin = Math.min(normalized, normalizedMax);
        } else {
            normalizedMax = Math.max(normalized, normalizedMin);
        }
        invalidate();
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, toValue(normalizedMin), toValue(normalizedMax));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width constraint 200px is used. The height is the thumb diameter, shrunk to fit
        // any smaller limit.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? 200 : MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (thumbRadius * 2);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        paint.setStrokeWidth(thumbRadius / 3);
        paint.setColor(Color.GRAY);
        canvas.drawLine(thumbRadius, centerY, getWidth() - thumbRadius, centerY, paint);
        paint.setColor(Color.rgb(0, 128, 255));
        canvas.drawLine(toScreen(normalizedMin), centerY, toScreen(normalizedMax), centerY, paint);
        canvas.drawCircle(toScreen(normalizedMin), centerY, thumbRadius, paint);
        canvas.drawCircle(toScreen(normalizedMax), centerY, thumbRadius, paint);
    }
}
