/*
 * A RelativeLayout whose children are panned by a one-finger drag and scaled by a two-finger
 * pinch. The touch listener updates offsetX, offsetY and scale and calls invalidate, and
 * dispatchDraw then applies them about the view's centre. Offsets are kept in content units, so a
 * child point p appears at half the view size plus scale times (offset plus p).
 */
package com.galdavo.photoframes.imageprojectorsimulator;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class ZoomLayout extends RelativeLayout {

    private float lastTouchX;
    private float lastTouchY;

    /**
     * Holds one of the MODE_ values: PRESSED after the first touch, MOVED once dragging, ZOOM
     * while two fingers are down, and IDLE after a finger lifts.
     */
    int touchMode;

    private final int MODE_IDLE = 0;
    private final int MODE_MOVED = 1;
    private final int MODE_ZOOM = 2;
    private final int MODE_PRESSED = 3;

    private float offsetX = 0.0f;
    private float offsetY = 0.0f;
    private float scale = 1.0f;
    /**
     * The scale change per pixel of finger spread; spreading the fingers 50 px adds 0.5.
     */
    private float zoomSensitivity = 0.01f;
    /** Closing the fingers stops here, so the scale never reaches zero or turns negative. */
    private float minScale = 0.1f;
    private float previousSpread;
    private float spreadDelta;

    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchMode = MODE_PRESSED;
                    break;
                // Matches only the second finger landing, because the action value includes
                // pointer index 1.
                case MotionEvent.ACTION_POINTER_2_DOWN:
                    previousSpread = getPointerDistance(motionEvent);
                    touchMode = MODE_ZOOM;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float x = motionEvent.getX();
                    float y = motionEvent.getY();
                    if (motionEvent.getPointerCount() > 1 && touchMode == MODE_ZOOM) {
                        // The scale changes by the change in finger distance since the last move,
                        // and the new distance then becomes the baseline.
                        spreadDelta = getPointerDistance(motionEvent) - previousSpread;
                        scale = Math.max(minScale, scale + spreadDelta * zoomSensitivity);
                        invalidate();
                        previousSpread = getPointerDistance(motionEvent);
                    } else if (touchMode == MODE_PRESSED || touchMode == MODE_MOVED) {
                        // Finger motion is divided by scale so the content tracks the finger at
                        // any zoom. At scale 2, a 100 px drag adds 50 to the offset, which is
                        // drawn as 100 px.
                        float dx = (x - lastTouchX) / scale;
                        float dy = (y - lastTouchY) / scale;
                        translateBy(dx, dy);
                        invalidate();
                        touchMode = MODE_MOVED;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_2_UP:
                    // Lifting the second finger sets IDLE, so the remaining finger does not pan
                    // until a fresh down.
                    touchMode = MODE_IDLE;
                    break;
                case MotionEvent.ACTION_UP:
                    touchMode = MODE_IDLE;
            }
            // Updated on every event, including zoom events, so the first drag step measures from
            // the last position seen.
            lastTouchX = motionEvent.getX();
            lastTouchY = motionEvent.getY();
            return true;
        }
    };

    public ZoomLayout(Context context) {
        super(context);
        setWillNotDraw(false);
        setOnTouchListener(touchListener);
    }

    private float getPointerDistance (MotionEvent motionEvent) {
        float x = motionEvent.getX(0) - motionEvent.getX(1);
        float y = motionEvent.getY(0) - motionEvent.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    public void setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    protected void dispatchDraw (Canvas canvas) {
        // The canvas state is saved and restored so the transforms affect only the children.
        canvas.save();
        canvas.translate(getWidth() / 2, getHeight() / 2);
        canvas.translate(offsetX * scale, offsetY * scale);
        canvas.scale(scale, scale);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    /**
     * Adds to the offset in content units; callers divide screen motion by scale first.
     */
    public void translateBy(float dx, float dy) {
        offsetX += dx;
        offsetY += dy;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }
}
