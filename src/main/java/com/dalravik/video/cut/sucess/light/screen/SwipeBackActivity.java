/*
 * Sees every touch before the views do, remembers where a gesture went down, and judges the
 * gesture on lift.
 */
package com.dalravik.video.cut.sucess.light.screen;

import android.app.Activity;
import android.view.MotionEvent;

/**
 * An Activity that a horizontal swipe across a third of the screen or more closes.
 */
public class SwipeBackActivity extends Activity {
    private float downX;
    private float downY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = Math.abs(event.getX() - downX);
            // The move must be more horizontal than vertical and cover a third of the window
            // width, for example 360px of 1080, in either direction. The lift is then consumed.
            if (dx > Math.abs(event.getY() - downY) && dx >= getWindow().getDecorView().getWidth() / 3f) {
                finish();
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
