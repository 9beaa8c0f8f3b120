/*
 * Drives WaveView.setWaveShiftRatio with a linear 0-to-1 animator that repeats forever at one
 * cycle per second. Shifts of 0 and 1 give the same sine phase, so the waves scroll steadily with
 * no jump when the animator loops. The animator is built on the first start() and reused after
 * that. Detaching the view cancels it, and a later start() runs it again.
 */
package com.brilevex.motioncamera.view;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Moves a WaveView's waves sideways, one wave length a second, until the view leaves its window.
 */
public class WaveHelper {

    private final WaveView waveView;
    private ValueAnimator waveShiftAnimator;

    public WaveHelper(WaveView waveView) {
        this.waveView = waveView;
        waveView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // The animator is still null if start() was never called.
                if (waveShiftAnimator != null) {
                    waveShiftAnimator.cancel();
                }
            }
        });
    }

    public void start() {
        // Building the animator only once keeps repeated start() calls from adding more update
        // listeners.
        if (waveShiftAnimator == null) {
            waveShiftAnimator = ValueAnimator.ofFloat(0f, 1f);
            waveShiftAnimator.setRepeatCount(ValueAnimator.INFINITE);
            waveShiftAnimator.setDuration(1000);
            waveShiftAnimator.setInterpolator(new LinearInterpolator());
            waveShiftAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    waveView.setWaveShiftRatio((Float) animation.getAnimatedValue());
                }
            });
        }
        waveShiftAnimator.start();
    }
}
