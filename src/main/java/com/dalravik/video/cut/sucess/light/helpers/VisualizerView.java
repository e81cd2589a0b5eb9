/*
 * Keeps the latest byte array from updateVisualizer and, on each draw, joins consecutive samples
 * into line segments that span the full width.
 */
package com.dalravik.video.cut.sucess.light.helpers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the last waveform handed to updateVisualizer as a line across the view.
 */
public class VisualizerView extends View {
    private byte[] bytes;
    /**
     * Reused across draws and only ever grown; it holds four floats, two end points, per segment.
     */
    private float[] points;
    private final Paint paint = new Paint();

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(2f);
        paint.setAntiAlias(true);
        paint.setColor(Color.rgb(0, 128, 255));
    }

    public void updateVisualizer(byte[] bytes) {
        this.bytes = bytes;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fewer than two samples make no segment, so nothing is drawn.
        if (bytes == null || bytes.length < 2) {
            return;
        }
        if (points == null || points.length < (bytes.length - 1) * 4) {
            points = new float[(bytes.length - 1) * 4];
        }
        // Waveform bytes are unsigned 8-bit samples, 128 being silence.
        for (int i = 0; i < bytes.length - 1; i++) {
            points[i * 4] = getWidth() * i / (float) (bytes.length - 1);
            // Adding 128 in byte arithmetic recentres a sample on 0. Unsigned 128 maps to the
            // middle, 0 to the top, and 255 to just short of the bottom.
            points[i * 4 + 1] = getHeight() / 2f + ((byte) (bytes[i] + 128)) * (getHeight() / 2f) / 128;
            points[i * 4 + 2] = getWidth() * (i + 1) / (float) (bytes.length - 1);
            points[i * 4 + 3] = getHeight() / 2f + ((byte) (bytes[i + 1] + 128)) * (getHeight() / 2f) / 128;
        }
        canvas.drawLines(points, 0, (bytes.length - 1) * 4, paint);
    }
}
