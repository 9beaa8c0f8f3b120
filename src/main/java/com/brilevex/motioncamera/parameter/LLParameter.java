package com.brilevex.motioncamera.parameter;

import java.util.List;

/**
 * One row of the mode parameter list: type 0 is a picker row (a caption and its choices),
 * type 1 the footer row.
 */
public class LLParameter {
    private List<String> listPicker;
    private String describeText;
    private int type;
    private int selectPosition;

    public List<String> getListPicker() {
        return listPicker;
    }

    public void setListPicker(List<String> listPicker) {
        this.listPicker = listPicker;
    }

    public String getDescribeText() {
        return describeText;
    }

    public void setDescribeText(String describeText) {
        this.describeText = describeText;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }
}
