/*
 * Picker that passes each selection and touch callback of its base class to one
 * OnSelectedListener, and gives itself as the first argument so that a listener shared by several
 * pickers can tell which one reported. setCurrentTouch switches what getSelectedColor returns
 * between TOUCH_COLOR and the inherited selectedColor, and asks for a redraw only when the flag
 * really changes.
 */
package com.brilevex.motioncamera.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * The scroll picker of a row in a list of pickers: it reports to a listener typed on this class,
 * and the row the user works on (setCurrentTouch(true)) shows its chosen item highlighted.
 */
public class MyScrollPickerViewInt extends MyScrollPickerView {
    /**
     * Colour that getSelectedColor returns while this picker is the current touch one, in place of
     * the inherited selectedColor.
     */
    private static final int TOUCH_COLOR = Color.rgb(0xF6, 0x54, 0x4D);
    private OnSelectedListener onSelectedListener;
    private boolean isCurrentTouch;

    public MyScrollPickerViewInt(Context context) {
        this(context, null);
    }

    public MyScrollPickerViewInt(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyScrollPickerViewInt(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCurrentTouch(boolean isCurrentTouch) {
        // Only a real change invalidates, so repeated calls with the same value cause no redraw.
        if (this.isCurrentTouch != isCurrentTouch) {
            this.isCurrentTouch = isCurrentTouch;
            invalidate();
        }
    }

    @Override
    protected int getSelectedColor() {
        return isCurrentTouch ? TOUCH_COLOR : selectedColor;
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }

    @Override
    protected void notifyShowSelected(int position, boolean isSlide) {
        // With no listener set the event is dropped; each notify method below keeps the same null
        // check.
        if (onSelectedListener != null) {
            onSelectedListener.onShowSelected(this, position, isSlide);
        }
    }

    @Override
    protected void notifySelected(int position) {
        if (onSelectedListener != null) {
            onSelectedListener.onSelected(this, position);
        }
    }

    @Override
    protected void notifyMoveSelected(int position) {
        if (onSelectedListener != null) {
            onSelectedListener.onMoveSelected(this, position);
        }
    }

    @Override
    protected void notifyTouchDown() {
        if (onSelectedListener != null) {
            onSelectedListener.touchDown(this);
        }
    }

    @Override
    protected void notifyTouchUp() {
        if (onSelectedListener != null) {
            onSelectedListener.touchUp(this);
        }
    }

    /**
     * Every callback receives the picker that raised it, so one implementation can serve many
     * rows; position is the item index as the base class reports it.
     */
    public interface OnSelectedListener {
        void onShowSelected(MyScrollPickerViewInt scrollPicker, int position, boolean isSlide);

        void onSelected(MyScrollPickerViewInt scrollPicker, int position);

        void onMoveSelected(MyScrollPickerViewInt scrollPicker, int position);

        void touchDown(MyScrollPickerViewInt scrollPicker);

        void touchUp(MyScrollPickerViewInt scrollPicker);
    }
}
