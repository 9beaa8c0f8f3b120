package com.brilevex.motioncamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Transparent view laid over the small playback preview. While the preview is small it takes the
 * touches and reports them as a sideways drag (x offset in pixels from where the finger went down;
 * down = false on release), a sideways fling, or a tap. While the preview is full screen it takes
 * no touches, so they reach the player below.
 */
public class GestureNullView extends View {

    public interface OnRoundFrameListener {
        void onDrag(int x, boolean down);

        void onFling(boolean left);

        void onSingleTapUp();
    }

    private boolean islittleView = true;
    private OnRoundFrameListener onRoundFrameListener;
    private final GestureDetector gestureDetector;
    private float downRawX;
    private boolean dragging;
    private boolean flung;

    public GestureNullView(Context context) {
        this(context, null);
    }

    public GestureNullView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                dragging = true;
                if (onRoundFrameListener != null) {
                    onRoundFrameListener.onDrag((int) (e2.getRawX() - downRawX), true);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY)) return false;
                flung = true;
                if (onRoundFrameListener != null) {
                    onRoundFrameListener.onFling(velocityX < 0);
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (onRoundFrameListener != null) {
                    onRoundFrameListener.onSingleTapUp();
                }
                return true;
            }
        });
    }

    public void setIslittleView(boolean islittleView) {
        this.islittleView = islittleView;
    }

    public void setOnRoundFrameListener(OnRoundFrameListener onRoundFrameListener) {
        this.onRoundFrameListener = onRoundFrameListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!islittleView) return false;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downRawX = event.getRawX();
            dragging = false;
            flung = false;
        }
        gestureDetector.onTouchEvent(event);
        // A drag that ends without a fling is reported as released, so the preview snaps back.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && dragging && !flung) {
            dragging = false;
            if (onRoundFrameListener != null) {
                onRoundFrameListener.onDrag((int) (event.getRawX() - downRawX), false);
            }
        }
        return true;
    }
}
