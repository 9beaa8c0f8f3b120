package com.brilevex.motioncamera.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

/**
 * The picker of one row of the mode parameter list.
 */
public class ParameterScrollPicker extends MyScrollPickerViewInt {

    public ParameterScrollPicker(Context context) {
        this(context, null);
    }

    public ParameterScrollPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParameterScrollPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows data with selectPosition chosen. The list rebinds its rows while the user works a
     * picker; a rebind with the same list then leaves the motion to end, and the row learns the
     * new position from onSelected.
     */
    public void setData(List<String> data, int selectPosition) {
        if (data == this.data && isMoving()) {
            return;
        }
        setData(data);
        setSelectedPosition(selectPosition);
    }
}
